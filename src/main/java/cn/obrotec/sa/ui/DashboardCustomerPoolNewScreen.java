/*
 * Hosts two tabs on a radio group, a willing-level chart and a willing customer pool, which
 * FragmentTabAdapter2 switches inside one frame layout. A refresh button reloads whichever tab is
 * showing. The fragments are built in initView and the click listener is attached in initData, and
 * the list order fixes the tab numbers that the refresh switch relies on.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.obrotec.sa.ui.adapter.FragmentTabAdapter2;
import cn.obrotec.sa.ui.fragment.ReportWillingLevelFragment;
import cn.obrotec.sa.ui.fragment.WillingCustomerPoolFragment;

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
public class DashboardCustomerPoolNewScreen extends StateScreen implements View.OnClickListener, TraceFieldInterface {

	/**ui start
	 * */
	@InjectView(R.id.radio_group_report_screen)
	private RadioGroup radioGroup;
	@InjectView(R.id.image_view_report_screen_refresh)
	private ImageView imageViewRefresh;
	/**ui end
	 * */

	/**fragment start
	 * */
	/**
	 * 意向等级fragment
	 */
	private ReportWillingLevelFragment reportWillingLevelFragment;
	/**
	 * 阶段fragment
	 */
	private WillingCustomerPoolFragment reportPhaseFragment;
	/**
	 * fragment起落管理器
	 */
	private FragmentTabAdapter2 fragmentTabAdapter;
	/**fragment end
	 * */

	@Override
	protected void initView() {
		setContentView(R.layout.dashboard_willing_customer_pool_screen);

		// Tells the push agent that the app has started each time this screen builds its view.
		PushAgent.getInstance(this).onAppStart();

		setScreenTitle("意向客户池");
		registerTitleBack(this);
		reportWillingLevelFragment = new ReportWillingLevelFragment();
		reportPhaseFragment = new WillingCustomerPoolFragment();
		// The refresh switch in onClick treats tab 0 as the chart and tab 1 as the pool, so the
		// two fragments must stay in this order.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(reportWillingLevelFragment);
		fragments.add(reportPhaseFragment);
		fragmentTabAdapter = new FragmentTabAdapter2(this, fragments, R.id.frame_layout_report_screen, radioGroup,
				getResources().getDimensionPixelSize(R.dimen.middle_text_size));
	}

	@Override
	protected void initData() {
		imageViewRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.image_view_report_screen_refresh:
				// Each tab case calls onClickEventExit itself before returning, because the return
				// skips the exit call at the end of the method; any other tab value falls through
				// to that call.
				switch (fragmentTabAdapter.getCurrentTab()) {
					case 0:
						reportWillingLevelFragment.showChart();
						NBSEventTraceEngine.onClickEventExit();
						return;
					case 1:
						reportPhaseFragment.loadData();
						NBSEventTraceEngine.onClickEventExit();
						return;
				}
				break;
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lifecycle overrides only report each stage to the tracing agent around the
		// superclass calls.
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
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
