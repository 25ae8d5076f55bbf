package cn.obrotec.sa.ui;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 入店-添加到店任务界面
 * 
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, TraceFieldInterface {
	
	public static CustomerInfoFormCreateWillingAddArriveTaskScreen instance = null;
	
	private TextView textViewHistoryQuantity;//看过历史数
	private TextView textViewLastHistory;//“最后回访”字样
	private EditText editTextContent;//商谈内容Edittext
	private RelativeLayout willingBookingCar_layout;//意向选择预约用车
	private RelativeLayout willingDealingCar_layout;//意向选择成交用车
	private RelativeLayout willingLosing_layout;//意向选择流失原因
	private RelativeLayout orderingBookingCar_layout;//预约选择预约用车
	private RelativeLayout orderingDealingCar_layout;//预约选择成交用车
	private RelativeLayout orderingLosing_layout;//预约选择流失原因
	private TextView textViewConversion;//变为
	private TextView dealingNextRetouch_txt;//成交下次回访任务
	private TextView dealingNextArrive_txt;//成交下次到店任务
	private TextView losingNextRetouch_txt;//流失下次回访任务
	private TextView losingNextArrive_txt;//流失下次到店任务
	private TextView textViewRetouchTaskDate;//下次回访任务date
	private TextView textViewArriveTaskDate;//下次到店任务date
	private TextView textViewBookingCar;//预约到店用车名称
	private TextView orderingNextRetouch_txt;//预约下次回访任务
	private TextView orderingNextArrive_txt;//预约下次到店任务
	private TextView orderingBookingCar_txt;//预约用车预约到店用车名称
	private AutoAjustSizeTextView orderingDealingCarVIN_txt;//预约成交用车vin码
	private TextView orderingDealingCar_txt;//预约用车成交用车名称
	private AutoAjustSizeTextView textViewDealCarVin;//成交用车vin码
	private TextView textViewDealCarSerial;//成交用车名称
	private AutoAjustSizeTextView textViewLoseReason;//流失原因
	private TextView textViewLoseReasonBg;//流失原因背景
	private TextView orderingLosingCar_txt;//预约用车流失原因背景
	private GridView gridViewStage;//商谈阶段
	private NoScrollGridView gridViewImg;//商谈图片
	private RadioGroup radioGroupPhase;//意向级别
	private RadioButton radioButtonZero;
	private RadioButton radioButtonOne;
	private RadioButton radioButtonTwo;
	private RadioButton radioButtonThree;
	private RadioButton radioButtonFour;
	private RadioButton radioButtonFive;
	private RadioButton radioButtonSix;
	private Button buttonSave;//保存
	private Context context;
	Long historyId;//传递historyId
	private History history;//历史对象
	
	private LinearLayout mWillingLayout;//意向布局
	private LinearLayout mOrderingLayout;//预约布局
	private LinearLayout mDealingLayout;//成交布局
	private LinearLayout mLosingLayout;//流失布局
	private EditText mPhone_edit;//手机号码
	private ImageButton mCustomerSearch_btn;//手机检索
	private EditText mName_edit;//姓名
	private TextView mWillingLevel_txt;//意向级别
	private TextView mWillingCarType_txt;//意向车型
	private TextView mCreateReason_txt;//创建原因
	private TextView mArriveTime_txt;//到店时间
	private TextView mLeaveTime_txt;//离店时间
	private TextView mLine;//分割线
	private String mPhone;//手机号码
	private String mName;//姓名
	private String mCreateReason;//创建原因
	private String mWillingLevel;//意向级别
	private String mWillingCarType;//意向车型
	private String reason;//交互原因
	private String saleEventId;
	private String buttonFromFlag;//区分从哪个按钮进入的标志
	
	private Date todayZero;//今天日期的起始0:0:0
	private Date sixMonthLatterZero;//六个月后日期的起始0:0:0
	private LinearLayout mCustomerInfoLinear;//customerinfoform信息的linearlayout
	private LinearLayout mCustomerInfoLinearArriveTime;//到店时间
	private LinearLayout mCustomerInfoLinearAwayTime;//离店时间
	private TextView mTitle_txt;//顶上的textveiw的标题
	private EditText mArriveType_edit;//到店类型
	private boolean mIsSearch;
	private String mIsFromOther;
	
	@Override
	protected void initView() {
		super.initView();
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.add_arrive_task_screen);
		PushAgent.getInstance(this).onAppStart();
		// This public static field is overwritten on every initView, so it always points to the
		// most recently created screen.
		instance = this;
		buttonSave = (Button)findViewById(R.id.button_add_arrive_screen_save);
		textViewHistoryQuantity = (TextView)findViewById(R.id.text_view_history_form_screen_history_quantity);
		textViewLastHistory = (TextView)findViewById(R.id.text_view_history_form_screen_last_history);
		editTextContent = (EditText)findViewById(R.id.edit_text_history_form_screen_content);
		willingBookingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_booking_car);
		willingDealingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_deal);
		willingLosing_layout = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_lose_reason);
		textViewRetouchTaskDate = (TextView)findViewById(R.id.text_view_history_form_screen_retouch_task_date);
		textViewArriveTaskDate = (TextView)findViewById(R.id.text_view_history_form_screen_arrive_task_date);
		textViewBookingCar = (TextView)findViewById(R.id.text_view_history_form_screen_booking_car);
		textViewDealCarVin = (AutoAjustSizeTextView)findViewById(R.id.text_view_history_form_screen_deal_car_vin);
		textViewDealCarSerial = (TextView)findViewById(R.id.text_view_history_form_screen_deal_car_serial);
		textViewLoseReason = (AutoAjustSizeTextView)findViewById(R.id.text_view_history_form_screen_lose_reason);
		textViewLoseReasonBg = (TextView)findViewById(R.id.text_view_history_form_screen_lose_reason_bg);
		gridViewStage = (GridView)findViewById(R.id.grid_view_history_stages_check_box_list);
		gridViewImg = (NoScrollGridView)findViewById(R.id.grid_View_history_form_screen_img);
		radioGroupPhase = (RadioGroup)findViewById(R.id.radio_group_history_form_screen_container);
		radioButtonZero = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioZero);
		radioButtonOne = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioOne);
		radioButtonTwo = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioTwo);
		radioButtonThree = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioThree);
		radioButtonFour = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioFour);
		radioButtonFive = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioFive);
		radioButtonSix = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioSix);
		radioGroupPhase.setOnCheckedChangeListener(this);
		
		//预约布局
		orderingBookingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_booking_car);
		orderingDealingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_deal);
		orderingLosing_layout = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason);
		orderingNextRetouch_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_retouch_task_date);
		orderingNextArrive_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_arrive_task_date);
		orderingBookingCar_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_booking_car);
		orderingDealingCar_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_deal_car_serial);
		orderingLosingCar_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason_bg);
		orderingDealingCarVIN_txt = (AutoAjustSizeTextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_deal_car_vin);
		textViewConversion = (TextView)findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_conversion);
		dealingNextRetouch_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_retouch_task_date);
		dealingNextArrive_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_arrive_task_date);
		losingNextRetouch_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_lose_form_screen_retouch_task_date);
		losingNextArrive_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_lose_form_screen_arrive_task_date);
		
		//初始化布局
		mWillingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_willing_select_layout);
		mOrderingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_ordering_select_layout);	
		mDealingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_dealing_select_layout);	
		mLosingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_losing_select_layout);	
		mPhone_edit = (EditText)findViewById(R.id.edit_text_add_arrive_task_screen_phone);
		mCustomerSearch_btn = (ImageButton)findViewById(R.id.add_arrive_task_screen_customer_search_btn);
		
		//手机号码变化事件
		mPhone_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are stripped and written back with setText. That call fires this watcher
				// again, now with no spaces, so the length check and search run only on the
				// cleaned number.
				if (!TextUtils.isEmpty(s) && s.toString().indexOf(" ")!=-1) {
					mPhone = s.toString().replaceAll(" ", "");
					mPhone_edit.setText(mPhone);
					mPhone_edit.setSelection(mPhone.length());
				}else{
					// Only 6 to 12 characters count as a usable number. Any other length, or empty
					// input, clears every field filled in from the last customer lookup.
					if(!TextUtils.isEmpty(s)&&s.length()>=6&&s.length()<=12){
						mPhone = s.toString();
						// Even with a valid length, the lookup runs only while mIsSearch is true.
						if(mIsSearch){
							searchCustomerInfoByPhone();
						}
					}else{
						// This resets the name, level, reason, car type and time fields, so no
						// data from a previous customer stays on screen.
						mName_edit.setText("");
						mName = "";
						mWillingLevel_txt.setText("");
						mCreateReason_txt.setText("");
						mCreateReason = "";
						mWillingLevel = "";
						mWillingCarType_txt.setText("");
						mWillingCarType = "";
						mArriveTime_txt.setText("");
						mLeaveTime_txt.setText("");
					}
				}
			}
		});
		
		mName_edit = (EditText)findViewById(R.id.edit_text_add_arrive_task_screen_name);
		//姓名变化事件
		mName_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An emptied name field leaves mName at its last value. Only the phone watcher's
				// reset branch sets it back to "".
				if (!TextUtils.isEmpty(s)) {
					mName = s.toString();
				}
			}
		});
		
		mWillingLevel_txt = (TextView)findViewById(R.id.text_add_arrive_task_screen_willing_level);
		mWillingCarType_txt = (TextView)findViewById(R.id.text_add_arrive_task_screen_willing_type);
		mCreateReason_txt = (TextView)findViewById(R.id.text_add_arrive_task_screen_create_reason);
		mArriveTime_txt = (TextView)findViewById(R.id.text_view_add_arrive_screen_arrive_time);
		mLeaveTime_txt = (TextView)findViewById(R.id.text_view_add_arrive_screen_away_time);
		
		//分隔线
		mLine = (TextView)findViewById(R.id.line_add_arrive_task_screen);
		
		//沟通内容最多500个字符
		editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(501)});
		//商谈内容变化事件
		editTextContent.addTextChangedListener(new TextWatcher(){
            private CharSequence temp;
            private int selectionStart ;  
            private int selectionEnd ;  
         
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
         
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                temp = s;  
            }  
         
            @Override  
            public void afterTextChanged(Editable s) {  
            	// The content background is reset on every edit, which clears any earlier
            	// highlight.
            	editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);
            	selectionStart = editTextContent.getSelectionStart();  
                selectionEnd = editTextContent.getSelectionEnd();  
                //超过500字时删掉最后输入的字符
                if (temp.length() > 500) {  
                    // Removes the character just before the cursor, which is the one just typed,
                    // so the text goes back to 500 characters.
                    s.delete(selectionStart-1, selectionEnd);  
                    int tempSelection = selectionEnd;  
                    editTextContent.setText(s);  
                    editTextContent.setSelection(tempSelection);
                    UIUtil.toastCenter("商谈内容最多只能输入500个字");  
                }  
            }  
        });  
		// The save button starts greyed out and cannot be clicked.
		setGrayAndCantClick();//确认按钮置灰
		
		//增加到店时间/离店时间布局
		mCustomerInfoLinear = (LinearLayout)findViewById(R.id.linear_add_arrive_task_screen);
		mCustomerInfoLinearArriveTime = (LinearLayout)findViewById(R.id.linear_add_arrive_screen_arrive_time);
		mCustomerInfoLinearAwayTime = (LinearLayout)findViewById(R.id.linear_add_arrive_screen_away_time);
		
		mTitle_txt = (TextView)findViewById(R.id.text_view_add_arrive_task_screen);
		mArriveType_edit = (EditText)findViewById(R.id.edit_text_add_arrive_task_screen_arrive_type);
	}

	@Override
	protected void initData() {
		super.initData();
		XLog.d("CustomerInfoFormCreateWillingAddArriveTaskScreen initData");
		context = this;
		
		//得到当前日期的起始0:0:0时间
	    Calendar c = Calendar.getInstance();
	    // These four fields are cleared so todayZero is local midnight, not the current time of
	    // day.
	    c.set(Calendar.HOUR_OF_DAY, 0);
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);
	    todayZero = c.getTime();
	    //六个月后日期的起始（当前日期的起始+181天）
	    c.add(Calendar.DAY_OF_YEAR, 180+1);
	    sixMonthLatterZero = c.getTime();
		
	    buttonFromFlag = getIntent().getStringExtra("buttonFromFlag");
	    // When the screen is opened from the 增换购 button, the phone number is fixed and cannot be
	    // edited.
	    if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")){
	    	mPhone_edit.setEnabled(false);
	    }

	    //根据传递的reason选择是哪种交互原因
		reason = getIntent().getStringExtra("key_reason");
		// With no reason passed, the screen treats the entry as a store visit.
		if(reason == null){
			reason = "到店";
		}
		
		initBase();
		// getLongExtra returns 0 when the extra is absent. 0 therefore means create a new record,
		// and any other value means load an existing one.
		historyId = getIntent().getLongExtra("key_id", 0L);
		//传递了id值时加载已有记录，否则为新增
		if(historyId != 0){
			//判断history是否存在
			history = HistoryService.getInstance().load(historyId);
			// The id may point to a record that no longer exists locally. The screen closes
			// instead of editing a null history.
			if(history == null){
				UIUtil.toastLong("数据获取失败");
				finish();
				return;
			}
			//接着判断历史记录的remote_id是否为空
			if(history.getRemoteId()!=null && !"".equals(history.getRemoteId())){
				uploadVoiceRecord();
			}
		}else{
			//新增
			history = new History(); 
			//根据传递的callDateOn判断是否是呼出自动保存
			Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0L);
			Integer duration = getIntent().getIntExtra("key_duration", 0);
			//如果不是0，那么是呼出自动保存
			if(calldateOn != 0 && duration != 0){
				Calendar cc = Calendar.getInstance();  
				cc.setTimeInMillis(calldateOn);
				history.setCallOn(cc.getTime());
				history.setCallDuration(duration);
				// reason was defaulted to "到店" above, so it is never null here and equals cannot
				// throw. Only the two marker values map to 去电 and 来电; anything else becomes 到店.
				if (reason.equals("value_reason_out")) {
					history.setReason("去电");
				}else if (reason.equals("value_reason_in")) {
					history.setReason("来电");
				}else{
					history.setReason("到店");
				}
				String retouchTaskId =getIntent().getStringExtra("key_retouch_task_id");
				// A call record must be tied to a follow-up task. A null or empty id closes the
				// screen before anything is saved.
				if (retouchTaskId == null||"".equals(retouchTaskId)) {
					UIUtil.toastLong("回访任务id传递失败");
					finish();
					return;
				}else{
					//接着判断该retouchtask是否存在回访任务中
					RetouchTask retouchTask = RetouchTaskService.getInstance().load(retouchTaskId);
					if(retouchTask == null){
						UIUtil.toastLong("回访任务id传递失败");
						finish();
					}
					history.setRetouchTaskId(retouchTaskId);
				}
                // Call records saved this way are flagged as manual.
                history.setIsManual(true);
			}else if("来电".equals(reason)){
				//创建原因来电
				history.setReason(reason);
			}else if("去电".equals(reason)){
				//创建原因去电
				history.setReason(reason);
			}else if("备注".equals(reason)){
				//创建原因备注
				history.setReason(reason);
			}else if("未接".equals(reason)){
				//创建原因未接
				history.setReason(reason);
			}else{
				//创建原因到店
				history.setReason("到店");
			}
		}
		saleEventId = getIntent().getStringExtra("key_customer_saleevent_id");
		//设置到店类型
		String sArriveCount = getIntent().getStringExtra("key_from_arrive_count_flag");
		// "0" gives first visit, "1" gives second visit, and any other non-null value gives
		// repeated visits. When the extra is absent, the field is left untouched.
		if(sArriveCount!=null){
			if("0".equals(sArriveCount)){
				mArriveType_edit.setText("初次到店");
			}else if("1".equals(sArriveCount)){
				mArriveType_edit.setText("二次到店");
			}else{
				mArriveType_edit.setText("多次到店");
			}
		}
		
		//如果传递了手机号码，改变手机号码与姓名
		mPhone = getIntent().getStringExtra("key_customer_phone");
		mIsFromOther = getIntent().getStringExtra("key_from_history_flag");
		// This uses the same 6 to 12 length rule as the phone watcher. setText also fires that
		// watcher, but the search on the next line runs whether or not mIsSearch is set.
		if(!TextUtils.isEmpty(mPhone) && mPhone.length()>=6 && mPhone.length()<=12){
			mPhone_edit.setText(mPhone);
			searchCustomerInfoByPhone();
		}
		setImage();//设置图片
		
	}
	
}
