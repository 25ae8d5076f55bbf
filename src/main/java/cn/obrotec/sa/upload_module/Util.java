/*
 * Two helpers for a downloaded update. createSDCardDir gives a file path in the download folder
 * under Constants.BASE_PATH. installApkByNotification posts a notification whose tap opens the
 * package installer on the file at a given path, so a path made by the first can be passed to the
 * second.
 */
package cn.obrotec.sa.upload_module;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.obrotec.sa.Constants;

import com.bqhs.sa.R;

import java.io.File;

/**
 * Where a downloaded new version is kept, and the notice that installs it.
 */
public class Util {

	/**
	 * The path of fileName in the download folder under Constants.BASE_PATH, the folder made if
	 * missing.
	 */
	public static String createSDCardDir(String fileName) {
		File dir = new File(Constants.BASE_PATH, "download");
		// Any missing parent folders are made too; an existing folder is left as it is.
		dir.mkdirs();
		return new File(dir, fileName).getPath();
	}

	/**
	 * Shows notice id, telling that the file at urlPath is downloaded; a tap opens the installer on
	 * it.
	 */
	public static void installApkByNotification(String urlPath, Context context, NotificationManager notificationManager, int id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type sends this view intent to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(urlPath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the activity is started from a notification, outside any
		// activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT puts this intent's file into an existing pending intent with the
		// same request code 0, so a later notice opens the newest file; FLAG_IMMUTABLE keeps the
		// receiver from changing the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Posting with the same id replaces an earlier notice, and setAutoCancel removes it once
		// it is tapped.
		notificationManager.notify(id, new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("销售助手")
				.setContentText("下载完成，点击安装")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build());
	}
}
