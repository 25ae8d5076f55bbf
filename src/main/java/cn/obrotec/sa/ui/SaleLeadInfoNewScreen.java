/*
 * Shows one sale lead's customer details in a ViewPager that has one or two pages, depending on
 * the lead's create source, and keeps two title TextViews coloured to match the selected page.
 * Screen.onCreate calls initView, which reads the colours and then calls initControl, InitTextView
 * and initViewPager in that order, because initViewPager uses the views the first two find. Page
 * changes reach MyOnPageChangeListener, which recolours the titles and shows a toast when the
 * second page opens for a lead owned by another user. Clicking a title only moves the pager, and
 * the listener then does the recolouring.
 */
package cn.obrotec.sa.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.ui.fragment.SaleLeadInfoFragment;
import cn.obrotec.sa.ui.fragment.SaleLeadInfoHistoryFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.UIUtil;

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

/**
 * 线索客户信息页面
 */
@NBSInstrumented
public class SaleLeadInfoNewScreen extends Screen implements View.OnClickListener,
		TraceFieldInterface {
	/**
	 * Set to this screen in initView, so it holds the most recently initialised instance.
	 */
	public static SaleLeadInfoNewScreen instance = null;
	// 客户信息栏
	private LinearLayout linearLayoutInfo;
	// 标题
	private TextView textViewInfo, textViewHistory;
	// 标题背景选中颜色以及文字的选中颜色
	private Resources resources;
	/**
	 * Resolved colour values: white marks the selected title's text and black the unselected
	 * one's.
	 */
	private int white;
	private int black;
	// 当前页卡编号
	private int currIndex = 0;
	// Tab页面列表
	private List<Fragment> listViews;

	/**
	 * Always page 0; the history fragment below exists only for the two create sources that get a
	 * second page.
	 */
	private SaleLeadInfoFragment customerFormFragment;
	private SaleLeadInfoHistoryFragment customerInfoHistoryFragment;
	// 页卡头标的宽度
	private int textViewW = 0;

	/**
	 * Found in initControl and read by the title click listeners and initViewPager.
	 */
	ViewPager mViewPager;

	@InjectView(value = R.id.button_customer_info_new_screen_save)
	public Button buttonSave;

	/**
	 * A value of 0 means no id arrived in the intent, and initViewPager then closes the screen.
	 */
	Long customerId = 0L;

	/**
	 * Backgrounds for a selected title: the left one for the info title and the right one for the
	 * history title.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left;
	private int colorRight = R.drawable.customer_history_bg_right;

	/**
	 * Backgrounds for the same two titles when they are not selected.
	 */
	private int colorLeftNull = R.drawable.customer_info_bg_null_left;
	private int colorRightNull = R.drawable.customer_history_bg_null_right;

	Long saleleadId = null;

	/**
	 * Any non-null value, even an empty string, makes the screen open on page 1.
	 */
	String currentViewPager = null;

	/**
	 * 源，IDCC分配和自行到店的，显示客户信息与电话沟通， 其他的只显示客户信息
	 */
	String createSource = null;

	@Override
	protected void initView() {
		setContentView(R.layout.customer_info_new_screen);
		PushAgent.getInstance(this).onAppStart(); // 推送打开应用次数。
		buttonSave.setVisibility(View.GONE);
		// The colours must be read before InitTextView and initViewPager apply them.
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		resources = getResources();
		instance = this;
		// The order matters: initViewPager hides linearLayoutInfo and recolours textViewInfo and
		// textViewHistory, so both must already be found.
		initControl();
		InitTextView();
		initViewPager();

	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_info_new_screen_info);
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// With at most two pages, a limit of 2 keeps every page alive while the user swipes.
		mViewPager.setOffscreenPageLimit(2);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// When the extra is missing this defaults to 0L, which the check below treats as failure.
		customerId = getIntent().getLongExtra("key_customer_id", 0L);
		createSource = getIntent().getStringExtra("key_sale_lead_createsource");
		currentViewPager = getIntent().getStringExtra("key_viewpager_id");
		customerFormFragment = new SaleLeadInfoFragment();
		listViews = new ArrayList<Fragment>();
		listViews.add(customerFormFragment);
		// 只有此二种销售机会的来源，才有电话沟通表单
		if ("IDCC分配".equals(createSource) || "自行到店".equals(createSource)) {
			customerInfoHistoryFragment = new SaleLeadInfoHistoryFragment();
			listViews.add(customerInfoHistoryFragment);
			// The id is handed over before the adapter exists, so the fragment already has it when
			// the pager first creates it.
			customerInfoHistoryFragment.setCustomerId(customerId);
		} else {
			// With a single page the title bar is hidden, so no second tab is offered.
			linearLayoutInfo.setVisibility(View.GONE);
		}

		if (customerId == 0L) {
			UIUtil.toastLong("数据传输失败");
			// The screen closes before any adapter is set, so the fragments built above are never
			// shown.
			finish();
		} else {
			setScreenTitle("线索客户信息");
			customerFormFragment.setCustomerId(customerId);
			customerFormFragment.setCreateSource(createSource);
			FragmentAdapter mFragmentAdapter = new FragmentAdapter(
					getSupportFragmentManager(), listViews);
			mViewPager.setAdapter(mFragmentAdapter);
			// The titles are coloured by hand here because the page listener is attached only
			// afterwards and does not see this first selection.
			if (currentViewPager != null) {
				mViewPager.setCurrentItem(1);
				textViewInfo.setTextColor(black);
				textViewInfo.setBackgroundResource(colorLeftNull);
				textViewHistory.setTextColor(white);
				textViewHistory.setBackgroundResource(colorRight);
			} else {
				mViewPager.setCurrentItem(0);
				textViewInfo.setTextColor(white);
				textViewInfo.setBackgroundResource(colorLeft);
				textViewHistory.setTextColor(black);
				textViewHistory.setBackgroundResource(colorRightNull);
			}
			// Attached last, so only later swipes and title clicks trigger the recolouring.
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		// Gives the info title the selected look by default; initViewPager overrides it when it
		// opens on page 1.
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);
		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);
		// Indices 0 and 1 match the order of fragments in listViews.
		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Only the cancel image button is handled: the soft keyboard is toggled and then the
		// screen closes.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.image_button_customer_info_new_screen_cancel:
			HideSoftInputUtil.toggleInput(this);
			finish();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 设置头标选中后的文字颜色
	 */
	private void setTextTitleSelectedColor(int position) {
		// Position 0 selects the info title, and any other position selects the history title.
		if (position == 0) {
			textViewInfo.setTextColor(white);
			textViewInfo.setBackgroundResource(colorLeft);
			textViewHistory.setTextColor(black);
			textViewHistory.setBackgroundResource(colorRightNull);
		} else {
			textViewInfo.setTextColor(black);
			textViewInfo.setBackgroundResource(colorLeftNull);
			textViewHistory.setTextColor(white);
			textViewHistory.setBackgroundResource(colorRight);
		}
	}

	/**
	 * 头标点击监听
	 */
	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The title is recoloured by the page listener, not here.
			mViewPager.setCurrentItem(index);

			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Wraps the caller's list directly, so the order of the list is the page order.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	/**
	 * 页卡切换监听
	 */
	@NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			// The width is read on the first page change, after layout, because the view may still
			// have no width during initView.
			if (textViewW == 0) {
				textViewW = (textViewInfo).getWidth();
			}
			// For example, with a title 200 px wide, a move from page 0 to page 1 translates from
			// 0 to 200 px.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * position, 0, 0);
			// Stored as the start point for the next animation.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			setTextTitleSelectedColor(position);
			try {
				// On the history page the logged-in user's id is compared with the lead's user id,
				// and a mismatch only shows a toast, so the page stays selected either way.
				if (position == 1) {
					if (App.getLoginUser()
							.getId()
							.equals(customerInfoHistoryFragment.getSaleLead()
									.getUserId())) {
					} else {
						UIUtil.toastLong("非本人客户,不显示商谈");
						// The exit call comes before the early return so that trace enter and exit
						// stay paired.
						NBSEventTraceEngine.onPageSelectedExit();
						return;
					}
				}
			} catch (Exception e) {

			}
			NBSEventTraceEngine.onPageSelectedExit();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Tracing starts after super.onCreate, which has already run initView and initData through
		// Screen.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				this.getClass().getName());
		super.onStop();
	}
}
