/*
 * Shows a static withdrawal help page that closes on its back button. The other overrides only
 * pass lifecycle events on and report them to the networkbench tracing agent.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import roboguice.inject.InjectView;

@NBSInstrumented
public class WithdrawCashHelpScreen extends Screen implements View.OnClickListener,TraceFieldInterface{//提现帮助
	/**
	 * Injected by RoboGuice from the layout id, the same id that onClick matches.
	 */
	@InjectView(R.id.image_button_withdraw_cash_screen_back)
	private ImageButton mBack_btn;

	@Override
	protected void initView(){
		super.initView();
		// The layout is set after super.initView, and the view only renders this static content.
		setContentView(R.layout.withdraw_cash_help_screen);
		
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Only the back id finishes the screen. Any other view falls through to the trace exit
		// with no effect.
		switch (view.getId()) {
		case R.id.image_button_withdraw_cash_screen_back:
			finish();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each lifecycle override below reports the class name to the tracing agent before or
		// after the super call.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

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
