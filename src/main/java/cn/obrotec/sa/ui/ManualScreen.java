/*
 * A static help screen: it shows a fixed layout under a titled bar with a back action and loads no
 * data. Its lifecycle overrides only report each event to the tracing agent around the call to
 * super, in the same order the other screens use.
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
public class ManualScreen extends Screen implements TraceFieldInterface {
    @Override
    protected void initView() {
        super.initView();
        // The layout is set only after super.initView; PushAgent is then told the app has started,
        // and the title and back handler are registered.
        setContentView(R.layout.manual_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("功能介绍");
        registerTitleBack(this);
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
