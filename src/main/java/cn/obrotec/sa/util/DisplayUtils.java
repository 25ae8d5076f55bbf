/*
 * Reads the current display width in pixels, which changes with screen orientation.
 */
package cn.obrotec.sa.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getDisplayMetricsScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
