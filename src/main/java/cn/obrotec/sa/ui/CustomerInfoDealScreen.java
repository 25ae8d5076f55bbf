/*
 * Shows one closed-deal customer on a screen with two pager tabs and opens related screens from
 * it. initView wires the layout, colours, tab labels and pager, and reads the customer id and
 * options from the launching intent. initData loads the customer through CustomerService and fills
 * the header text views. The SMS, edit, note and arrival actions start other screens for a result.
 * onActivityResult reloads the customer and refreshes the history fragment, reaching it through
 * the static instance fields of this class and of the fragment.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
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
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.fragment.CustomerInfoDealingVehicleFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfoWillingHistoryFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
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
public class CustomerInfoDealScreen extends ScreenAppCompact implements View.OnClickListener,TraceFieldInterface{
	/**
	 * Set in initView to the latest created screen and read back in onActivityResult to reach its
	 * history fragment; nothing here clears it.
	 */
	public static CustomerInfoDealScreen instance = null;//单例引用
    /**
     * Colour values resolved from resources in initView; they stay 0 until then, so any tab
     * colouring must run after that.
     */
    private int white,blue,black,grey;//字体颜色
    @InjectView(R.id.button_customer_info_new_screen_save)
    public Button buttonSave;
    @InjectView(R.id.text_view_customer_dealing_info_name)
    private TextView textViewName;
    @InjectView(R.id.text_view_customer_dealing_info_phone)
    private TextView textViewPhone;

    @InjectView(R.id.text_view_customer_dealing_info_buy_car_type)
    private TextView textViewDealingCarType;
    @InjectView(R.id.text_view_customer_dealing_buyon)
    private TextView textViewDealingOn;
    @InjectView(R.id.text_view_customer_willing_info_dealing_level)
    private TextView textViewDealingLevel;
    @InjectView(R.id.textview_customer_dealing_info_sms)
    private TextView textViewSms;
    
    private TextView textViewHistory;
    private TextView textViewInfo;
    
    @InjectView(R.id.bottom_line)
	private TextView mBottomLine;
	
	@InjectView(R.id.bottom_line2)
	private TextView mBottomLine2;
	
    /**
     * Holds the two pages in pager order: index 0 is the history fragment, index 1 is the vehicle
     * form fragment.
     */
    private List<Fragment> listViews; // Tab页面列表
    public CustomerInfoDealingVehicleFragment customerFormFragment;
	public CustomerInfoWillingHistoryFragment customerInfoHistoryFragment;
    
    private String customerPhone;
    
    /**
     * Page index that was selected before the current change; onPageSelected reads it as the start
     * offset and then overwrites it.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Width of the info tab label, cached on the first page change because a view reports 0 width
     * before layout.
     */
    private int textViewW = 0;
    /**
     * Comes from the "key_customer_id" extra; 0 means none was passed, and both initViewPager and
     * initData close the screen in that case.
     */
    Long customerId = 0L;
    private Context mcontext;
    private Customer customer ;
    private String saleEventID ;
    private int colorLeft=R.drawable.customer_info_bg_left;//动画左边背景色
    private int colorRight=R.drawable.customer_history_bg_right;//动画右边背景色
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;
    
    Long saleleadId = null;
    String currentViewPager = null;
    ViewPager mViewPager ;
    /**
     * Read from the "current_item" extra and only logged; the page actually opened depends on
     * currentViewPager.
     */
    private int currentItemIndex= 0;//记录当前item位置
    /**
     * Steps run in a fixed order. Colours must be resolved before the tab labels are coloured.
     * initControl and InitTextView must assign mViewPager, textViewInfo and textViewHistory before
     * initViewPager uses them, or it would hit null references.
     */
    @Override
    protected void initView() {	
		setContentView(R.layout.customer_info_dealing_new_screen);
		PushAgent.getInstance(this).onAppStart();
		buttonSave.setVisibility(View.GONE);
		buttonSave.setText("编辑");
        registerTitleBack(this);
        white = getResources().getColor(R.color.white);
        black = getResources().getColor(R.color.black);
        grey = getResources().getColor(R.color.me_fragment_money_text_color);
        blue = getResources().getColor(R.color.dashbord_item_day_blue);
        instance = this;
        this.mcontext=CustomerInfoDealScreen.this;
        initControl();
        InitTextView();
        initViewPager();
        textViewSms.setOnClickListener(this);
    }

    private void initControl(){
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// With only two pages, a limit of 2 keeps both fragments alive when switching tabs, so
		// neither is rebuilt.
		mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Missing extras give 0 for the id, null for the strings and 0 for the index.
        customerId = getIntent().getLongExtra("key_customer_id", 0);
        saleEventID = getIntent().getStringExtra("key_customer_saleevent_id");
        currentViewPager = getIntent().getStringExtra("key_viewpager_id");
        
        currentItemIndex = getIntent().getIntExtra("current_item", 0);
        XLog.d("CustomerInfoDealNewScreen currentItemIndex="+currentItemIndex);
        
        customerFormFragment = new CustomerInfoDealingVehicleFragment();
		customerInfoHistoryFragment = new CustomerInfoWillingHistoryFragment();
        listViews = new ArrayList<Fragment>();
			// The order here fixes which fragment each tab index shows, and MyOnClickListener
			// indices depend on it.
			listViews.add(customerInfoHistoryFragment);
			listViews.add(customerFormFragment);
        // The fragments are built before this check, but with a 0 id the screen toasts and
        // finishes without attaching an adapter or page listener.
        if (customerId == 0) {
            UIUtil.toastLong("数据传输失败");
            finish();
            return;
        } else {
        	setScreenTitle("客户信息"); 
            customerFormFragment.setCustomerId(customerId);
			customerFormFragment.setIsDeal(true);
			customerInfoHistoryFragment.setCustomerId(customerId);
			customerInfoHistoryFragment.setIsDeal(true);
			
			FragmentAdapter mFragmentAdapter =new FragmentAdapter(getSupportFragmentManager(),listViews);
			mViewPager.setAdapter(mFragmentAdapter);
			
			// Any non-null "key_viewpager_id" value, whatever its content, opens page 1 with the
			// second underline. Without it, page 0 opens with the first underline.
			if(currentViewPager!=null){
				mViewPager.setCurrentItem(1);
				textViewInfo.setTextColor(grey);
				textViewHistory.setTextColor(blue);
				mBottomLine.setVisibility(View.INVISIBLE);
				mBottomLine2.setVisibility(View.VISIBLE);
			}else{
				mViewPager.setCurrentItem(0);
				textViewInfo.setTextColor(grey);
				textViewHistory.setTextColor(blue);
				mBottomLine.setVisibility(View.VISIBLE);
				mBottomLine2.setVisibility(View.INVISIBLE);
			}
			// The listener is attached after the initial setCurrentItem, so it does not run for
			// the starting page.
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    }
    
    private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);
		
		textViewHistory.setTextColor(blue);
		
		// The info label jumps to page 1 and the history label to page 0, following the order of
		// listViews.
		textViewInfo.setOnClickListener(new MyOnClickListener(1));
		textViewHistory.setOnClickListener(new MyOnClickListener(0));
	}
    /**
     * Relies on customerId already read from the intent by initViewPager. While it is still 0 the
     * screen finishes; otherwise the customer is loaded again from CustomerService and shown.
     */
    @Override
    protected void initData() {
        if(customerId== 0) {
            UIUtil.toastLong("参数传递失败");
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }else{
			customer = CustomerService.getInstance().load(customerId);
			showCustomerInfo();
		}
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent;
        switch (v.getId()) {
            case R.id.image_button_customer_info_new_screen_cancel:
                HideSoftInputUtil.toggleInput(this);

                finish();
                break;
            case R.id.button_customer_info_new_screen_save:
            	// Only the consultant assigned to the customer may edit. The check reads customer,
            	// which initData loads; a null customer would throw here.
            	if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
            		UIUtil.toastLong("非本人客户不能操作");
            		NBSEventTraceEngine.onClickEventExit();
            		return;
            	}
                Intent intentUpdateDeal = new Intent(App.getApp(), CustomerFormNewScreen.class);
                intentUpdateDeal.putExtra("key_customer_id", customerId);
                intentUpdateDeal.putExtra("key_isdeal_id", true);
                // Every launch uses request code 0; onActivityResult tells the cases apart only by
                // result code and the "data" extra.
                startActivityForResult(intentUpdateDeal, 0);
                break;
            case R.id.btn_history_add_arrive:
                addArrivTaskRecord();
                break;
            case R.id.btn_history_add_note:
                Intent intentRemark = new Intent(App.getApp(), CustomerInfoVehicleHistoryFormScreen.class);
                intentRemark.putExtra("key_customer_id", customerId);
                intentRemark.putExtra("key_reason", "value_reason_manual_remark");
                intentRemark.putExtra("key_history_is_note",true);

                startActivityForResult(intentRemark, 0);
                break;
            case R.id.textview_customer_dealing_info_sms:
                intent = new Intent(App.getApp(), SMSSendScreen.class);
                String name=customer.getName();
                String phone=customer.getPhone();
                // Name and phone are added only when present, so the SMS screen gets no extra
                // rather than a null value.
                if( name!= null) {
                    intent.putExtra("key_customer_name", name);
                }
                if( phone!= null) {
                    intent.putExtra("key_customer_phone", phone);
                }
                startActivityForResult(intent, 0);
                break;
            
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    /**
     * Serves the fragment instances from the list it is given. The screen's customerFormFragment
     * and customerInfoHistoryFragment fields therefore point at the same objects the pager shows.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
		// fragment 列表
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}
	}
    
    /**
     * ViewPager切换监听方法
     */
    @NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int position){
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			if (textViewW==0) {
				textViewW = textViewInfo.getWidth();
			}
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			setTextTitleSelectedColor(position);
			
			//展示我的商谈，非本人不显示，避免空指针
			try {
				// On the history-side page 1, a login user who is not the customer's consultant
				// only gets a toast; the page has already switched. Any exception, such as the
				// fragment having no customer yet, is caught and printed.
				if(position==1&&App.getLoginUser()!=null&&App.getLoginUser().getId()!=null){
					if(!App.getLoginUser().getId().equals(customerInfoHistoryFragment.getCustomer().getConsultantId())){
						XLog.d("TRACE CustomerInfoDealNewScreen customerInfoHistoryFragment.getCustomer().getConsultantId()="+customerInfoHistoryFragment.getCustomer().getConsultantId());
						UIUtil.toastLong("非本人客户,不显示商谈");
						NBSEventTraceEngine.onPageSelectedExit();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}
	}/*ViewPager切换监听方法结束*/
    
    /**
	 * 头标点击监听方法
	 */
	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i){
			index = i;
		}
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			mViewPager.setCurrentItem(index);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Index 0 colours the history label blue and shows the first underline; any other index
	 * colours the info label blue and shows the second underline.
	 */
	private void setTextTitleSelectedColor(int i){
		if(i==0){
			textViewInfo.setTextColor(grey);
			textViewHistory.setTextColor(blue);
			
			mBottomLine.setVisibility(View.VISIBLE);
			mBottomLine2.setVisibility(View.INVISIBLE);
		}else{
			textViewInfo.setTextColor(blue);
			textViewHistory.setTextColor(grey);
			
			mBottomLine.setVisibility(View.INVISIBLE);
			mBottomLine2.setVisibility(View.VISIBLE);
		}
	}
    /**
     * Null name, phone and model fields show as empty text. The purchase date is formatted with
     * Constants.SDF_YMD. The level reads 成交 only when the status equals 成交客户, and 保有 for every
     * other status, including null. Exceptions inside the try leave the remaining fields
     * unchanged.
     */
    private void showCustomerInfo() {

        if (customer != null) {
			customerPhone = customer.getPhone();
			textViewName.setText(customer.getName()==null?"":customer.getName());
			textViewPhone.setText(customer.getPhone()==null?"":customer.getPhone());
			textViewDealingCarType.setText((customer.getModelStat()==null?"":customer.getModelStat()));
			try {
				if(customer.getBuyOn()!=null)
					textViewDealingOn.setText(Constants.SDF_YMD.format(customer.getBuyOn()));
				else
					textViewDealingOn.setText("");
				if(customer.getStatus()!=null&&"成交客户".equals(customer.getStatus())){
					textViewDealingLevel.setText("成交");
				}else{
					textViewDealingLevel.setText("保有");
				}
			} catch (Exception e) {
			}
        }
    }

    /**
     * 到店操作
     */
    private void addArrivTaskRecord() {
        Intent intentAddArriveTaskScreen = new Intent(App.getApp(), AddArriveTaskScreen.class);
        saleEventID = getIntent().getStringExtra("key_customer_saleevent_id");
        // A customer with no remote id has not been synced to the server, so the arrival action
        // stops with a toast.
        if(customer!=null && StringUtil.isEmpty(customer.getRemoteId())){
			UIUtil.toastCenter("客户信息尚未同步，添加到店操作需在联网条件下进行");
			return;
		}
        // The phone must be 6 to 12 characters long: "13800138000" has 11 and passes, "12345" has
        // 5 and is rejected. customerPhone is set only by showCustomerInfo, so it stays null until
        // a customer has been shown.
        if (customerPhone == null || customerPhone.length() < 6 || customerPhone.length() > 12) {
            UIUtil.toastCenter("手机号码不符合规范，请修改后再进行到店操作");
            return;
        }
        // Reloads the customer so the arrive count and status sent along are current rather than
        // those loaded in initData.
        customer = CustomerService.getInstance().load(customerId);
		if(customer.getArriveCount()!=null){
			// The count is passed as a string; for example, 3 becomes "3".
			intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag", customer.getArriveCount()+"");
		}
        intentAddArriveTaskScreen.putExtra("key_customer_id", customerId);
		// The loaded record's own id replaces the intent id when it is non-null and non-zero.
		if(customer!=null&&customer.getId()!=null&&customer.getId()!=0){
			intentAddArriveTaskScreen.putExtra("key_customer_id", customer.getId());
		} 
        intentAddArriveTaskScreen.putExtra("key_customer_saleevent_id", saleEventID);
        intentAddArriveTaskScreen.putExtra("key_customer_phone", customerPhone);
        intentAddArriveTaskScreen.putExtra("key_reason", "value_reason_manual_arrive");
        intentAddArriveTaskScreen.putExtra("key_from_history_flag", "fromHistoryFlag");
        // Offline booking details are added only for customers whose status is 订车客户 or 订车申请战败,
        // whose buy type is empty and who were not synced from the server. If a latest local
        // history exists, its deal car type goes along with the booking flag.
        if(customer!=null&&customer.getStatus()!=null&&StringUtil.isEmpty(customer.getBuyType())&&
				("订车客户".equals(customer.getStatus())||"订车申请战败".equals(customer.getStatus()))){
			if(customer.getIsSync()!=null&&customer.getIsSync()){
				//从服务器同步下来的
			}else{
				History historyTmp = HistoryService.getInstance().getLastestHistoryInfoByCustomerId(customer.getId());
				if(historyTmp!=null){
					intentAddArriveTaskScreen.putExtra("key_history_booking_offline", "booking_offline");
					intentAddArriveTaskScreen.putExtra("key_history_booking_offline_booking_cartype",historyTmp.getDealCarType());
				}
			}
			
		}
        startActivityForResult(intentAddArriveTaskScreen, 0);
    }

	/**
	 *  返回后刷新客户信息及商谈历史
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED reloads the customer first. Result code 8 then
		// reloads the history by SMS through the fragment's static instance.
		if(resultCode!=RESULT_CANCELED){
			initData();
			if(resultCode==8){
				XLog.d("刷新客户的商谈历史~~~");
				if(CustomerInfoWillingHistoryFragment.instance!=null){
					CustomerInfoWillingHistoryFragment.instance.reLoadHistoryBySms();
				}
			}
			// A "data" extra equal to 刷新短信 triggers the SMS history reload. Any other result goes
			// through this class's static instance and makes the history fragment reload all of
			// its data.
			if((data!=null)&&(data.getCharSequenceExtra("data") != null)&&data.getCharSequenceExtra("data").equals("刷新短信")){
				if((CustomerInfoWillingHistoryFragment.instance!=null)&&data.getCharSequenceExtra("data").equals("刷新短信")){
					if(CustomerInfoWillingHistoryFragment.instance!=null){
						CustomerInfoWillingHistoryFragment.instance.reLoadHistoryBySms();
					}
				}
			}else if(instance!=null){
				  if(instance.customerInfoHistoryFragment!=null){
					  instance.customerInfoHistoryFragment.initAllData();
				  }
				  if(instance.customerInfoHistoryFragment!=null){
					  instance.customerInfoHistoryFragment.initAllData();
				  }
			}
			
		}
		
		
	}

	/**
	 * The lifecycle overrides below report create, resume, start and stop events to the NBS
	 * tracing agent around the superclass calls, without changing screen behaviour.
	 */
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
