/*
 * Shows one existing order customer on two swipeable pages, a vehicle booking form fragment and a
 * history fragment, with two header text views acting as tab buttons. initView finds the pager,
 * wires the headers, then reads the intent. A key_customer_id of 0 shows a toast and finishes; any
 * key_viewpager_id opens the history page first; key_lose_booking_customer_id equal to "1" flags
 * the history fragment as a lost order. Selecting a page recolours the headers and warns when the
 * history fragment's customer belongs to another consultant. A handler message with flagReload
 * replaces this screen with CustomerInfoNewScreen.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.fragment.CustomerInfoHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfoVehicleBookingFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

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
public class CustomerInfoBookingNewScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

	/**
	 * Page selected last; it is the start point of the next header animation.
	 */
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Cached header width, 0 until the first page change reads it.
	 */
	private int textViewW = 0;

	/**
	 * Customer id from the intent; 0 means it was not passed.
	 */
	Long customerId = 0L;
	@InjectView(R.id.button_customer_info_new_screen_save)
	public Button buttonSave;
	public CustomerInfoVehicleBookingFragment customerFormFragment;
	public CustomerInfoHistoryFragment customerInfoHistoryFragment;

	private int white;
	private int black;

	/**
	 * Message code the handler answers by reopening the customer on CustomerInfoNewScreen.
	 */
	private static final int flagReload = 100;

	/**
	 * Backgrounds for the selected left and right header, and the two "Null" ones for the
	 * unselected state.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left;

	private int colorRight = R.drawable.customer_history_bg_right;

	private int colorLeftNull = R.drawable.customer_info_bg_null_left;

	private int colorRightNull = R.drawable.customer_history_bg_null_right;
	private TextView textViewInfo;
	private TextView textViewHistory;

	/**
	 * Set to the screen being built in initView.
	 */
	public static CustomerInfoBookingNewScreen instance = null;

	private Customer customer;
	/**
	 * Only whether this is null matters; any value opens the history page.
	 */
	String currentViewPager = null;
	/**
	 * Only the value "1" has an effect.
	 */
	String loseBookingCustomer = null;
	private boolean isOrderLose;
	private String saleEventId;
	
	@Override
	protected void initView() {
		setContentView(R.layout.customer_info_new_screen);
		PushAgent.getInstance(this).onAppStart();
		buttonSave.setVisibility(View.GONE);

		registerTitleBack(this);
		// Colours are read before InitTextView, which uses white.
		white = this.getResources().getColor(R.color.white);
		black = this.getResources().getColor(R.color.black);
		instance = this;
		context = this;

		// Order matters: initControl finds mViewPager and InitTextView finds the headers, and
		// initViewPager needs both.
		initControl();
		InitTextView();
		initViewPager();
	}

	/*
	 * 重新加载订单客户信息页的数据
	 */
	public void initAllData() {
		// Delegates the reload to the booking form fragment.
		customerFormFragment.initAllData();
	}
	

	private Context context;

	/*
	 * 初始化控件
	 */
	private void initControl() {
		// ==========================================以下是ViewPager
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// A limit of 2 is at least the one other page, so both fragments stay alive while swiping
		// and the form keeps its state.
		mViewPager.setOffscreenPageLimit(2);
		// ==========================================以上是ViewPager
	}

	/**
	 * 初始化
	 */
	private void initViewPager() {
		customerId = this.getIntent().getLongExtra("key_customer_id", 0);
		saleEventId = this.getIntent().getStringExtra("key_customer_saleevent_id");
		currentViewPager = this.getIntent().getStringExtra("key_viewpager_id");
		loseBookingCustomer = this.getIntent().getStringExtra("key_lose_booking_customer_id");
		// ==========================================以下是ViewPager
		customerFormFragment = new CustomerInfoVehicleBookingFragment();
		customerInfoHistoryFragment = new CustomerInfoHistoryFragment();
		listViews = new ArrayList<Fragment>();
		listViews.add(customerFormFragment);
		listViews.add(customerInfoHistoryFragment);
		// The id check comes after the fragments are built but before either of them is given the
		// id.
		if (customerId == 0) {
			UIUtil.toastLong("数据传输失败");
			this.finish();
		} else {
			this.setScreenTitle("客户信息");
			// ================订单客户调用和修改==================
			customerFormFragment.setCustomerId(customerId);
			customerFormFragment.setIsOrder(true);
			customerInfoHistoryFragment.setCustomerId(customerId);
			// ==========================往来志传值=======================
			customerInfoHistoryFragment.setIsOrder(true);
			if (loseBookingCustomer != null && loseBookingCustomer.equals("1")) {
				customerInfoHistoryFragment.setIsLoseOrder(true);
			}
			// Loaded for the ownership check on the change-booking button.
			customer = CustomerService.getInstance().load(customerId);
			FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
			mViewPager.setAdapter(mFragmentAdapter);// 给viewpage 准备的数据

			if (currentViewPager != null) { // 传入页卡标识时 直接显示往来志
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

			// Set after the first setCurrentItem, so the initial page choice triggers no listener
			// call or toast.
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 给viewpage设置页面切换监听
		}
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);

		// Default header state; initViewPager overwrites it for the chosen start page.
		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);

		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 为选项卡绑定监听器
	 */
	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page this header switches to: 0 for info, 1 for history.
		 */
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The page change then reaches MyOnPageChangeListener, which recolours the headers.
			mViewPager.setCurrentItem(index);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * 为ViewPager绑定监听事件
	 */

	@NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			// Width is read lazily because a view reports 0 before layout.
			if (textViewW == 0) {
				textViewW = textViewInfo.getWidth();
			}
			// Example: with a 200 px header, moving from page 0 to 1 builds a slide from x 0 to x
			// 200.
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			setTextTitleSelectedColor(position);
			// The catch also covers a history fragment whose customer is not loaded yet.
			try {
				if(App.getLoginUser() !=null && App.getLoginUser().getId() !=null){
					//不是本人客户时 提示不显示商谈
					if(!App.getLoginUser().getId().equals(customerInfoHistoryFragment.getCustomer().getConsultantId())){
						UIUtil.toastLong("非本人客户,不显示商谈");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	ViewPager mViewPager;

	private List<Fragment> listViews;

	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			// Uses the list it is given, replacing the empty list it starts with.
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragments, so the screen's fragment fields refer to the pages
			// on display.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.image_button_customer_info_new_screen_cancel:{
				// Hides the keyboard, finishes, then calls onDestroy on the history fragment's
				// static instance.
				HideSoftInputUtil.toggleInput(this);
				this.finish();
				CustomerInfoHistoryFragment.instance.onDestroy();
			}
			break;
			case R.id.btn_change_booking:{
				// A null customer is let through. App.getLoginUser() must be non-null here.
				if (customer != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("非本人客户不能操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Opens the booking edit screen for result with request code 0, marked as an
				// order.
				Intent intentBookingInfoModify = new Intent(App.getApp(), CustomerFormBookingVehicleInfoScreen.class); // 修改
				intentBookingInfoModify.putExtra("key_customer_id", customerId);
				XLog.d("修改订单的 customerId=" + customerId);
				intentBookingInfoModify.putExtra("key_isorder_id", true);
				startActivityForResult(intentBookingInfoModify, 0);
			}
			break;
			default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void setTextTitleSelectedColor(int position) {
		// Position 0 highlights the info header; any other position highlights history.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Restarts the customer on CustomerInfoNewScreen with the same id and sale event id,
			// then closes this screen.
			case flagReload:
				Intent intent = new Intent(context, CustomerInfoNewScreen.class);
				intent.putExtra("key_customer_id", customerId);
				intent.putExtra("key_customer_saleevent_id", saleEventId);
				startActivity(intent);
				CustomerInfoBookingNewScreen.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
