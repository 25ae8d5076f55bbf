/*
 * Owns one download notification under id 1002. The constructor sets up the manager and builder,
 * and showProgressNotify posts the waiting state. updateNotification either redraws the progress
 * bar or, at 100 or more, removes the notification and passes urlPath to
 * Util.installApkByNotification. All updates reuse the same builder, so settings made earlier
 * carry into later builds.
 */
package cn.obrotec.sa.upload_module;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bqhs.sa.R;

public class EppNotificationControl {
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationManager;
	Notification mNotification;

	final int NOTIFYCATIONID = 1002;
	String urlPath;
	int progress;
	Context context;

	private RemoteViews notificationViews;

	public EppNotificationControl(String urlPath, Context context) {
		this.urlPath = urlPath;
		this.context = context;
		initNotifycation();
		Log.i("sam", urlPath);
	}

	/**
	 * 获取Notification
	 */
	private void initNotifycation() {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(
				R.drawable.ic_launcher);
		// Built before setOngoing and setAutoCancel, so only notifications built afterwards carry
		// those two settings.
		mNotification = mBuilder.build();
		mBuilder.setOngoing(true);
		mBuilder.setAutoCancel(false);

	}

	/**
	 * 显示通知
	 */
	public void showProgressNotify() {

		// 添加进度 显示ticker
		mBuilder.setContentTitle("等待下载").setContentText("进度:").setTicker("开始下载");
		// Uses the progress field, which this class never writes, so the bar starts at 0 unless it
		// is set from elsewhere in the package.
		mBuilder.setProgress(100, progress, false);
		mNotification = mBuilder.build();
		mNotificationManager.notify(NOTIFYCATIONID, mNotification);
	}

	/**
	 * 更新通知
	 * 
	 * @param progress
	 */

	public void updateNotification(int progress) {
		if (progress >= 100)
			{
			mBuilder.setSmallIcon(R.drawable.feedback_list_item_avatar_left);
			mBuilder.setOngoing(false);
			mBuilder.setAutoCancel(false);
			 mBuilder.setTicker("下载完成").setContentText("下载 100%").setContentTitle("销售助手");
			mNotificationManager.cancel(NOTIFYCATIONID);
			// cancelAll also clears any other notification this app has posted.
			mNotificationManager.cancelAll();
			// The literal 1002 matches NOTIFYCATIONID.
			Util.installApkByNotification(urlPath, context,
					mNotificationManager, 1002);

		} else {
			mBuilder.setSmallIcon(R.drawable.ic_stat_download);
			mBuilder.setProgress(100, progress, false);
			mBuilder.setTicker("销售助手 正在下载").setContentText("下载中 "+progress+"%").setContentTitle("销售助手");
			mNotification = mBuilder.build();
			// Overwriting flags with FLAG_ONGOING_EVENT keeps the in-progress notification from
			// being swiped away; e.g. progress 42 shows 42% in the text and a bar at 42 of 100.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(NOTIFYCATIONID, mNotification);
		}

	}
}
