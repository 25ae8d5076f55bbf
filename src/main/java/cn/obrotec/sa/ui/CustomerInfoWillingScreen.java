/*
 * Shows one intended customer's details, loaded from the local store by the id in the intent,
 * beside a two-page pager that holds a history fragment and a customer form fragment. initView
 * inflates the layout and wires the tabs and the pager. It must run before initData, because only
 * initViewPager reads customerId from the intent. Tapping the reactivate button on a defeated
 * customer loads the willing-level names and lets the user pick one. The choice is saved locally
 * as a customer update plus a note history, the history is uploaded, then the customer, and the
 * handler then reopens the screen. Other taps toggle attention on the server, open the edit,
 * arrival, note or SMS screens, or copy the customer into the phone contacts, and results from
 * those screens reload the data and both fragments.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.fragment.CustomerInfoWillingFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfoWillingHistoryFragment;
import cn.obrotec.sa.util.DoubleUtil;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.ManagerContactUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 意向客户详细信息
 */
@NBSInstrumented
public class CustomerInfoWillingScreen extends ScreenAppCompact implements View.OnClickListener, TraceFieldInterface {

	
	/**
	 * Static reference to the screen that last ran initView. onActivityResult reaches both
	 * fragments through it to refresh them.
	 */
	public static CustomerInfoWillingScreen instance = null;
	/**
	 * These injected views can only be used after setContentView has run in initView, since that
	 * is when RoboGuice fills them.
	 */
	@InjectView(R.id.image_view_customer_willing_info_attention)
	private ImageView imageViewAttention; //关注
	@InjectView(R.id.text_view_customer_willing_info_name)
	private TextView textViewName; //客户姓名
	@InjectView(R.id.text_view_customer_willing_info_phone)
	private TextView textViewPhone; //客户电话
	@InjectView(R.id.textview_customer_willing_info_sms)
	private TextView textViewSms; //发短信按钮
	@InjectView(R.id.text_view_customer_willing_info_willing_level)
	private TextView textViewWillingLevel;//意向等级
	@InjectView(R.id.btn_customer_willing_info_invote_lose)
	private Button btnInvoteLose; //战败客户，点击变为有效客户
	@InjectView(R.id.linear_customer_willing_info_lose_date)
	private LinearLayout linearLosedate;//失效日期布局
	@InjectView(R.id.text_view_customer_willing_info_lose_date)
	private TextView textViewLoseDate;//失效日期
	
	
	
	
	@InjectView(R.id.text_view_customer_willing_info_car_type)
	private TextView textViewCarType; //车类型
	@InjectView(R.id.text_view_customer_willing_info_create_reason)
	private TextView textViewCreatingReason; //创建原因
	@InjectView(R.id.textview_customer_willing_info_transfer_contact)
	private TextView textViewTransferContact; //储存到通讯录
	@InjectView(R.id.text_view_customer_willing_list_info_closing_ration)
    public TextView textViewClosingRation; //成交率
    @InjectView(R.id.linear_customer_willing_info_create_reason)
    private LinearLayout linearCreateReason; //创建原因
    @InjectView(R.id.linear_customer_willing_closing_ration)
    private LinearLayout linearClosingRation; //成交率

    @InjectView(R.id.button_customer_info_new_screen_save)
    public Button buttonSave; //编辑按钮
	@InjectView(R.id.btn_history_add_arrive)
	private Button btnAddArrive; //添加到店按钮
	@InjectView(R.id.btn_history_add_note)
	private Button btnAddNote; //添加记录按钮
	private String customerPhone; //客户电话
	
