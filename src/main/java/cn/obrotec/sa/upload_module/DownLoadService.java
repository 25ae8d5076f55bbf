/*
 * Downloads the file named by the intent's "fileUrl" extra to a local path and reflects its
 * progress in a notification. Each intent takes the file name from the text after the last
 * separator, builds the destination path and notification control, then adds a high-priority
 * request to a new download manager. The inner listener handles only callbacks whose id equals
 * downloadId, and it shares myProgress and notificationControl with onHandleIntent.
 */
package cn.obrotec.sa.upload_module;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

public class DownLoadService extends IntentService {

	Context context;
	private ThinDownloadManager downloadManager;
	private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
	MyDownloadListner myDownloadStatusListener = new MyDownloadListner();
	int downloadId = 1;
	int befProgress = 0;
	
	String fileUrl = "";
	String fileName = "";
	String urlPath;
	
	int myProgress = 0;
	EppNotificationControl notificationControl;
	private DownloadRequest downloadRequest;

	public DownLoadService() {
		super("DownLoadService");

	}

	public void onCreate() {
		this.context = this;
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		fileUrl = intent.getStringExtra("fileUrl");
		fileName="";
		// Stops before any setup when the extra is absent or empty.
		if(fileUrl==null||"".equals(fileUrl))return;
		int pos=fileUrl.lastIndexOf(File.separator);
		// For "files/app.apk", pos is 5 and fileName becomes "app.apk"; with no separator fileName
		// stays empty.
		if(pos!=-1){
			
			fileName=fileUrl.substring(pos+1);
		}
		
		// A URL ending in a separator gives an empty name, so nothing is downloaded.
		if(fileName==null||"".equals(fileName))return;
		XLog.d("DownLoadService fileName="+fileName+",fileUrl="+fileUrl);
		
		urlPath = Util.createSDCardDir(fileName);
		notificationControl = new EppNotificationControl(urlPath,context);
		downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
		
		initDownload(fileUrl);

		// The id returned by add replaces the initial value 1, so the listener's id checks match
		// this request.
		if (downloadManager.query(downloadId) == ThinDownloadManager.STATUS_NOT_FOUND) {
			downloadId = downloadManager.add(downloadRequest);
		}
		notificationControl.showProgressNotify();
	}
	private void initDownload(String fileUrl) {
		Uri downloadUri = Uri.parse(AscHttp.toServer(fileUrl));
		Uri destinationUri = Uri.parse(urlPath);
		downloadRequest = new DownloadRequest(downloadUri).setDestinationURI(
				destinationUri).setPriority(DownloadRequest.Priority.HIGH)
				.setDownloadListener(myDownloadStatusListener);
	}
	@Override
	public void onDestroy() {
		XLog.i("DownLoadService onDestroy");
		super.onDestroy();
	}

	class MyDownloadListner implements DownloadStatusListener {

		@Override
		public void onDownloadComplete(int id) {
			// Callbacks for any other id are ignored.
			if (id == downloadId) {
				XLog.i("DownLoadService MyDownloadListner download completed");
				notificationControl.updateNotification(100);
			}
		}

		@Override
		public void onDownloadFailed(int id, int errorCode, String errorMessage) {
			if (id == downloadId) {
				XLog.i("DownLoadService MyDownloadListner DownloadFailed"
						+ errorMessage);
				UIUtil.toastCenter("网络异常，稍后重新下载");
				// Removes the progress notification by its id after a failure.
				notificationControl.mNotificationManager.cancel(notificationControl.NOTIFYCATIONID);
			}
		}

		@Override
		public void onProgress(int id, long totalBytes, long downloadedBytes,
				int progress) {
			if (id == downloadId) {
				// Updates only after at least one whole percent, so going from 4 to 5 refreshes
				// the notification, while repeated calls at 5 do not.
				if (progress - myProgress >= 1) {
					XLog.d("DownLoadService onProgress progress=" + progress);
					notificationControl.updateNotification(progress);
					myProgress = progress;
				}
			}
		}
	}

}
