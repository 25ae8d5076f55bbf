/*
 * Shows a three-page swipeable intro whose last page leads to login. initView inflates the layout
 * and finds the pager, and initData then builds the pages and hands them to it, so initData
 * depends on pageView already being set. Tapping the final page saves the guided flag, opens
 * LoginScreen and closes this screen; the remaining overrides only report lifecycle events to the
 * tracing agent.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obrotec.sa.ui.view.GuideView;
import cn.obrotec.sa.ui.view.PageView;
import cn.obrotec.sa.util.PreferencesUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@NBSInstrumented
public class GuideScreen extends Screen implements TraceFieldInterface {
	//控制指引图的滑动;
	private PageView pageView;
	/**
	 * Pages in display order; the pager receives this list once, in initData.
	 */
	private ArrayList<View> viewList;
	
	@Override
	protected void initView() {
		setContentView(R.layout.guide_screen);
		pageView = (PageView) findViewById(R.id.page_view_guide_screen);
	}
	
	@Override
	protected void initData() {
		viewList = new ArrayList<View>();
		// The first two pages get a null listener, so only the last page reacts to a tap.
		GuideView v2 = new GuideView(this, null);
		v2.findViewById(R.id.image_view_guide_view).setBackgroundResource(R.drawable.guide_2);
		
		GuideView v3 = new GuideView(this, null);
		v3.findViewById(R.id.image_view_guide_view).setBackgroundResource(R.drawable.guide_3);
		
		GuideView v4 = new GuideView(this, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Saved before leaving, so code that reads "is_guided" can skip this guide on
				// later launches.
				PreferencesUtil.putBoolean("is_guided", true);
				Intent result = new Intent(GuideScreen.this, LoginScreen.class);    
				startActivity(result);
				
				// Finishing removes the guide from the back stack, so Back from login does not
				// return here.
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
			
		});
		v4.findViewById(R.id.image_view_guide_view).setBackgroundResource(R.drawable.guide_4);
		
		viewList.add(v2);
		viewList.add(v3);
		viewList.add(v4);
		
		pageView.initViews(viewList);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Tracing starts only after the base class has created the activity.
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
