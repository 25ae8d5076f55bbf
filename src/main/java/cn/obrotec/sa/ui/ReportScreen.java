/*
 * Hosts the personal report screen, where a radio group switches among report fragments shown in
 * one frame layout. A refresh icon reloads whichever tab is showing. initView builds the fragments
 * and passes them, in a fixed order, to FragmentTabAdapter2 along with the radio group, and
 * initData wires the refresh click. onClick maps the adapter's current tab index back to a
 * fragment, so the list order in initView and the case numbers in onClick must stay in step.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.obrotec.sa.ui.adapter.FragmentTabAdapter2;
import cn.obrotec.sa.ui.fragment.ReportHistoryFragment;
import cn.obrotec.sa.ui.fragment.ReportPhaseFragment;
import cn.obrotec.sa.ui.fragment.ReportRetouchFragment;
import cn.obrotec.sa.ui.fragment.ReportSalePhaseFragment;
import cn.obrotec.sa.ui.fragment.ReportWillingFragment;
import cn.obrotec.sa.ui.fragment.ReportWillingLevelFragment;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ReportScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

	/**
	 * Kept as fields so onClick can refresh the same instances the adapter displays.
	 */
	private ReportWillingFragment reportWillingFragment;
	private ReportHistoryFragment reportHistoryFragment;
	private ReportWillingLevelFragment reportWillingLevelFragment;
	private ReportSalePhaseFragment reportSalePhaseFragment;
	private ReportRetouchFragment reportRetouchFragment;
	private ReportPhaseFragment reportPhaseFragment;
	private FragmentTabAdapter2 fragmentTabAdapter;
	
	@InjectView(R.id.radio_group_report_screen)
	private RadioGroup radioGroup;
	@InjectView(R.id.image_view_report_screen_refresh)
	private ImageView imageViewRefresh;

	@Override
	protected void initView() {
		setContentView(R.layout.report_screen);
		// Reports an app start to the push agent each time this screen's view is built.
		PushAgent.getInstance(this).onAppStart();
		setScreenTitle("个人速报");
		registerTitleBack(this);
		reportWillingFragment = new ReportWillingFragment();
		reportHistoryFragment = new ReportHistoryFragment();
		reportRetouchFragment = new ReportRetouchFragment();
		reportWillingLevelFragment = new ReportWillingLevelFragment();
		reportSalePhaseFragment = new ReportSalePhaseFragment();
		reportPhaseFragment = new ReportPhaseFragment();
		// List position becomes the tab index: 0 willing, 1 history, 2 retouch, 3 willing level, 4
		// phase.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(reportWillingFragment);
		fragments.add(reportHistoryFragment);
		fragments.add(reportRetouchFragment);
		fragments.add(reportWillingLevelFragment);
		fragments.add(reportPhaseFragment);
		// The last argument is the normal text size in pixels, read from the dimension resources.
		fragmentTabAdapter = new FragmentTabAdapter2(this, fragments, R.id.frame_layout_report_screen, radioGroup, getResources().getDimensionPixelSize(R.dimen.normal_text_size));
	}

	@Override
	protected void initData() {
		// Refresh is the only click handled in onClick; the title back button is registered in
		// initView.
		imageViewRefresh.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.image_view_report_screen_refresh:
			// Indexes 0 to 2 redraw a chart and 4 reloads data; index 3 falls to default and does
			// nothing. For example, with the history tab showing, getCurrentTab returns 1 and
			// reportHistoryFragment.showChart runs.
			switch (fragmentTabAdapter.getCurrentTab()) {
			case 0:
				reportWillingFragment.showChart();
				break;
			case 1:
				reportHistoryFragment.showChart();
				break;
			case 2:
				reportRetouchFragment.showChart();
				break;
			case 4:
				reportPhaseFragment.loadData();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// This and the lifecycle overrides below only add tracing hooks, keyed by the class name,
		// around the base calls.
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
