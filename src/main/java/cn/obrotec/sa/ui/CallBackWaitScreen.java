/*
 * Shows a wait popup while a callback call is being set up, with a single cancel action. Tapping
 * cancel stops VoipAppService, shows a warning toast and finishes the screen. The static instance
 * field, set in initView, lets code outside this screen reach the current popup.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.voip.VoipAppService;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CallBackWaitScreen extends Screen implements View.OnClickListener,TraceFieldInterface {

	/**
	 * Overwritten by each new screen's initView.
	 */
	public static CallBackWaitScreen instance;

	/**
	 * RoboGuice injects views when the content view is set, which is why setContentView comes
	 * before the listener is attached.
	 */
	@InjectView(R.id.text_view_call_back_popwindow_cancel)
	private TextView cancel;

	@Override
	protected void initView() {
		CallBackWaitScreen.instance = this;
		setContentView(R.layout.call_back_popwindow);
		cancel.setOnClickListener(this);
		super.initView();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view,this);
		switch (view.getId()) {
			case R.id.text_view_call_back_popwindow_cancel:
				App.getApp().stopService(new Intent(App.getApp(), VoipAppService.class));
				UIUtil.toastCenter("关闭后将无法创建此次商谈");
				finish();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This and the following lifecycle overrides report the class name to the NetworkBench
		// monitoring agent around the base calls.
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
