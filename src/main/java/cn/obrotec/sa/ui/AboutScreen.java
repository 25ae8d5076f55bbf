/*
 * Shows the about-us layout under a titled header with a back action and tells the push agent that
 * the app has started. It also reports its creation, resume, start and stop to the tracing agent,
 * keyed by the runtime class name.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

@NBSInstrumented
public class AboutScreen extends Screen implements TraceFieldInterface {


	@Override
	protected void initView()
	{
		super.initView();
		setContentView(R.layout.about_us_screen);
		setScreenTitle("关于我们");
		registerTitleBack(this);
		//友盟消息推送 启动
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracing starts after the superclass has created the activity, under the runtime class
		// name.
		NBSTraceEngine.startTracing(this.getClass().getName());

	}

	// 下面整段是为了适配跟生命周期相关的几个api函数

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// The event is recorded before the superclass call, so it marks the start of the
		// framework's post-create work.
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
		// Start and stop are reported to the shared state monitor before the superclass handles
		// them.
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
