/*
 * Confirmation screen for deleting one history image, identified by an id passed in the launching
 * intent. initData reads the id, and onClick either sends it back with result code 6 or closes
 * without a result. Back also just finishes, so the caller sees a cancel. The lifecycle overrides
 * report page visibility to analytics and to the tracing agent.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@NBSInstrumented
public class HistoryFormImgDelScreen  extends Screen implements TraceFieldInterface {
	/**
	 * Read from "key_remote_history_image_id"; if the extra is absent this is null, and null is
	 * what gets shown and returned.
	 */
	private String imageRemoteId;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.history_image_delete_mode_screen);
		// Registers an app start with the push service each time this screen's layout is set up.
		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	protected void initData() {
		super.initData();
		imageRemoteId = getIntent().getStringExtra("key_remote_history_image_id");
	}
	
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.button_history_image_upload_mode_screen_delete:
			Toast.makeText(this, "删除了" + imageRemoteId, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("key_remote_history_image_id", imageRemoteId);
			// Result code 6 together with the same id tells the caller which image to remove, so
			// the caller must match on both 6 and this extra key.
			setResult(6, intent);
			finish();
			break;
		case R.id.button_history_image_upload_mode_screen_cancel:
			finish();
			break;
		default:
			break;
		}
		// Runs after finish() too, since finish only schedules the close and the method carries
		// on.
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	public void onBackPressed() {
		// Skips super and just finishes; with no setResult call, the caller receives
		// RESULT_CANCELED.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so the analytics page span pairs
		// up.
		MobclickAgent.onPageStart("HistoryFormImgDelScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormImgDelScreen");
		MobclickAgent.onPause(this);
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
