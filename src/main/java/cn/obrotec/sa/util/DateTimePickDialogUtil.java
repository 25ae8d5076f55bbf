/*
 * Holds the activity, the starting date and the format pattern of a date-time picker dialog, all
 * fixed when it is constructed.
 */
package cn.obrotec.sa.util;

import android.app.Activity;

import java.util.Date;

/**
 * 日期时间选择对话框：所属页面、初始时间和显示格式（如 "yyyy-MM-dd HH:mm"）
 */
public class DateTimePickDialogUtil {

	private final Activity activity;
	private final Date initDateTime;
	private final String format;

	public DateTimePickDialogUtil(Activity activity, Date initDateTime, String format) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.format = format;
	}
}