	/**
	 * Confirmation dialog for copying the customer into the phone contacts. Its texts are set once
	 * in iniDelDialog, and its button handlers are attached on each tap of the transfer link.
	 */
	private MyDialog delDialog;
	
	
	/**
	 * Page order matters: index 0 is the history fragment and index 1 is the form fragment. The
	 * tab listeners and setTextTitleSelectedColor both assume this order.
	 */
	private List<Fragment> listViews;
	/**
	 * Page index from the previous selection, updated in onPageSelected.
	 */
	private int currIndex = 0;
	private int textViewW = 0;//textView 宽
	
	
	private TextView textViewInfo;//信息文本
	private TextView textViewHistory;//商谈文本
	// ViewPager:左右滑动控制
	ViewPager mViewPager;
	private LinearLayout linearLayoutInfo;
	/**
	 * grey marks the unselected tab label and blue marks the selected one.
	 */
	private int white,black,grey,blue;
	private Resources resources;
	/**
	 * Sale event id read from the intent again each time the arrival screen is opened.
	 */
	private String saleEventID;
	/**
	 * Sale event id read once in initViewPager and passed back in when the screen reopens itself.
	 */
	private String saleEventId;
	
	public  CustomerInfoWillingFragment customerFormFragment;
	
	public  CustomerInfoWillingHistoryFragment customerInfoHistoryFragment;
	@InjectView(R.id.bottom_line)
	private TextView mBottomLine;
	@InjectView(R.id.bottom_line2)
	private TextView mBottomLine2;
	
	/**
	 * Not assigned anywhere in this class.
	 */
	private Date scheduleDate;
	/**
	 * 编辑后返回并刷新界面
	 */
	private static final int flagReload = 100;
	/**
	 * 用于覆盖原有的Activity,如果不覆盖则退出
	 * (used to refresh current screen)
	 */
	private Handler handler = new Handler(){
		// Runs on the main thread, so syncCustomer's network callback can start the new activity
		// through it.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// This reopens the screen for the same customer and closes the current one, so every
			// view and both fragments are rebuilt from fresh local data.
			case flagReload:
				
				Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
				intent.putExtra("key_customer_id", customerId);
				intent.putExtra("key_customer_saleevent_id",saleEventId);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private Context context;
	private Customer customer;
	/**
	 * Lets other classes reach the form fragment held in the pager.
	 */
	public CustomerInfoWillingFragment getCustomerInfoFragment() {
		return customerFormFragment;
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.customer_info_willing_new_screen);
		// Reports an app start to the push SDK each time the screen is built.
		PushAgent.getInstance(this).onAppStart();
		//更改编辑按钮的可见性 客户信息界面
		this.buttonSave.setVisibility(View.VISIBLE);
		this.buttonSave.setText("编辑");
		context = this;
		registerTitleBack(this);
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		grey = getResources().getColor(R.color.me_fragment_money_text_color);
		blue = getResources().getColor(R.color.dashbord_item_day_blue);
		resources = getResources();
		// Published here so a later onActivityResult can refresh this instance's fragments.
		instance = this;
		// The tab labels must exist before initViewPager runs, because it colours them.
		initControl();//初始化控件
		InitTextView();//初始化信息和商谈文字
		initViewPager();
		imageViewAttention.setOnClickListener(this);
		textViewSms.setOnClickListener(this);
		textViewTransferContact.setOnClickListener(this);
		// The value read here is discarded.
		getIntent().getExtras().getString("key_customer_is_lose");
		//初始化储存到通讯录dialog
		iniDelDialog();
	}

