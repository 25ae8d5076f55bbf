/*
 * Lets the user take a photo or pick one from the gallery through PhotoPicker, uploads the
 * resulting file as the avatar, and returns its local path to the caller. onClick starts a pick.
 * onActivityResult first passes the returned intent to PhotoPicker, then, for the listed request
 * codes and a result other than cancelled, reads the image file and uploads it while a loading
 * dialog is shown. On success the screen finishes with result code 1 and the path under
 * key_image_path. On failure it stays open and shows a toast. The back key, the cancel button and
 * any touch that no view handles all close the screen without setting a result.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

@NBSInstrumented
public class AvatarScreen extends Screen implements TraceFieldInterface {

	/**
	 * Created in initData and null until then; onActivityResult checks for that null.
	 */
	private PhotoPicker photoPicker;

	@Override
	protected void initView()
	{
		super.initView();
		setContentView(R.layout.common_image_upload_mode_screen);
		//友盟消息推送 启动
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void initData()
	{
		super.initData();

		photoPicker = new PhotoPicker(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (this.photoPicker != null)
		{
			// Errors from the picker are logged and not rethrown, so the upload check below still
			// runs.
			try {
				this.photoPicker.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				XLog.e("AvatarScreen onActivityResult e=" + Log.getStackTraceString(e));
			}

			// 拍照、裁剪或相册选图返回后上传头像
			if ((resultCode != RESULT_CANCELED)
					&& ((requestCode == 30)
							|| (requestCode == 40)  || (requestCode == 21)  || (requestCode == 20) ))
			{
				// When the picker yields no file, nothing is uploaded and the screen stays open.
				final File file = this.photoPicker.getImage();
				if (file != null) {
					UIUtil.showLoadingDialog(this);
					QiniuRemoteService.getInstance().uploadAvatar(file, new AsyncCallBack<Response<String>>() {

						@Override
						public void onSuccess(Response<String> t) {
							super.onSuccess(t);
							UIUtil.dismissLoadingDialog();
							// The caller gets the absolute path of the local file, not any value
							// from the upload response.
							Intent intent = new Intent();
							intent.putExtra("key_image_path", file.getAbsolutePath());
							setResult(1, intent);
							finish();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							// The dialog is dismissed on failure as well; the screen stays open so
							// the user can pick again.
							UIUtil.dismissLoadingDialog();
							UIUtil.toastLong("上传失败~~~~~~~");
							XLog.d("XIAOMING ~~onActivityResult uploadAvatar onFailure errorNo="+errorNo+",strMsg="+strMsg);
						}

					});
				}
			}
		}
	}

	public void onClick(View view)
	{
		// The trace enter and exit calls bracket the switch; an id not listed does nothing.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch(view.getId()){
			case R.id.button_common_image_upload_mode_screen_pick_from_album:
				this.photoPicker.doPickPhotoFromGallery(true);
				break;
			case R.id.button_common_image_upload_mode_screen_take_picture:
				this.photoPicker.doTakePhoto(true);
				break;
			case R.id.button_common_image_upload_mode_screen_cancel:
				finish();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly without calling the superclass.
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page name and session reporting here are paired with the matching calls in onPause.
		MobclickAgent.onPageStart("AvatarScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AvatarScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// finish is called first, so any touch that reaches the activity itself closes the screen.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());

	}

	// 下面整段是为了适配跟生命周期相关的几个api函数

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
