/*
 * Hosts four tab fragments switched by a radio group through FragmentTabAdapter, starting on tab
 * 0, the dashboard. The dashboard reloads on post-resume, on each tab change and on the refresh
 * broadcast, always through the guard in refreshDashBoard. Touches anywhere in the window go to
 * the registered listeners first and are then dispatched as usual. initData starts the preload
 * service and sets the daily alarms. Result code 5 from a child screen starts the customer sync
 * service.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.obrotec.sa.app.service.lead.AppInfoPreLoadService;
import cn.obrotec.sa.receiver.BootCompletedBroadcastReceiver;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.ui.fragment.CustomerFragment;
import cn.obrotec.sa.ui.fragment.DashBoardFragment;
import cn.obrotec.sa.ui.fragment.MeFragmentSecond;
import cn.obrotec.sa.ui.fragment.TaskFragment;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面: the tabs dashboard, customers, tasks and me.
 */
@NBSInstrumented
public class MainScreen extends Screen implements TraceFieldInterface {
	/**
	 * Sent after a change the dashboard shows; it is loaded again.
	 */
	public static final String MAIN_SCREEN_ACTION_UI_REFRESH = "main_screen_action_ui_refresh";
	/**
	 * Result of a screen opened from here that changed customers or tasks; they are synced.
	 */
	public static final int RESULT_CODE_SYNC_CUSTOMER_AND_TASK = 5;
	/**
	 * Index of the tab shown, -1 for the task tab, whose lists take flings only then.
	 */
	public static int flag;

	/**
	 * Hears every touch on this screen.
	 */
	public interface MyTouchListener {
		void onTouchEvent(MotionEvent event);
	}

	/**
	 * Listeners are only ever added, never removed, and receive every event in the order they
	 * registered.
	 */
	private final List<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
	private DashBoardFragment dashBoardFragment;
	private FragmentTabAdapter tabAdapter;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.main_screen);
		dashBoardFragment = new DashBoardFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(dashBoardFragment);
		fragments.add(CustomerFragment.newInstance(this));
		fragments.add(TaskFragment.newInstance(this));
		final MeFragmentSecond meFragment = new MeFragmentSecond();
		fragments.add(meFragment);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_main_screen);
		// List order sets the index the listener receives: 0 dashboard, 1 customers, 2 tasks, 3
		// me.
		tabAdapter = new FragmentTabAdapter(0, this, fragments, R.id.frame_layout_main_screen, radioGroup);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				// Example: picking customers sets flag to 1, while picking tasks sets it to -1
				// rather than 2.
				flag = index == 2 ? -1 : index;
				refreshDashBoard();
				// The me tab's title shows the service button instead of add and search; the me
				// page is attached once first shown.
				getSupportFragmentManager().executePendingTransactions();
				if (meFragment.isAdded()) {
					meFragment.setTitleService(index == 3);
				}
			}
		});
		// The notification of the day's tasks opens the task tab.
		if ("action_notify_retouch".equals(getIntent().getAction())) {
			// Any other action keeps the first tab, the dashboard.
			radioGroup.check(R.id.radio_button_main_screen_task);
		}
		// Registered in initView; onDestroy unregisters it inside a try.
		registerReceiver(refreshReceiver, new IntentFilter(MAIN_SCREEN_ACTION_UI_REFRESH));
	}

	@Override
	protected void initData() {
		startService(new Intent(this, AppInfoPreLoadService.class));
		// The daily sync and notice alarms, otherwise set only on boot.
		BootCompletedBroadcastReceiver.initSyncTask(this);
		BootCompletedBroadcastReceiver.initNoticeTask(this);
	}

	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		// Listeners only observe: the event always goes on to normal dispatch, and that result is
		// returned.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		refreshDashBoard();
	}

	/**
	 * Loads the dashboard while it is shown and its views exist (it has resumed once).
	 */
	private void refreshDashBoard() {
		// tabAdapter is null until initView runs. Loading happens only while tab 0 is current and
		// the fragment reports isInit.
		if (tabAdapter != null && tabAdapter.getCurrentTab() == 0 && dashBoardFragment.isInit()) {
			dashBoardFragment.loadData();
		}
	}

	/**
	 * The title bar's add button opens the ways to add a customer.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.image_button_main_screen_add) {
			// Opened with request code 0. onActivityResult checks only the result code.
			startActivityForResult(new Intent(this, CustomerCreateModeScreen.class), 0);
		} else if (v.getId() == R.id.image_button_main_screen_search) {
			startActivity(new Intent(this, CustomerSearchListScreen.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts here; only the result code decides whether to sync.
		if (resultCode == RESULT_CODE_SYNC_CUSTOMER_AND_TASK) {
			startService(new Intent(this, CustomerAppService.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Not registered when Screen sent this screen to the splash screen.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * A broadcast that arrives while another tab is shown does nothing. Switching back to the
	 * dashboard reloads it through the tab listener anyway.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshDashBoard();
		}
	};
}
