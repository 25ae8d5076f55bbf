/*
 * Chooser screen for adding an image to a history form, either from the camera or from a
 * multi-image album screen. onClick starts PhotoPicker's capture, after a low-memory warning, or
 * opens HistoryFormImgsAlbumScreen for a result. onActivityResult then returns album paths under
 * "key_album_path" or one captured file under "key_image_path", both with result code 5, and
 * finishes. Back, the cancel button and any unconsumed touch close the screen.
 */
package cn.obrotec.sa.ui;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

@NBSInstrumented
public class HistoryFormImgLoadScreen extends Screen implements TraceFieldInterface {

	/**
	 * Request code for the album screen, distinct from the codes checked in the PhotoPicker branch
	 * of onActivityResult.
	 */
	private final int RESULT_CODE_ALBUM_IMGS = 1000;
	public static int flag = 1;//初始为1，取消拍照或选图返回时置为2

	private PhotoPicker photoPicker;
	/**
	 * Passed unchanged from the launching intent to the album screen.
	 */
	private String currentSizeStr;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.history_image_upload_mode_screen);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void initData() {
		super.initData();
		photoPicker = new PhotoPicker(this);
		
		currentSizeStr = getIntent().getStringExtra("key_album_size");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// break leaves only the switch, so an album result still goes on to the PhotoPicker block
		// below.
		switch(requestCode) {
		case RESULT_CODE_ALBUM_IMGS:
			// 从系统相册获取图片
			UIUtil.dismissLoadingDialog();
			if (data != null) {
				Bundle bundle = data.getExtras();
				ArrayList<String> listfile = new ArrayList<String>();
				if(bundle != null){
					UIUtil.dismissLoadingDialog();
					// A missing bundle or a missing path list leaves the switch without setting a
					// result.
					if( bundle.getStringArrayList("key_album_path") != null ){
						listfile = bundle.getStringArrayList("key_album_path");
					}else{
						break;
					}
				}else{
					break;
				}
				if( listfile != null){
					Intent intent = new Intent();
					Bundle b  = new Bundle();
					b.putStringArrayList("key_album_path", listfile);
					intent.putExtras(bundle);
					setResult(5, intent);
					finish();
				}else{
					UIUtil.toastLong("照片选择失败");
				}
			}
			break;
			
		}
		if (photoPicker != null) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
			// Any cancelled request, from the album or the camera, sets flag to 2.
			if (resultCode == RESULT_CANCELED) {
				flag=2;
			} else if (requestCode == 30
					|| requestCode == 40
					|| requestCode == 21
					|| requestCode == 20) {
				// For these request codes the file is read from PhotoPicker; if it is null,
				// nothing is returned and the screen stays open.
				File file = photoPicker.getImage();
				if (file != null) {
					UIUtil.showLoadingDialog(this);
					UIUtil.dismissLoadingDialog();
					Intent intent = new Intent();
					intent.putExtra("key_image_path", file.getAbsolutePath());
					setResult(5, intent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Returns true when the formatted available memory is in MB or KB and its number is under 100.
	 * The last two characters, the unit, are cut off before parsing: "85.20 MB" parses to 85.20
	 * and gives true, while a GB value fails the unit check and gives false. A parse error is
	 * logged and leaves false.
	 */
	public boolean checkMemory(){
		boolean memoryFlag = false;
		String availavleMemory = getAvailMemory();
		XLog.e("手机总内存: " + getTotalMemory() + ", " + "可用内存: " + getAvailMemory());
		String temp = availavleMemory.substring(0, availavleMemory.length() - 2);
		if(getAvailMemory().contains("MB") || getAvailMemory().contains("KB")){
			try {
				float memory = Float.parseFloat(temp);
				XLog.e("可用内存: " + memory);
				if(memory<100) memoryFlag = true;
			} catch (Exception e) {
				XLog.e(Log.getStackTraceString(e));
			}
		}
		return memoryFlag;
	}
	
	/**
	 * Takes the second whitespace-separated field of the first /proc/meminfo line, a size in kB,
	 * and formats it in bytes; for example 2048000 becomes 2048000 × 1024 bytes. On IOException
	 * the total stays 0.
	 */
	private String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}

			// Multiplying by 1024L makes the product a long, so large totals do not overflow int.
			initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();

		} catch (IOException e) {
		}
		return Formatter.formatFileSize(getBaseContext(), initial_memory);
	}
	
	private String getAvailMemory() {// 获取android当前可用内存大小

		// availMem is in bytes; formatFileSize turns it into a string with a unit suffix, which
		// checkMemory then strips.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(getBaseContext(), mi.availMem);// 将获取的内存大小规格化
	}

	private void openSetting() {
		// Shown when starting the camera throws; its button only dismisses the dialog.
		UIUtil.confirmOpenCommon(this, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.button_history_image_upload_mode_screen_cancel:
			finish();
			break;
		case R.id.button_history_image_upload_mode_screen_take_picture:
			try {
				// Low memory only triggers a toast; the photo capture still starts afterwards.
				if (checkMemory()) {
					UIUtil.toastCenter("手机内存空间不足，请清理后再进行操作");
				}
				photoPicker.doTakePhoto(false);
			} catch (Exception e) {
				XLog.d("7777777  f e"+Log.getStackTraceString(e));
					openSetting();
			}
			break;
		case R.id.button_history_image_upload_mode_screen_pick_from_album:
			Intent intent = new Intent(this, HistoryFormImgsAlbumScreen.class);
			intent.putExtra("key_album_size", currentSizeStr);
			startActivityForResult(intent, RESULT_CODE_ALBUM_IMGS);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryFormImgLoadScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormImgLoadScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping outside
		// the buttons closes the screen.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
	
}
