/*
 * Shows one customer's record as two swipeable pages in a ViewPager: a vehicle/info fragment and a
 * history fragment, both bound to the customer id taken from the launching intent. initView
 * inflates the layout and resolves the colours, then calls initControl, InitTextView and
 * initViewPager in that order, because the pager setup restyles the tab labels found just before
 * it. Tapping a label moves the pager, and the page-change listener restyles both labels; on the
 * history page it warns when the customer belongs to another consultant. The lifecycle overrides
 * report each event to the tracing agent around the super call.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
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
import cn.obrotec.sa.ui.fragment.CustomerInfoHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfoVehicleFragment;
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

//Fragment+ViewPager模式
//首先定义一个FragmentAdapter要继承FragmentPagerAdapter
@NBSInstrumented
public class CustomerInfoDealNewScreen extends Screen implements View.OnClickListener,TraceFieldInterface {
	/**
	 * Save button injected from the layout; initView hides it, so this screen never shows it.
	 */
	@InjectView(R.id.button_customer_info_new_screen_save)
	public Button buttonSave;
	
	private TextView textViewInfo, textViewHistory;
	/**
	 * Resolved in initView before InitTextView runs; until then both are 0, which is a fully
	 * transparent colour.
	 */
	private int white , black;
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of the info label, read lazily on the first page selection because a view reports
	 * width 0 before layout.
	 */
	private int textViewW = 0;
	private List<Fragment> listViews; // Tab页面列表
	public CustomerInfoVehicleFragment customerFormFragment;
	public CustomerInfoHistoryFragment customerInfoHistoryFragment;
	
	/**
	 * 0 doubles as "no id passed", which makes initViewPager close the screen.
	 */
	Long customerId = 0L;
	ViewPager mViewPager;
	/**
	 * 保存自己的实例
	 */
	public static CustomerInfoDealNewScreen instance = null;
	
    /**
     * Selected backgrounds are colorLeft/colorRight; the Null variants mark the unselected label.
     */
    private int colorLeft=R.drawable.customer_info_bg_left;
    private int colorRight=R.drawable.customer_history_bg_right;
    private int colorLeftNull=R.drawable.customer_info_bg_null_left;
    private int colorRightNull=R.drawable.customer_history_bg_null_right;
    
    
	Long saleleadId = null;
	
	/**
	 * Any non-null value, whatever its content, opens the screen on the history page.
	 */
	String currentViewPager = null;
	private int currentItemIndex = 0; // 当前页卡编号
	
	@Override
	protected void initView() {
		setContentView(R.layout.customer_info_new_screen);
		PushAgent.getInstance(this).onAppStart();
		buttonSave.setVisibility(View.GONE);
		registerTitleBack(this);
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
        // Published here so other classes can reach the screen that was last set up.
        instance = this;
		
		initControl();
		InitTextView();
		initViewPager();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// The adapter only has two pages, so a limit of 2 keeps both fragments alive while swiping
		// instead of letting the pager drop the unseen one.
		mViewPager.setOffscreenPageLimit(2);
	}
	
	
	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		
		customerId = getIntent().getLongExtra("key_customer_id", 0L);
		
		currentViewPager =  getIntent().getStringExtra("key_viewpager_id");
		
		currentItemIndex =  getIntent().getIntExtra("current_item", 0);
		
		XLog.d("CustomerInfoDealNewScreen currentItemIndex="+currentItemIndex);
		
		customerFormFragment = new CustomerInfoVehicleFragment();
		customerInfoHistoryFragment = new CustomerInfoHistoryFragment();
		
		listViews = new ArrayList<Fragment>();
		listViews.add(customerFormFragment);
		listViews.add(customerInfoHistoryFragment);
		
		// With no id the screen toasts and finishes; the adapter and page listener are never
		// attached.
		if(customerId == 0) {
			UIUtil.toastLong("数据传输失败");
			finish();
		} else {
			
			setScreenTitle("客户信息");
			// Ids and the deal flag are set before the adapter is created so each fragment already
			// has them when the pager first shows it.
			customerFormFragment.setCustomerId(customerId);
			customerFormFragment.setIsDeal(true);
			
			customerInfoHistoryFragment.setCustomerId(customerId);
			customerInfoHistoryFragment.setIsDeal(true);
			
			FragmentAdapter mFragmentAdapter = new FragmentAdapter(
					getSupportFragmentManager(), listViews);
			mViewPager.setAdapter(mFragmentAdapter);

			// Example: key_viewpager_id="x" with current_item=0 still opens page 1; only a missing
			// key_viewpager_id with current_item other than 1 opens page 0.
			if(currentViewPager != null || currentItemIndex==1) {
				// The page listener is attached only afterwards, so this initial selection does
				// not restyle the labels through it; they are styled by hand here.
				mViewPager.setCurrentItem(1);
				textViewInfo.setTextColor(black);
				textViewInfo.setBackgroundResource(colorLeftNull);
				textViewHistory.setTextColor(white);
				textViewHistory.setBackgroundResource(colorRight);
				
			} else {
				// 默认选中第一个
				mViewPager.setCurrentItem(0);
				textViewInfo.setTextColor(white);
				textViewInfo.setBackgroundResource(colorLeft);
				textViewHistory.setTextColor(black);
				textViewHistory.setBackgroundResource(colorRightNull);
				
			}
			
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
		}
	}

	/**
	 * ViewPager标题初始化
	 */
	private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);
		
		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);

		// Each listener holds the page index its label selects: info is 0, history is 1.
		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));
	}

	@Override
	protected void initData() {

	}

	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			mViewPager.setCurrentItem(index);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * 为选项卡绑定监听器
	 */
	@NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			if (textViewW == 0) {
				textViewW = textViewInfo.getWidth();
			}
			// Offsets are label width times page index, e.g. width 360 moving from page 0 to 1
			// gives 0 to 360.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * position, 0, 0);
			// Updated after building the animation so the next selection starts from this page.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);

			setTextTitleSelectedColor(position);
			// 如果查看的不是自己的客户,提示不显示商谈
			try{
				if(position == 1) {
					
					// The toast shows whenever the ids differ, including a null consultant id,
					// since equals(null) is false; a null customer throws and is swallowed by the
					// catch below.
					if(App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customerInfoHistoryFragment.getCustomer().getConsultantId())) {
						XLog.d("HAILANG CustomerInfoDealNewScreen customerInfoHistoryFragment.getCustomer().getConsultantId()="+
								customerInfoHistoryFragment.getCustomer().getConsultantId());
						UIUtil.toastLong("非本人客户,不显示商谈");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// 取消
		case R.id.image_button_customer_info_new_screen_cancel:
			// Hides the soft keyboard before closing the screen.
			HideSoftInputUtil.toggleInput(this);
			finish();
			CustomerInfoHistoryFragment.instance.onDestroy();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Serves pages straight from the supplied list, so the page order and count follow listViews.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		
		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
		
	}

	private void setTextTitleSelectedColor(int position) {
		// Position 0 highlights the info label; any other position highlights history.
		if(position == 0) {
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
    	// Tracing starts only after the base onCreate has run.
    	NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// The event is reported before the base class handles it.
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