	private void initControl() {
		linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_info_new_screen_info);
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// With only two pages, a limit of 2 keeps both fragments created while the user switches
		// tabs.
		mViewPager.setOffscreenPageLimit(2);

	}
	
	
	
	
	/**
	 * 初始化Viewpager页，并且设置初始化页面为商谈页
	 */
	private void initViewPager() {
		// getLongExtra returns 0 when the extra is absent, so 0 is the "no customer" marker
		// checked here and again in initData.
		customerId = getIntent().getLongExtra("key_customer_id", 0);
		saleEventId = getIntent().getStringExtra("key_customer_saleevent_id");
		
		// Only whether this extra is present matters. Any non-null value opens the pager on page
		// 1, the form fragment.
		currentViewPager = getIntent().getStringExtra("key_viewpager_id");
		customerFormFragment = new CustomerInfoWillingFragment();
		customerInfoHistoryFragment = new CustomerInfoWillingHistoryFragment();
		listViews = new ArrayList<Fragment>();
		listViews.add(customerInfoHistoryFragment);
		listViews.add(customerFormFragment);
		// Both fragments are created and added to the list before this check. With no id the
		// screen toasts and closes without setting an adapter.
		if(customerId == 0){
			UIUtil.toastLong("数据传输失败");
			CustomerInfoWillingScreen.this.finish();
			return;
		}else{
			setScreenTitle("客户信息");
			// Each fragment loads its own data from this id, so it must be set before the adapter
			// attaches them.
			customerFormFragment.setCustomerId(customerId);
			customerInfoHistoryFragment.setCustomerId(customerId);
			FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
			mViewPager.setAdapter(mFragmentAdapter);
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
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}
	
	@NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {	//选择标题颜色;
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			// The label width is read lazily on the first selection, because it is still 0 before
			// layout.
			if(textViewW==0)
				textViewW = textViewInfo.getWidth();	//获取标签宽度;
			// Shifts from the old page's offset to the new one. For example, with 120-pixel
			// labels, going from page 0 to page 1 runs from 0 to 120.
			Animation animation = new TranslateAnimation(textViewW*currIndex,
			textViewW*position, 0, 0);
			currIndex = position;
			//将此属性设置为true可以使动画结束后的状态保留
			animation.setFillAfter(true);
			animation.setDuration(300);
			setTextTitleSelectedColor(position);
			try {
				// Compares the logged-in user's id with the consultant of the customer held by the
				// history fragment. A mismatch only shows a warning and the selected page stays
				// shown. Any exception thrown by this lookup is printed and ignored.
				if(App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customerInfoHistoryFragment.getCustomer().getConsultantId())){
					UIUtil.toastLong("非本人客户,不显示商谈~");
					XLog.d("CustomerInfoNewScreen App.getUser().getId="+App.getLoginUser().getId()+",ConsultantId="+customerInfoHistoryFragment.getCustomer().getConsultantId());
					// The exit hook must also be called on this early return so each traced enter
					// has a matching exit.
					NBSEventTraceEngine.onPageSelectedExit();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			
			}
			NBSEventTraceEngine.onPageSelectedExit();
		} 
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	
	/**
	 * @param index
	 *  title标题被选中之后颜色的变化
	 */
	private void setTextTitleSelectedColor(int index) {
		// Index 0 is the history page, so the history label turns blue and the first underline is
		// shown. Any other index turns the info label blue and shows the second underline.
		if(index==0){
			textViewInfo.setTextColor(grey);
			textViewHistory.setTextColor(blue);
			mBottomLine.setVisibility(View.VISIBLE);
		     //显示底部线条  
		     mBottomLine2.setVisibility(View.INVISIBLE);  
		}else{
			textViewInfo.setTextColor(blue);
			textViewHistory.setTextColor(grey);
			mBottomLine.setVisibility(View.INVISIBLE);
		     //显示底部线条  
		     mBottomLine2.setVisibility(View.VISIBLE);  
		}
	}

	/**
	 * 初始化信息和商谈标签
	 */
	private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);
		textViewHistory.setTextColor(blue);
		// The info label opens page 1, the form fragment, and the history label opens page 0,
		// following the order of listViews.
		textViewInfo.setOnClickListener(new MyOnClickListener(1));
		textViewHistory.setOnClickListener(new MyOnClickListener(0));
	}

	/**
	 * 点击标签切换到对应页面
	 */
	
	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			mViewPager.setCurrentItem(index);
			NBSEventTraceEngine.onClickEventExit();
		}
	}
	/**
	 * 商谈 标签所关联的fragment 的适配器
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * After construction this holds the caller's list itself, so getCount and getItem follow
		 * that list.
		 */
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * Boxed Long, so the comparisons with 0 unbox it. It starts at 0 until initViewPager reads the
	 * intent.
	 */
	Long customerId = 0l;
	private int colorLeft = R.drawable.customer_info_bg_left;
	private int colorRight = R.drawable.customer_history_bg_right;
	private int colorLeftNull = R.drawable.customer_info_bg_null_left;
	private int colorRightNull = R.drawable.customer_history_bg_null_right;
	Long saleleadId = null;
	/**
	 * Set from the "key_viewpager_id" extra in initViewPager.
	 */
	String currentViewPager = null; //判断从哪里点击过来的
	@Override
	protected void initData() {
		// Checks customerId again, since initViewPager may already have called finish. finish is
		// wrapped so a failure there still reaches the return.
		if(customerId == 0){
			UIUtil.toastLong("参数传递失败");
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}else{
			// Reads the current local copy each time. onActivityResult relies on this to show
			// edits made on other screens.
			customer = CustomerService.getInstance().load(customerId);
			showCustomerInfo(); //展示客户信息
		}
	}
	
	/**
	 *  展示客户信息
	 */
	private void showCustomerInfo() {
		// Does nothing when no customer was found locally, leaving the layout's default texts.
		if(customer!= null){	
			customerPhone = customer.getPhone();
			textViewName.setText(customer.getName() == null ? "" : customer.getName());//姓名
			textViewPhone.setText(customer.getPhone() == null ? "" : customer.getPhone());//电话
			//根据不同状态显示不同效果
			if("战败客户".equals(customer.getStatus())){
				textViewWillingLevel.setText("战败");
				btnInvoteLose.setVisibility(View.VISIBLE);
				if(customer.getStatusOn() !=null){
					textViewLoseDate.setText(Constants.SDF_YMD.format(customer.getStatusOn()));
				}else{
					textViewLoseDate.setText("");
				}
				linearClosingRation.setVisibility(View.GONE);
				linearCreateReason.setVisibility(View.GONE);
				linearLosedate.setVisibility(View.VISIBLE);
			}else{
				btnInvoteLose.setVisibility(View.GONE);
				textViewTransferContact.setVisibility(View.VISIBLE);
				linearClosingRation.setVisibility(View.VISIBLE);
				linearCreateReason.setVisibility(View.VISIBLE);
				linearLosedate.setVisibility(View.GONE);
				// A null or empty level shows "-" instead. Both cases are passed through
				// StringUtil.stringFill2 with width 7 and a tab fill.
				if(null != customer.getWillingLevel() && !"".equals(customer.getWillingLevel())){
					textViewWillingLevel.setText(StringUtil.stringFill2(customer.getWillingLevel(), 7, "\t", false));//意向等级
				}else{
					textViewWillingLevel.setText(StringUtil.stringFill2("-", 7, "\t", false));//意向等级
				}
					
			}
			if(StringUtil.isNotEmpty(customer.getSerial())){
				textViewCarType.setText(customer.getSerial()); //车名
			}else{
				textViewCarType.setText(""); //车名
			}
			textViewCreatingReason.setText(customer.getMergeSource() == null ? "" : customer.getMergeSource()); //创建原因
			// The ratio is scaled to a percentage, cut to zero decimals by
			// DoubleUtil.getDecimalDown and cast to int. For example, 0.5 becomes 50 and shows as
			// "50%". A null ratio shows an empty string.
			textViewClosingRation.setText(customer.getClosingRatio() == null ? "" :
					(int)DoubleUtil.getDecimalDown(customer.getClosingRatio() * 100, 0) + "%"); //成交率 

			//是否是战败客户
			if("战败客户".equals(customer.getStatus())){
				imageViewAttention.setVisibility(View.GONE);
			}else{
				imageViewAttention.setVisibility(View.VISIBLE);
				//关注或取消关注
				if(customer.getAttention() != null && customer.getAttention()){
					imageViewAttention.setImageResource(R.drawable.attention_yes);
				}else{
					imageViewAttention.setImageResource(R.drawable.attention_no);
				}
			}
		
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.image_button_customer_info_new_screen_cancel:
			HideSoftInputUtil.toggleInput(CustomerInfoWillingScreen.this);
			finish();
			break;
		// Opens the edit form for a result. A result other than cancelled comes back through
		// onActivityResult and reloads the screen.
		case R.id.button_customer_info_new_screen_save:
			// Only the consultant who owns the customer may edit. App.getLoginUser().getId() must be
			// non-null.
			if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intentUpdate = new Intent(App.getApp(), CustomerInfoFormCreateWillingScreen.class);
			intentUpdate.putExtra("key_customer_id", customerId);
			startActivityForResult(intentUpdate, 0);
			break;
		case R.id.btn_history_add_arrive: //点击到店弹出对话框选择
			addArrivTaskRecord();
			break;
		case R.id.btn_history_add_note:
			//添加备注
			Intent intentRemark = new Intent(App.getApp(),
					HistoryFormScreen.class);
			intentRemark.putExtra("key_customer_id", customerId);
			intentRemark.putExtra("key_reason", "value_reason_manual_remark");
			intentRemark.putExtra("key_history_is_note", true);
			startActivityForResult(intentRemark, 0);
			break;
		case R.id.image_view_customer_willing_info_attention: //关注或取消关注操作
			// The server call is made only for a customer that has both a remote id and a sale
			// event id. Otherwise the tap does nothing.
			if(!StringUtil.isEmpty(customer.getRemoteId()) && !StringUtil.isEmpty(customer.getSaleEventId())){
				CustomerRemoteService.getInstance().attention(customer, new AsyncCallBack<Response<String>>() {
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						UIUtil.dismissLoadingDialog();
						// The response data is parsed as a JSON object, and its integer "status"
						// decides the outcome: 0 means success.
						int status = new JsonParser().parse(response.getData()).getAsJsonObject().get("status").getAsInt();
						if(0 == status){
							// Flips the local flag and icon to the opposite of their current
							// state, then saves the customer locally so the list screens see the
							// change.
							if(customer.getAttention() != null && customer.getAttention()){
								imageViewAttention.setImageResource(R.drawable.attention_no);
								customer.setAttention(false);
								UIUtil.toastCenter("取消关注成功");
							}else{
								imageViewAttention.setImageResource(R.drawable.attention_yes);
								customer.setAttention(true);
								UIUtil.toastCenter("关注成功");
							}
							//更新客户是否关注字段
							CustomerService.getInstance().save(customer);
						}else{		
							// On a non-zero status the message is chosen from the unchanged local
							// flag, so it names the action that was attempted.
							UIUtil.toastCenter(customer.getAttention() != null && customer.getAttention()? "取消关注失败" : "关注失败");
						}
					};
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					};
				});
			}
			break;
		case R.id.textview_customer_willing_info_sms: //发送短信
			Intent i = new Intent(App.getApp(), SMSSendScreen.class);//界面跳转发送短信
			String name = customer.getName();
			String phone = customer.getPhone();
			// Extras are added only when set, so the SMS screen receives no key for a missing name
			// or phone.
			if (name != null)
				i.putExtra("key_customer_name", name);
			if (phone != null)
				i.putExtra("key_customer_phone", phone);
			startActivityForResult(i, 0);
				break;
			case R.id.textview_customer_willing_info_transfer_contact://储存到手机通讯录
				// The helper is final so the dialog's button handler below can use it.
				final ManagerContactUtil managerContact = new ManagerContactUtil();
				delDialog.setLeftOnclick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						delDialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				delDialog.setRightOnclick(new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// The contact name is the customer name joined to the model stat by "-". A
						// null part turns into the text "null".
						String name = customer.getName()+"-"+customer.getModelStat();
						String phone = customer.getPhone();
						try {
							// Going by the toast messages, a false result means the phone number
							// is already in the contacts, so nothing is inserted. Any exception is
							// reported as a permission problem.
							if(!managerContact.getContactPeople(App.getApp(), phone)){
								UIUtil.toastLong("本地通讯录已包含该客户信息");
							}else{
								managerContact.InsertContact(App.getApp(), name , phone);
								UIUtil.toastLong("添加成功！");
							}
						} catch (Exception e) {
							UIUtil.toastLong("添加失败，请检查权限设置");
							e.printStackTrace();
						}
						delDialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				delDialog.show();
				break;
			case R.id.btn_customer_willing_info_invote_lose:
				//选择意向等级，调用更新接口
				if(willingLevelNames.length == 0){
					initBase();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				showWillingLevelDialog();
				break;
			default:
				break;
			}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * 意向等级选择对话框
	 */
	private String[] willingLevelNames = new String[0];
	private void showWillingLevelDialog() {
		// save returns true only after the local saves are done and the upload has started. It
		// returns false when there is no network, no choice was made, or the customer cannot be
		// loaded.
		new WillingLevelDialog(context, willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {

			@Override
			public boolean save(String data) {
				boolean value = false;
				if(NetUtil.goodNet()){
					if(data != null && !"".equals(data)){
						historyLoseChangeWillingLevel = new History();
						if(customerId == 0){
							UIUtil.toastLong("数据获取失败");
							finish();
							return false;
						}else{
							Customer currentCustomer = CustomerService.getInstance().load(customerId);
							if(currentCustomer == null){
								UIUtil.toastLong("数据获取失败");
								finish();
								return false;
							}else{
								// Takes the text before the four-space separator as the level, so
								// "A    - - - -" stores "A". The customer is marked unsynced and
								// effective, and it is saved locally before any upload so the
								// change survives a failed request.
								currentCustomer.setWillingLevel(data.substring(0,data.indexOf("    ")));
								currentCustomer.setIsSync(false);
								currentCustomer.setStatus("有效客户"); //用户由战败改为有效用户
								CustomerService.getInstance().save(currentCustomer);
								historyLoseChangeWillingLevel.setWillingLevel(data.substring(0, data.indexOf("    ")));
								historyLoseChangeWillingLevel.setCustomer(currentCustomer);
								historyLoseChangeWillingLevel.setReason("备注");
								// The history carries the customer's remote id, so the server can
								// attach the note to the customer.
								historyLoseChangeWillingLevel.setRemoteCustomerId(currentCustomer.getRemoteId());
								historyLoseChangeWillingLevel.setUser(App.getLoginUser());
								historyLoseChangeWillingLevel.setUserPhone(App.getLoginUser().getPhone());
								historyLoseChangeWillingLevel.setContactOn(new Date());
								historyLoseChangeWillingLevel.setCustomerPhone(currentCustomer.getPhone());
								historyLoseChangeWillingLevel.setIsSync(false);
								HistoryService.getInstance().save(historyLoseChangeWillingLevel);
								//********将备注数据同步到联网*******//
								updateNoteHistory();
								value = true;
							}
						}
					}else{
						UIUtil.toastLong("请选择意向等级");
					}
				}else{
					UIUtil.toastCenter("请联网后操作");
				}
				
				return value;
			}
		});
	}
	/**
	 * @Description:添加到店
	 */
	private void addArrivTaskRecord() {
		saleEventID = getIntent().getStringExtra("key_customer_saleevent_id");
		// A customer with no remote id has not reached the server yet, so the arrival flow is
		// refused.
		if(customer!= null && StringUtil.isEmpty(customer.getRemoteId())){
			UIUtil.toastCenter("客户信息尚未同步，添加到店操作需在联网条件下进行");
		}else if(customerPhone != null && customerPhone.length() >= 6 && customerPhone.length() <= 12){
			Intent intentAddArriveTaskScreen = new Intent(App.getApp(), AddArriveTaskScreen.class);
			intentAddArriveTaskScreen.putExtra("key_customer_id", customerId);
			// Reloads the customer so the arrival count sent along is the latest stored value.
			customer = CustomerService.getInstance().load(customerId);
			if(customer.getArriveCount()!=null)
				intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag",customer.getArriveCount()+"");
			// Replaces the id extra put earlier with the loaded customer's id when that id is
			// present and non-zero.
			if(customer != null && customer.getId() != null && customer.getId() != 0){
				intentAddArriveTaskScreen.putExtra("key_customer_id", customer.getId());
			}
			intentAddArriveTaskScreen.putExtra("key_customer_saleevent_id",saleEventID);
			intentAddArriveTaskScreen.putExtra("key_customer_phone", customerPhone);
			intentAddArriveTaskScreen.putExtra("key_reason", "value_reason_manual_arrive");//跳转值
			intentAddArriveTaskScreen.putExtra("key_from_history_flag", "fromHistoryFlag");//判断从历史记录过来的标识
			// A booking status, an empty buy type and an unsynced customer together mark an
			// offline booking. When a latest history exists, its deal car type is passed so the
			// arrival screen can continue that booking.
			if(customer != null && customer.getStatus() != null && StringUtil.isEmpty(customer.getBuyType()) && ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus())) && (customer.getIsSync() == null || !customer.getIsSync())){
				History historyTmp = HistoryService.getInstance().getLastestHistoryInfoByCustomerId(customer.getId());
				if(historyTmp != null){ //当订车记录存在，且订车客户未同步的时候为线下订车
					intentAddArriveTaskScreen.putExtra("key_history_booking_offline", "booking_offline");
					intentAddArriveTaskScreen.putExtra("key_history_booking_offline_booking_cartype", historyTmp.getDealCarType());
				}
			}
			startActivityForResult(intentAddArriveTaskScreen, 0);
		}else{
			UIUtil.toastCenter("手机号码不符合规范，请修改后再进行到店操作");
		}
	}
	/**
	 * 初始化对话框
	 */
	private void iniDelDialog(){
		
		// Only fixes the dialog's texts here. The button behaviour is set when the transfer link
		// is tapped.
		delDialog = new MyDialog(context);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();
		
		titile.setText("提示");
		content.setText("确认转存到手机吗？");
		left.setText("取消");
		right.setText("确定");	
	}
	
	
	
	
	/***
	 * 页面返回刷新
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except RESULT_CANCELED counts as a change. The header is reloaded from the
		// local store, and both fragments are reloaded through the static instance.
		if(resultCode != Activity.RESULT_CANCELED){ 
			initData(); //更新客户信息数据
			if(instance != null){
				XLog.d("~*****************~~~CustomerInfoHistoryFragment onActivityResult CustomerInfoNewScreen.instance != null");
				if(instance.customerInfoHistoryFragment != null){
					instance.customerInfoHistoryFragment.initAllData();
				}
				if(instance.customerFormFragment != null){
					instance.customerFormFragment.initAllData();
				}
			}
		}
	}
	/**
	 * 初始化意向等级列表
	 */
	private void initBase() {
		// Fetches the levels from the server. On failure it falls back to the levels stored
		// locally, and either path fills willingLevelNames only when the list is non-empty.
		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				//解析全局Base数据
				Gson gson = Constants.GSON_SDF;
				Type type = new TypeToken<List<WillingLevelDTO>>() {}.getType();
				List<WillingLevelDTO> list = (List<WillingLevelDTO>) NBSGsonInstrumentation.fromJson(gson,
						response.getData(), type);
				if(list!=null && list.size()>0){
					//名称
					List<String> willingLevelNameList = new ArrayList<String>();
					int index;
					//循环遍历
					for (WillingLevelDTO value : list) {
						//处理gapday times 的小数点问题
						if(StringUtil.isNotEmpty(value.getGapDay())){
							// Trims a decimal part from gapDay, so "3.0" becomes "3". times is
							// trimmed the same way, or set to "" when empty, but only when gapDay
							// is non-empty. Otherwise both are saved as received.
							index = value.getGapDay().lastIndexOf(".");
							if(index!=-1){
								value.setGapDay(value.getGapDay().substring(0, index));
							}
							if(StringUtil.isNotEmpty(value.getTimes())){
								index = value.getTimes().lastIndexOf(".");
								if(index!=-1){
									value.setTimes(value.getTimes().substring(0, index));
								}
							}else{
								value.setTimes("");
							}
						}
						// Each fetched level is stored locally, so the failure path below has data
						// to fall back on.
						WillingLevelService.getInstance().save(value.toWillingLevel());
						//加话术
						if(StringUtil.isNotEmpty(value.getRepresent())){
							willingLevelNameList.add(value.getName()+"    "+value.getRepresent());
						}else{
							willingLevelNameList.add(value.getName()+"    "+"- - - -");
						}
					}
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				//无网络获取本地str
				List<WillingLevel> list =  WillingLevelService.getInstance().loadAll();
				if(list!=null && list.size()>0){
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevel value : list) {
						//加话术
						if(StringUtil.isNotEmpty(value.getRepresent())){
							willingLevelNameList.add(value.getName()+"    "+value.getRepresent());
						}else if( ( "O".equals(value.getName()) || "F".equals(value.getName()) || "O(订车)".equals(value.getName()) )&& !StringUtil.isEmpty(value.getName())){
							// 这些等级不加入列表
						}else if(StringUtil.isNotEmpty(value.getDay())){
							StringBuilder levelMsgSb = new StringBuilder("");
							if(value.getFirstRetouch() != null){
								// A null first-retouch flag is described the same way as false.
								String firstRetouchStr = value.getFirstRetouch() ? "推送任务" : "不推送任务";
								levelMsgSb.append(value.getName()+"    "+"每"+value.getGapDay()+"天推送一次，"+"共"+value.getTimes()+"次。"
										+"建卡当天"+firstRetouchStr);
							}else{
								levelMsgSb.append(value.getName()+"    "+"每"+value.getGapDay()+"天推送一次，"+"共"+value.getTimes()+"次。"
										+"建卡当天"+"不推送任务");
							}
							
							willingLevelNameList.add(levelMsgSb.toString());
						}else if(value.getFirstRetouch() != null){
							if(value.getFirstRetouch()){
								willingLevelNameList.add(value.getName()+"    "+"建卡当天推送任务");
							}else{
								willingLevelNameList.add(value.getName()+"    "+"——");
							}
						}
					}
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}
		});
	}
	
	/**
	 * The history being uploaded, shared by the save listener, updateNoteHistory and syncCustomer.
	 * A newer save replaces it, and the callbacks read whichever record is current when they run.
	 */
	History historyLoseChangeWillingLevel;
	/**
	 * 将有效信息备注信息保存  
	 */
	public void updateNoteHistory() {
		
		//同步成功后 保存History状态  同步状态为true
		HistoryRemoteService.getInstance().add(historyLoseChangeWillingLevel,new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// Marks the history synced, stores the server id returned in the data, and keeps
				// the response message as the task message unless it equals the one text excluded
				// here. The customer is uploaded only after the history succeeds.
				historyLoseChangeWillingLevel.setIsSync(true);
				historyLoseChangeWillingLevel.setRemoteId(response.getData());
				if(!"没有完成任务，木有辛苦钱儿".equals(response.getMessage()))
					historyLoseChangeWillingLevel.setTaskMessage(response.getMessage());
				if(StringUtil.isNotEmpty(response.getMessage()))
				UIUtil.toastLong(response.getMessage());
				HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				syncCustomer();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
				// A failure whose message is the specific text tested here still marks the history
				// synced and saves it. Any other failure leaves it unsynced for a later retry.
				if(StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")){
					historyLoseChangeWillingLevel.setIsSync(true);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				}else{
					historyLoseChangeWillingLevel.setIsSync(false);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				}
				
			}
		});
	}
	/**
	 * 同步Customer信息
	 */
	public void syncCustomer() {
		// Uploads the customer attached to the current history record, with null as the second
		// argument.
		if(historyLoseChangeWillingLevel.getCustomer()!=null){
			CustomerRemoteService.getInstance().update(historyLoseChangeWillingLevel.getCustomer(),null, new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					// Reloads the customer by local id before marking it synced, so the save
					// writes the current stored row.
					Customer customer = CustomerService.getInstance().load(
							historyLoseChangeWillingLevel.getCustomer().getId());
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);
					if(StringUtil.isNotEmpty(historyLoseChangeWillingLevel.getCustomer().getWillingLevel()))
					UIUtil.toastCenter("该客户成功激活为您的"+historyLoseChangeWillingLevel.getCustomer().getWillingLevel()+"级意向客户");
					// Reopens the screen through the handler so both fragments show the
					// reactivated customer.
					Message msg = new Message();
					msg.what = flagReload;
					handler.sendMessage(msg);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Only error number 103000 is handled here: it shows a toast and closes the
					// screen. Other errors leave the customer unsynced without a message.
					if(errorNo == 103000){
						UIUtil.toastLong("号码已存在");
						CustomerInfoWillingScreen.this.finish();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		// The post-create, post-resume, start and stop hooks notify the tracing engine before
		// delegating to the base class.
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
