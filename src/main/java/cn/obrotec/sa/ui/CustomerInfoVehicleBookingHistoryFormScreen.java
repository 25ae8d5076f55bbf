/*
 * Records one sales conversation ("history") for a customer and pushes it to the server. initData
 * reads the intent extras, loads or builds the History, then calls initBase (stage sub-labels),
 * setInfo (header, willing levels, reason icons) and setImage. The user picks a stage radio, up to
 * five sub-labels kept in choosedItemSet, up to IMAGE_NUM photos in imgUrls, next call and visit
 * dates and a lose reason, all written onto the shared history object. Save stores images and the
 * history locally, then chains customer sync or update, syncHistory,
 * syncCustomer(CUSTOMER_SYNC_AFTER) and finally routeHistoryAction, which closes the screen.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * Implements RadioGroup.OnCheckedChangeListener so stage radio changes reach onCheckedChanged, and
 * the trace interface so the monitoring agent can hand in a trace unit through _nbs_setTrace.
 */
@NBSInstrumented
public class CustomerInfoVehicleBookingHistoryFormScreen extends Screen implements
		RadioGroup.OnCheckedChangeListener,TraceFieldInterface {
	/** 上传图片的请求码 */
	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
	/** 浏览/删除图片的请求码 */
    public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;
    /**
     * Set to this in initData; the anonymous dialog and network callbacks use it to start services
     * and to finish the activity.
     */
    private Context context;
    private LinearLayout mLinearLayout;
    private TextView textViewName,
    				 textViewPhone,
                     textViewWillingLevelCurrent,
                     textViewCarType,
                     textViewHistoryQuantity,
                     textViewLastHistory,
                     textViewRetouchTaskDate,
                     textViewArriveTaskDate,textViewLoseReasonBg;
    private ImageView imageViewArrive, imageViewOut, imageViewIn, imageViewRemark;
    private RelativeLayout mNextRetouch;
    private RelativeLayout mNextArrive;
    private Button buttonSave;
    
  private AutoAjustSizeTextView textViewLoseReason;
    private EditText editTextContent;
    private RadioGroup radioGroupPhase;
    private RadioButton radioButtonZero,
						radioButtonOne,
						radioButtonTwo,
						radioButtonThree,
						radioButtonFour,
						radioButtonFive,
						radioButtonSix;
    private TextView textViewRadioOne, 
					textViewRadioTwo,
					textViewRadioThree,
					textViewRadioFour,
					textViewRadioSix,
					textViewRadioFive;
    private String willingLevelNameChoose;
    private NoScrollGridView gridViewImg;
    private GridView gridViewStage;
    private String reason;
    /**
     * Read from the key_history_is_note extra, default false; onClick unboxes it, so it must be
     * set by initData before any click on the next call or next visit rows.
     */
    private Boolean isNote;
    private Long lScheduleDate;
    private Customer customer;
    private History history;
    /**
     * Zero means a new history is built in initData; any other value loads that local record.
     */
    Long historyId;
    private HistoryStagesGridAdapter gridAdapter;
    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
    private String phase;
    /**
     * Choices for the willing-level picker. setInfo fills it with the single entry "O" or,
     * asynchronously, from the server or the local table, so it can still be empty while the
     * screen is already shown.
     */
    private String[] willingLevelNames = {} ;
    /**
     * Replaced in initData by today's local midnight; the date dialogs reject any pick before it.
     */
    private Date todayZero = new Date();
    /**
     * Replaced in initData by today's midnight plus 181 days; the next call dialog rejects any
     * pick after it.
     */
    private Date sixMonthLatterZero = new Date();
    /**
     * BEFORE means the customer is synced before the history upload and continues into
     * syncHistory; AFTER means the history is already uploaded and the customer step ends by
     * leaving the screen.
     */
    private final int CUSTOMER_SYNC_BEFORE = 1;
    private final int CUSTOMER_SYNC_AFTER = 2;
    /**
     * The five label chips: the first row ll_label1 holds chips 1 to 3 and the second row
     * ll_label2 holds chips 4 and 5, shown or hidden by resetChoosedItemdLabel according to how
     * many sub-labels are chosen.
     */
    @InjectView(R.id.framlayout_1)
    private FrameLayout framlayout_1;
    @InjectView(R.id.framlayout_2)
    private FrameLayout framlayout_2;
    @InjectView(R.id.framlayout_3)
    private FrameLayout framlayout_3;
    @InjectView(R.id.framlayout_4)
    private FrameLayout framlayout_4;
    @InjectView(R.id.framlayout_5)
    private FrameLayout framlayout_5;


    @InjectView(R.id.textview_label1)
    private TextView textview_label1;
    @InjectView(R.id.textview_label2)
    private TextView textview_label2;
    @InjectView(R.id.textview_label3)
    private TextView textview_label3;
    @InjectView(R.id.textview_label4)
    private TextView textview_label4;
    @InjectView(R.id.textview_label5)
    private TextView textview_label5;
    @InjectView(R.id.imgview_label1)
    private ImageView imgview_label1;
    @InjectView(R.id.imgview_label2)
    private ImageView imgview_label2;
    @InjectView(R.id.imgview_label3)
    private ImageView imgview_label3;
    @InjectView(R.id.imgview_label4)
    private ImageView imgview_label4;
    @InjectView(R.id.imgview_label5)
    private ImageView imgview_label5;
    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    @InjectView(R.id.ll_lable2)
    private LinearLayout ll_label2;
    /**
     * Stage names read from the local stage-label table by initBase; setStages sets it to null
     * when the table is empty, which also skips building the sub-label grid.
     */
    private List<String> historyStages = new ArrayList<String>();
    /**
     * Sub-labels of the stage currently shown in the grid; replaced by one of the stage lists
     * below on each radio change and handed to the grid adapter.
     */
    private List<String> historyStageLabels = new ArrayList<String>();
    /**
     * One sub-label list per stage step 0 to 6, filled by initBase from each stage's JSON label
     * array; a step with no table row keeps its empty list.
     */
    private List<String> stageZeroList = new ArrayList<String>();
    private List<String> stageOneList = new ArrayList<String>();
    private List<String> stageTwoList = new ArrayList<String>();
    private List<String> stageThreeList = new ArrayList<String>();
    private List<String> stageFourList = new ArrayList<String>();
    private List<String> stageFiveList = new ArrayList<String>();
    private List<String> stageSixList = new ArrayList<String>();
    /**
     * Stage name written to history.stages on save; set by setDefaultStages and by every radio
     * change.
     */
    private String historyStagesSel;
    private String historyStageLabelsSel;
    /**
     * Local file paths of the photos attached to this conversation, in the order added; null until
     * the first photo and never longer than IMAGE_NUM by the checks in onClick.
     */
    private String[] imgUrls=null;
	/**
	 * Photo cap: at 5 the load button is greyed and a further tap only toasts.
	 */
	private  final int IMAGE_NUM=5;
    @InjectView(R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;
    /**
     * Time in ms of the last accepted save tap; starting at 0 means the first tap always passes
     * the five second window.
     */
    long lastClick;

    /**
     * Single click handler for the screen, dispatched by view id; the save branch carries the
     * whole save and upload flow, the others edit fields of history or open pickers.
     */
    public void onClick(View view) {
    	switch (view.getId()) {
    	 case R.id.image_button_customer_info_vehicle_booking_history_form_screen_back:
             onBackPressed();
             break;
    	 case R.id.button_customer_info_vehicle_booking_history_form_screen_save:
    		 // 5秒内防止重复点击
    		 if ((System.currentTimeMillis() - lastClick) <= 5*1000) {
    			 UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
    			 return;
    		 }
    		 else {
    			 // Only an accepted tap moves the window: a tap 3000 ms after an accepted one is
    			 // refused and leaves lastClick alone, so a tap at 5001 ms passes and resets it.
    			 lastClick=System.currentTimeMillis();
    		 }
    		 
     		// Joins the chosen sub-labels in insertion order with a trailing comma, e.g. {"A","B"}
     		// gives "A,B,"; stays null when nothing is chosen so the labels of the history are
     		// left as they are.
     		String selecttabs = null;
     		StringBuilder selecttabsSb = new StringBuilder("");
     		if(choosedItemSet==null || choosedItemSet.size()==0){
     			selecttabs=null;
     		}else {
     			for (String item : choosedItemSet) {
     				selecttabsSb.append(item+",");
     			}
     			 selecttabs = selecttabsSb.toString();
     		}
     		
    		// Every path whose file still exists becomes a HistoryImage saved locally as not
    		// uploaded; missing files are skipped and leave no name in the list.
    		if (imgUrls!=null && imgUrls.length > 0 ) {
    			StringBuffer sb = new  StringBuffer();
    			long lastNameTime = 0;
    			for (int i = 0; i < imgUrls.length; i++) {
    				File file = new File(imgUrls[i]);
    				if(file.exists()){
    					HistoryImage historyImage = new HistoryImage();
    					historyImage.setIsUploaded(false);
    					// The image name is the user id, an underscore and the current epoch
    					// milliseconds, one more where that would repeat the previous name. The
    					// same names, comma-joined, become the history's images field.
    					long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
    					// Two images handled within one ms of 1000 get the names id_1000 and
    					// id_1001, so the names stay distinct.
    					lastNameTime = nameTime;
    					historyImage.setName(App.getLoginUser().getId()+"_"+nameTime);
    					historyImage.setUri(imgUrls[i]);
    					historyImage.setIsSync(false);
    					HistoryImageService.getInstance().save(historyImage);
						 sb.append(historyImage.getName()+",");
    				}
    			}
    			// Drops the final comma, e.g. "7_1000,7_1001," becomes "7_1000,7_1001"; when no
    			// file existed the images field of the history is left unchanged.
    			if (sb.length() > 0) {
    				history.setImages(sb.toString().substring(0, sb.length()-1));
    			}
    		}
    		
    		// Strips the trailing comma added above, e.g. "A,B," is stored as "A,B".
    		if(selecttabs!=null && !"".equals(selecttabs)){
    			//标签以","分割
    			historyStageLabelsSel = selecttabs.substring(0, selecttabs.length()-1);
    			history.setStageLabels(historyStageLabelsSel);
    		}
    		history.setStages(historyStagesSel);
            // Disabled for the whole upload; re-enabled by the empty check below, by
            // routeHistoryAction or by the server's duplicate or in-progress reply.
            buttonSave.setEnabled(false);
            history.setDescription(editTextContent.getText().toString());
            history.setIsSync(false);
            
			// When the local store already holds a matching record, its id is copied so the
			// history carries that record's identity into the save below.
			History historyLocal = HistoryService.getInstance().getBySave(history);
			if(null!=historyLocal)
			{
				history.setId(historyLocal.getId());
			}
			
			// Refuses only a new record (id null or 0) that has no labels, no images, an empty
			// description and no lose reason text; an existing record may be saved even when all
			// of these are empty.
			if ((null == history.getId() || history.getId() == 0)
					&& StringUtil.isEmpty(history.getStageLabels())
					&& StringUtil.isEmpty(history.getImages())
					&& StringUtil.isEmpty(history.getDescription())// 在没写战败原因和写了战败原因的情况下进行判断
					&& StringUtil.isEmpty(textViewLoseReasonBg.getText()
							.toString())) {
				UIUtil.toastCenter("不可以添加空的备注商谈");
				buttonSave.setEnabled(true);
				return;
			}
			XLog.d("CustomerInfoVehicleBookingHistoryFormScreen history.id="+history.getId()+",StageLabels="+history.getStageLabels()+",stages="+history.getStages()+",description="+history.getDescription()+",willingLevel="+history.getWillingLevel()+",textViewLoseReasonBg.text="+textViewLoseReasonBg.getText().toString());
            // Saved locally before any network call, so the conversation survives when every
            // upload step later fails.
            HistoryService.getInstance().save(history);
            // Closed again by routeHistoryAction or by the failure branches that keep the user on
            // the screen.
            UIUtil.showLoadingDialog(this);
            
            // When a vehicle customer record is held, its deal, vehicle and personal fields are
            // copied onto the history and its customer before either is uploaded.
            if(vehicleCustomer != null){
            history.setColor(vehicleCustomer.getColor());
            history.setDeposit(vehicleCustomer.getDeposit());
            history.setPayMode(vehicleCustomer.getPayMode());
            history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());
            history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
            history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());
            history.setCarNo(vehicleCustomer.getCarNo());
            history.setVinNumber(vehicleCustomer.getVinNumber());
            history.setEngineNo(vehicleCustomer.getEngineNo());
            history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
            history.setGift(vehicleCustomer.getGift());
            history.setIsDecorate(vehicleCustomer.getIsDecorate());
            history.setDecoration(vehicleCustomer.getDecoration());
            XLog.d("************CustomerInfoVehicleBookingHistoryFormScreen vehicleCustomer.getLoadPeriod="+vehicleCustomer.getLoadPeriod());
            history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
            history.setExpireOn(vehicleCustomer.getExpireOn());
            history.getCustomer().setName(vehicleCustomer.getName());
            history.getCustomer().setSex(vehicleCustomer.getSex());
            history.getCustomer().setAge(vehicleCustomer.getAge());
            history.getCustomer().setBirthday(vehicleCustomer.getBirthday());
            history.getCustomer().setOwnerName(vehicleCustomer.getOwnerName());
            history.getCustomer().setOwnerPhone(vehicleCustomer.getOwnerPhone());
            history.getCustomer().setCreateReason(vehicleCustomer.getCreateReason());
            history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
            history.getCustomer().setJob(vehicleCustomer.getJob());
            history.getCustomer().setReplace(vehicleCustomer.getReplace());
            history.getCustomer().setOwnerType(vehicleCustomer.getOwnerType());
            history.getCustomer().setWeixin(vehicleCustomer.getWeixin());
            history.getCustomer().setAddress(vehicleCustomer.getAddress());
            // The old car's type, purchase date and mileage are copied only when the replace field
            // equals the exact text "置换".
            if(vehicleCustomer.getReplace().equals("置换")){
            	history.getCustomer().setReplaceCarType(vehicleCustomer.getReplaceCarType());
            	history.getCustomer().setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
            	history.getCustomer().setReplaceMileage(vehicleCustomer.getReplaceMileage());
            }
            history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());
            history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
            }
            // The customer must exist on the server before a history can be added there.
            // syncCustomer(CUSTOMER_SYNC_BEFORE) calls syncHistory itself once it finishes, so
            // the branch below is skipped in that case.
            if (!Boolean.TRUE.equals(history.getCustomer().getIsSync())  || null == history.getCustomer().getRemoteId() ) {
				// Marks the upload as started from the save button, so a later successful add on
				// WiFi starts the image upload service once.
				fromSave = true;
				syncCustomer(CUSTOMER_SYNC_BEFORE);
				// Leaves onClick at once; the rest of the save runs in the customer and history
				// callbacks.
				break;
			}
            // With a vehicle customer the customer is updated remotely first and updateCustomer
            // then calls syncHistory; otherwise the history is uploaded directly.
            if(vehicleCustomer != null){
            	updateCustomer(CUSTOMER_SYNC_BEFORE);
            }else{
            syncHistory(true);
            }
            break;
        // Each reason icon returns early when its reason is already chosen; the call icons only
        // change the reason text, while remark and visit also restyle the icons.
        case R.id.image_view_customer_info_vehicle_booking_history_form_screen_out:
        	if(history.getReason().equals("去电")){
        		return;
        	}
            history.setReason("去电");            
            break;
        case R.id.image_view_customer_info_vehicle_booking_history_form_screen_in:
        	if(history.getReason().equals("来电")){
        		return;
        	}
        	history.setReason("来电");
            break;
        case R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark:
        	if(history.getReason().equals("备注")){
        		return;
        	}
        	history.setReason("备注");
            initReasonManualRemark();
            break;
        case R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive:
        	if(history.getReason().equals("到店")){
        		return;
        	}
            history.setReason("到店");
            initReasonManualArrive();
            break;
        // Only the consultant owning the customer may set a lose reason, and only while the
        // customer is neither dealt, lost nor already waiting for a lose approval, and this
        // history is not marked as a deal.
        case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason:
        	if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        		return;
        	}
        	if("成交客户".equals(history.getCustomer().getStatus()))
        	{
        		UIUtil.toastLong("已成交，不可选择申请战败");		
        		return ;
        	}
        	if("战败客户".equals(history.getCustomer().getStatus()))
        	{
        		UIUtil.toastLong("该客户已是战败客户，不用再申请战败了哦~");		
        		return ;
        	}
        	if("申请战败".equals(history.getCustomer().getStatus())||"订车申请战败".equals(history.getCustomer().getStatus())){
        		UIUtil.toastLong("战败审批中，请耐心等待经理批复哦~");
        		return ;
        	}
        	if("成交客户".equals(history.getCustomer().getStatus())){
        		UIUtil.toastLong("已成交，不能选择申请战败");		
        		return ;
        	}
        	// 成交和战败不可以同时选择
        	if(history.getIsDeal()!=null && history.getIsDeal()){
        		UIUtil.toastLong("成交和战败不可以同时选择");		
        		return ;
        	}
        	// When a reason is already shown the dialog offers to clear it, which nulls the lose
        	// fields and restores the empty icon, or to pick again.
        	if(!textViewLoseReasonBg.getText().toString().equals("")){
        		UIUtil.confirm(this, "提示",  null, "取消选择",  
        				new DialogInterface.OnClickListener() {
        					
        					public void onClick(DialogInterface arg0, int arg1) {
        						textViewLoseReason.setText("");
        						textViewLoseReason.setVisibility(View.GONE);
        						history.setLoseReason(null);
        						history.setLoseReasonRemark(null);
        						history.setIsLost(null);
        						textViewLoseReasonBg.setVisibility(View.VISIBLE);
        						textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
        						textViewLoseReasonBg.setText("");
        					}
        				}, 
        				"重新选择",
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface arg0, int arg1) {
        						// Request code 9 equals RESULT_CODE_LOSE_REASON, so the picked
        						// reason arrives in onActivityResult.
        						startActivityForResult(new Intent(
        		                           CustomerInfoVehicleBookingHistoryFormScreen.this, HistoryFormLoseReasonScreen.class), 9);
        							}
        					});
        			} else {
        				startActivityForResult(new Intent(
        						CustomerInfoVehicleBookingHistoryFormScreen.this,
        						HistoryFormLoseReasonScreen.class), 9);
        			}
        			break;
        
        // The remark type check runs before the owner check here, the reverse of the visit row, so
        // a non-owner in remark mode sees a toast here but a silent return on the visit row.
        case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
        	if(isNote){
        		UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
        		return;
        	}
        	if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        		return;
        	}
        	// An empty date text opens the picker directly; a filled one first asks whether to
        	// clear the date, which nulls retouchOn, or to pick again.
        	if(textViewRetouchTaskDate.getText().toString().equals("")){
	        	showRetouchTaskDate();
        	}else{
        		UIUtil.confirm(this, "提示",  null, "取消选择", 
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface arg0, int arg1) {
        						history.setRetouchOn(null);
        						textViewRetouchTaskDate.setText("");
        						textViewRetouchTaskDate.setBackgroundResource(R.drawable.contact_out_big);        					}
        				}, 
        				"重新选择", 
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface arg0, int arg1) {
        						showRetouchTaskDate();
        					}
        				});
        	}
            break;
        // Same flow as the next call row but for the next visit; clearing restores the icon and
        // nulls shopVisitOn.
        case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task:
        	if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        		return;
        	}
        	if(isNote){
        		UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
        		return;
        	}
        	if(textViewArriveTaskDate.getText().toString().equals("")){
	        	showArriveTaskDate();
        	}else{
        		UIUtil.confirm(this, "提示",  null, "取消选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						textViewArriveTaskDate.setText("");
        				textViewArriveTaskDate.setBackgroundResource(R.drawable.contact_arrive_big);			
        				history.setShopVisitOn(null);
					}
				}, 
                "重新选择", 
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						 showArriveTaskDate();
					}
				});
        	}
        	
            break;
         
        case R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload:
        	// At the cap the button is greyed and the picker is not opened; otherwise the current
        	// count goes to the picker as a string, e.g. "3" for three photos, and nothing is sent
        	// when no photo exists yet.
        	if(imgUrls!=null && imgUrls.length >= IMAGE_NUM){
        		UIUtil.toastLong("一个商谈记录最多添加"+IMAGE_NUM+"张图片");
        		initHistoryImgManualGray(true);
        		return ;
        	}else{
        		initHistoryImgManualGray(false);
        		Intent intent =new Intent(this,HistoryFormImgLoadScreen.class);
        		if(imgUrls!=null){
        			intent.putExtra("key_album_size",String.valueOf(imgUrls.length));
        		}
        		startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
        	}
        	break;
            
        // The text beside each stage radio checks that radio, which fires onCheckedChanged just as
        // a tap on the radio itself would.
        case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one:
        	radioGroupPhase.check(radioButtonOne.getId());
        	break;
        case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two:
        	radioGroupPhase.check(radioButtonTwo.getId());
        	break;
        case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three:
        	radioGroupPhase.check(radioButtonThree.getId());
        	break;
        case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four:
        	radioGroupPhase.check(radioButtonFour.getId());
        	break;
        case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five:
        	radioGroupPhase.check(radioButtonFive.getId());
        	break;
        case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six:
        	radioGroupPhase.check(radioButtonSix.getId());
        	break;
        // The delete icon on each chip removes that chip's text from choosedItemSet and redraws
        // the chips and grid through resetChoosedItemdLabel.
        case R.id.imgview_label1:
        	XLog.d("imgview_label1 is click~~~~~~~~~~~~~~~~~~~~~~");
        	XLog.d("textview_label1 text "+textview_label1.getText().toString()+"~~~~~~~~~~~~~~~~~~~~~~");
        	if(textview_label1.getText()!=null&&(textview_label1.getText().toString()!=null)){
        		resetChoosedItemdLabel(textview_label1.getText().toString(),"del");
        	}
        	break;
        case R.id.imgview_label2:
        	if(textview_label2.getText()!=null&&(textview_label2.getText().toString()!=null)){
        		resetChoosedItemdLabel(textview_label2.getText().toString(),"del");
          }
        	break;
        case R.id.imgview_label3:
        	if(textview_label3.getText()!=null&&(textview_label3.getText().toString()!=null)){
        		resetChoosedItemdLabel(textview_label3.getText().toString(),"del");
          }
        	break;
        case R.id.imgview_label4:
        	if(textview_label4.getText()!=null&&(textview_label4.getText().toString()!=null)){
        		resetChoosedItemdLabel(textview_label4.getText().toString(),"del");
          }
        	break;
        case R.id.imgview_label5:
        	if(textview_label5.getText()!=null&&(textview_label5.getText().toString()!=null)){
        		resetChoosedItemdLabel(textview_label5.getText().toString(),"del");
          }
        	break;
        default:
        	break;
    }
	}

    /** 根据已选子标签刷新标签区域 */
    public void resetChoosedItemdLabel(String labelName, String opt) {
    	if (opt.equals("del")) {
    		if (StringUtil.isNotEmpty(labelName) && choosedItemSet != null) {
    			choosedItemSet.remove(labelName);
    		}
    	} else {
    		if (choosedItemSet == null) {
    			choosedItemSet.add(labelName);
    		}
    		// Adding to a set ignores duplicates, so the grid click handler, which has already
    		// added the label before calling here, creates no second entry.
    		choosedItemSet.add(labelName);
    	}
    	// Rebuilds the grid's checked flags from the set, so removing a chip also clears its
    	// checkbox when that label is in the list currently shown.
    	gridAdapter.refresh(historyStageLabels, choosedItemSet);
    	if (choosedItemSet != null) {
    		// A snapshot in insertion order; the chip positions follow the order in which labels
    		// were chosen.
    		String[] choosedItemArry = new String[choosedItemSet.size()];
    		choosedItemSet.toArray(choosedItemArry);
    		// Sizes above five fall to default and leave the chips as they were; the grid handler
    		// keeps the set at five at most.
    		switch (choosedItemSet.size()) {
    		case 0:
    			ll_label1.setVisibility(View.GONE);
    			ll_label2.setVisibility(View.GONE);
    			break;
    		case 1:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.GONE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.GONE);
    			framlayout_3.setVisibility(View.GONE);
    			framlayout_4.setVisibility(View.GONE);
    			framlayout_5.setVisibility(View.GONE);
    			textview_label1.setText(choosedItemArry[0]);
    			break;
    		case 2:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.GONE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.GONE);
    			framlayout_4.setVisibility(View.GONE);
    			framlayout_5.setVisibility(View.GONE);
    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			break;
    		case 3:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.GONE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.VISIBLE);
    			framlayout_4.setVisibility(View.GONE);
    			framlayout_5.setVisibility(View.GONE);
    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			textview_label3.setText(choosedItemArry[2]);
    			break;
    		case 4:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.VISIBLE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.VISIBLE);
    			framlayout_4.setVisibility(View.VISIBLE);
    			framlayout_5.setVisibility(View.GONE);
    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			textview_label3.setText(choosedItemArry[2]);
    			textview_label4.setText(choosedItemArry[3]);
    			break;
    		case 5:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.VISIBLE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.VISIBLE);
    			framlayout_4.setVisibility(View.VISIBLE);
    			framlayout_5.setVisibility(View.VISIBLE);
    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			textview_label3.setText(choosedItemArry[2]);
    			textview_label4.setText(choosedItemArry[3]);
    			textview_label5.setText(choosedItemArry[4]);
    			break;
    		default:
    			break;
    		}
    	} else {
    		XLog.d("******************7777777**************");
    		ll_label1.setVisibility(View.GONE);
    		ll_label2.setVisibility(View.GONE);
    	}
    }

    /** WIFI下上传录音 */
    private void uploadVoiceRecord() {
    	if (NetUtil.isWifi() && history.getVoiceRecord() != null && history.getVoiceRecord().getName() != null) {
    		String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
    		File file = new File(voicePath);
    		if (file.exists()) {
    			// On success the record is marked synced and saved, so it is not uploaded again.
    			QiniuRemoteService.getInstance().uploadVoice(history.getVoiceRecord(), new AsyncCallBack<Response<String>>() {
    				public void onSuccess(Response<String> response) {
    					super.onSuccess(response);
    					VoiceRecord voiceRecord = history.getVoiceRecord();
    					voiceRecord.setIsSync(true);
    					VoiceRecordService.getInstance().save(voiceRecord);
    				}

    				public void onFailure(Throwable t, int errorNo, String strMsg) {
    				}
    			});
    		}
    	}
    }

    /**
     * True while the current upload was started by the save button; read and cleared by the add
     * success path of syncHistory.
     */
    private Boolean fromSave = false;
    /**
     * Only a true argument does anything: it sets fromSave and runs the upload; false returns
     * without any effect.
     */
    public void syncHistory(boolean save) {
    	if (save) {
    		fromSave = save;
    		syncHistory();
    	}
	}
    /** 同步商谈记录 */
    private void syncHistory() {
    	if(null == history.getRemoteId()){
    		// Without a remote customer id the server cannot take the history, so it is kept
    		// locally as unsynced, the customer carries the chosen level and the deal status, and
    		// the screen is left.
    		if(null == history.getCustomer().getRemoteId()){
    			UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
                history.setIsSync(false);
    			HistoryService.getInstance().save(history);
    			if(StringUtil.isNotEmpty(willingLevelNameChoose))
    			{
    				history.getCustomer().setWillingLevel(willingLevelNameChoose);
    			}
                if (history.getIsDeal() != null && history.getIsDeal()) {
                 history.getCustomer().setStatus("成交客户");
                }
    			history.getCustomer().setIsSync(false);
                CustomerService.getInstance().save(history.getCustomer());
                // Clears the stored retouch and arrive task ids so the next form does not pick up
                // tasks of this conversation.
                PreferencesUtil.removeString("sp_retouch_task_id");
                PreferencesUtil.removeString("sp_arrive_task_id");
    			routeHistoryAction();
    		} else {
    			// The server returns the new history id as its data; the reply message is toasted
    			// when non-empty and stored as the task message unless it is the fixed no-task
    			// reply.
    			HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
	    			public void onSuccess(Response<String> response) {
	    				super.onSuccess(response);
	    				if (!NetUtil.isWifi()) {
							if (history.getVoiceRecord()!=null&&StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
								UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
							}
						}
	    				// The image upload service starts only on WiFi and only for a save-button
	    				// upload; fromSave is then cleared so a later sync does not start it
	    				// again.
	    				if (fromSave && NetUtil.isWifi()) {
	    					Intent intent = new Intent(context, HistoryImageAppService.class);
	    					startService(intent);
	    					fromSave = false;
						}
	    				history.setIsSync(true);
	    				history.setRemoteId(response.getData());
	    				if(!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())){
	  					    history.setTaskMessage(response.getMessage());
	    				}
	    				if (StringUtil.isNotEmpty(response.getMessage())) {
	    					UIUtil.toastLong(response.getMessage());
	    				}
	    				HistoryService.getInstance().save(history);
	    				// Updates or refreshes the customer and then leaves the screen from its
	    				// callback; the preference removals below run first, synchronously.
	    				syncCustomer(CUSTOMER_SYNC_AFTER);
                        PreferencesUtil.removeString("sp_retouch_task_id");
                        PreferencesUtil.removeString("sp_arrive_task_id");

	    				showTaskMessage();
	    			}

	    			// Failures are split by message: the duplicate reply marks the history synced,
	    			// the in-progress reply changes nothing, and both keep the user on the screen.
	    			public void onFailure(Throwable t, int errorNo, String strMsg) {
	    				super.onFailure(t, errorNo, strMsg);
	    				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
	    				XLog.e("CustomerInfoVehicleBookingHistoryFormScreen 上传商谈失败信息 errorNo"+ errorNo+",strMsg="+(strMsg==null?"null":strMsg));
	    				// A duplicate-record reply marks the history as synced. An in-progress
	    				// reply leaves it as it is. Neither case routes away from the screen; both
	    				// close the loading dialog and enable the save button.
	    				if(StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))){
                            if (strMsg.contains("商谈记录已存在！")) {
                                history.setIsSync(true);
                                HistoryService.getInstance().save(history);
                            }
                            buttonSave.setEnabled(true);
                            UIUtil.dismissLoadingDialog();
    					}else{
    						// Any other failure takes the same offline path as a missing customer
    						// id: unsynced history and customer, level and deal status copied,
    						// task ids cleared, screen left.
    						history.setIsSync(false);
		    				HistoryService.getInstance().save(history);
		    				if(StringUtil.isNotEmpty(willingLevelNameChoose))
		    				{
		    					history.getCustomer().setWillingLevel(willingLevelNameChoose);
		    				}
                            history.getCustomer().setIsSync(false);
            
                            if (history.getIsDeal() != null && history.getIsDeal()) {
                                history.getCustomer().setStatus("成交客户");
                            }
		    				CustomerService.getInstance().save(history.getCustomer());
		    				PreferencesUtil.removeString("sp_retouch_task_id");
		                    PreferencesUtil.removeString("sp_arrive_task_id");
	    					routeHistoryAction();
	    					showTaskMessage();
    					}
	    			}
				});
    		}
    	} else {
    		// Edit path for a history already on the server; the success reply message holds a
    		// JSON object whose toastMsg string is shown when non-empty.
    		HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
    			public void onSuccess(Response<String> response) {
    				super.onSuccess(response);
    				if (!NetUtil.isWifi()) {
						if (history.getVoiceRecord()!=null&&StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
							UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
						}
					}
    				
    				history.setIsSync(true);
    				HistoryService.getInstance().save(history);
    				syncCustomer(CUSTOMER_SYNC_AFTER);
					
					showTaskMessage();
					
    				JsonObject jo = (JsonObject) new JsonParser().parse(response.getMessage());
    				if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
      					UIUtil.toastLong(jo.get("toastMsg").getAsString());
    				}
    			}

    			// A failed edit keeps the history and customer as unsynced, copies a deal onto the
    			// customer's status and leaves the screen.
    			public void onFailure(Throwable t, int errorNo, String strMsg) {
    				super.onFailure(t, errorNo, strMsg);
    					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");
    					history.setIsSync(false);
    					if(history.getIsDeal() != null &&history.getIsDeal()){
    	                	 history.getCustomer().setStatus("成交客户");
    	                 }
    					HistoryService.getInstance().save(history);
    					history.getCustomer().setIsSync(false);
        
    					CustomerService.getInstance().save(history.getCustomer());
    					routeHistoryAction();
    					showTaskMessage();
    			}
			});
    	}
	}
    
    
    
    
    /**
     * Accepts a date from today's midnight up to sixMonthLatterZero; before() and after() are
     * strict, so both bounds themselves pass, while a false return rejects the pick with a toast.
     */
    private void showRetouchTaskDate() {
    	UIUtil.date(CustomerInfoVehicleBookingHistoryFormScreen.this, null, new UIUtil.DateDialogSaveListener() {
        	public boolean save(Date date) {
        		if(date.before(todayZero)){
        			UIUtil.toastLong("不能选择今日之前的日期！");
        			return false;
        		}
        		if(date.after(sixMonthLatterZero)){
        			UIUtil.toastLong("下次致电的选择范围为半年内的日期");
        			return false;
        		}
        		textViewRetouchTaskDate.setBackgroundResource(R.color.white);
    			textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
        		history.setRetouchOn(date);
        		return true;
        	}
		});
		
	}
    /**
     * Only the lower bound applies to the next visit date; any future date is accepted.
     */
    private void showArriveTaskDate() {
    	UIUtil.date(CustomerInfoVehicleBookingHistoryFormScreen.this, null, new UIUtil.DateDialogSaveListener() {
        	public boolean save(Date date) {
        		if(date.before(todayZero)){
        			UIUtil.toastLong("不能选择今日之前的日期！");
        			return false;
        		}
        		textViewArriveTaskDate.setBackgroundResource(R.color.white);
    			textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
        		history.setShopVisitOn(date);
        		return true;
        	}
		});
		
	}
    /**
     * Null unless set; the save path copies its vehicle and personal data onto the history and
     * routes the save through updateCustomer when it is present.
     */
    private VehicleCustomer vehicleCustomer = null;
    @Override
    protected void initView() {
    	super.initView(); 
    	setContentView(R.layout.customer_info_vehicle_booking_history_form_screen);
        //UMENG
        PushAgent.getInstance(this).onAppStart();
    	buttonSave = (Button) findViewById(R.id.button_customer_info_vehicle_booking_history_form_screen_save);
    	textViewName = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_name);
    	textViewPhone = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_phone);
        textViewWillingLevelCurrent = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_willing_level_current);
        textViewCarType = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_car_type);
        textViewHistoryQuantity = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_history_quantity);
        textViewLastHistory = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_last_history);
        imageViewArrive = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive);
        imageViewOut = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_out);
        imageViewIn = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_in);
        imageViewRemark = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark);
        editTextContent = (EditText) findViewById(R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content);
        textViewRetouchTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_retouch_task_date);
        textViewArriveTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_arrive_task_date);
        textViewLoseReason =  (AutoAjustSizeTextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason);
        textViewLoseReasonBg =  (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason_bg);

        gridViewStage = (GridView) findViewById(R.id.grid_view_history_stages_check_box_list);
        gridViewImg = (NoScrollGridView) findViewById(R.id.grid_View_customer_info_vehicle_booking_history_form_screen_img);
        radioGroupPhase = (RadioGroup) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_container);
        radioButtonZero = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioZero);
        radioButtonOne = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioOne);
        radioButtonTwo = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioTwo);
        radioButtonThree = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioThree);
        radioButtonFour = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFour);
        radioButtonFive = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFive);
        radioButtonSix = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioSix);
        radioGroupPhase.setOnCheckedChangeListener(this);
        textViewRadioOne = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one);
        textViewRadioTwo = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two);
        textViewRadioThree = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three);
        textViewRadioFour = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four);
        textViewRadioFive = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five);
        textViewRadioSix = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six);
        mNextRetouch=(RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task);
        mNextArrive=(RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task);
        mLinearLayout=(LinearLayout) findViewById(R.id.llay_1);
        // The filter allows 501 characters so the watcher below still sees one past the 500 limit
        // and can warn before removing it.
        editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501)});
        editTextContent.addTextChangedListener(new TextWatcher() {       
        private CharSequence temp;
        private int selectionStart;        
        private int selectionEnd;    
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {    
        temp = s;    
        }   
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,    
        		int after) {    
        }   
        @Override
        public void afterTextChanged(Editable s) {
        	// Restores the normal background on each change.
        	editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);   
        selectionStart = editTextContent.getSelectionStart();    
        selectionEnd = editTextContent.getSelectionEnd();   
        // Typing a 501st character deletes the character just before the cursor, leaving 500,
        // rewrites the text and shows the limit toast.
        if (temp.length() > 500) {    
        	s.delete(selectionStart-1, selectionEnd);    
        int tempSelection = selectionEnd;    
        editTextContent.setText(s);    
        editTextContent.setSelection(tempSelection);
        UIUtil.toastCenter("商谈内容最多只能输入500个字");
        }     
        }    
        });  
    }
    @Override
    protected void initData() {
		super.initData();
		context = this;
		//今日凌晨
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Local midnight of today, e.g. a call at 15:42 gives 00:00:00.000 of the same day.
		todayZero = c.getTime();
		
		//从本日开始后6个月
		c.add(Calendar.DAY_OF_YEAR,181);
		sixMonthLatterZero = c.getTime();
		
		reason = getIntent().getStringExtra("key_reason");
		isNote = getIntent().getBooleanExtra("key_history_is_note", false);
		if (reason == null) {
			UIUtil.toastLong("参数传递失败");
			finish();
			return ;
		} else {
			// Only five reason keys are allowed; any other key finishes the screen before a
			// history is built.
			if (!reason.equals("value_reason_arrive") && !reason.equals("value_reason_in") 
					&& !reason.equals("value_reason_out")
					&& !reason.equals("value_reason_manual_arrive")
					&& !reason.equals("value_reason_manual_remark") ) {
				UIUtil.toastLong("参数错误");
				finish();
				return;
			} else {
				lScheduleDate = getIntent().getLongExtra("key_schedule_date", 0l);
				historyId =getIntent().getLongExtra("key_id", 0l);
				// A non-zero id loads the existing local history; a history that already has a
				// remote id also gets its voice record uploaded on WiFi.
				if(historyId!=0l){
					history = HistoryService.getInstance().load(historyId);
					if (null == history) {
						UIUtil.toastLong("数据获取失败");
						finish();
						return;
					} else {
						if(history.getRemoteId()!=null && !"".equals(history.getRemoteId())){
							uploadVoiceRecord();
						}
					}
				}else {
					// A new history needs a local customer id from the intent; a zero id or a
					// missing customer finishes the screen.
					history = new History();
					Long customerId = getIntent().getLongExtra("key_customer_id", 0l);
					if(customerId == 0l){
						UIUtil.toastLong("数据获取失败");
						finish();
						return;
					} else {
						Customer customer = CustomerService.getInstance().load(customerId);
						if(customer == null){
							UIUtil.toastLong("数据获取失败");
							finish();
							return;
						}else{
							Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0l);//来电去电时间
							String reasonA = getIntent().getStringExtra("key_reason");//来电去电

							Integer duration = getIntent().getIntExtra("key_duration", 0);//来电去电时长
							// Call reasons are mapped to their reason text here; remark and visit
							// reasons are mapped after this block for both new and loaded
							// histories.
							if(reason.equals("value_reason_out")){
								history.setReason("去电");
							}else if(reason.equals("value_reason_in")){
								history.setReason("来电");
							}
							// Call metadata is recorded only when the time, the reason and the
							// duration are all present and non-zero; such a history must then name
							// a retouch task and is marked manual.
							if(calldateOn != 0l && reasonA != null && duration != 0) {
								 Calendar cc = Calendar.getInstance();
								cc.setTimeInMillis(calldateOn);
								history.setCallOn(cc.getTime());
								history.setCallDuration(duration);
								String retouchTaskId =  getIntent().getStringExtra("key_retouch_task_id");
								if(retouchTaskId == null || "".equals(retouchTaskId)){
									UIUtil.toastLong("回访任务id传递失败");
									finish();
									return;
								}else {
									RetouchTask retouchTask = RetouchTaskService.getInstance().load(retouchTaskId);
									if(retouchTask == null){
										UIUtil.toastLong("回访任务id传递失败");
										finish();
									}
									history.setRetouchTaskId(retouchTaskId);
								}
								history.setIsManual(true);
							}
							// Links the customer, the logged-in user and both phone numbers, and
							// stamps the contact time with now.
							history.setCustomer(customer);
							history.setRemoteCustomerId(customer.getRemoteId());
							history.setUser(App.getLoginUser());
							history.setUserPhone(App.getLoginUser().getPhone());
							history.setContactOn(new Date());
							history.setCustomerPhone(customer.getPhone());
							}
					}
					
				}
				//备注
				if (reason.equals("value_reason_manual_remark")) {
					history.setReason("备注");
				}
				//手动到店
				else if (reason.equals("value_reason_manual_arrive")) {
					history.setReason("到店");
				}
				//到店任务
				else if (reason.equals("value_reason_arrive")) {
			// A visit-task history must name an arrive task whose customer id matches the
			// history's customer id; otherwise the screen toasts and finishes.
			history.setReason("到店");
			final String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
			if(arriveTaskId == null || "".equals(arriveTaskId)){
				UIUtil.toastLong("到店任务id传递失败");
				finish();
				return;
			}else {
				ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);

				if(arriveTask == null || arriveTask.getCustomerId().intValue() != history.getCustomerId().intValue()){
					UIUtil.toastLong("到店任务id传递失败");
					finish();
				}
				
			}
			
			
			history.setArriveTaskId(arriveTaskId);
				}
				phase = getIntent().getStringExtra("key_phase");
				
		         // initBase must run before setInfo because the reason setup in setInfo calls
		         // setOption and depends on the stage grid already being built.
		         initBase();

				setInfo();
				setImage();
				// 产生下次到店电时间
				if (!TextUtils.isEmpty(reason)&&!reason.equals("value_reason_manual_remark")) {
					// Requires the customer field that setInfo has just set; remark histories skip
					// the server date suggestion.
					caculateNextArriveTime(this.customer.getRemoteId(), reason,null);
				}
			}
		}
		
    }
    
    /**
     * Paired with onResume so the analytics agent records the time spent on this page.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("CustomerInfoVehicleBookingHistoryFormScreen");
		MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("CustomerInfoVehicleBookingHistoryFormScreen");
		MobclickAgent.onResume(this);
    }

    /**
     * Fills the header from the history's customer, loads the willing-level choices, styles the
     * lose reason and reason icons, and pre-fills the next call date.
     */
    private void setInfo() {
        //来电去电时显示下次致电、下次到店
        if(reason.equals("value_reason_in") || reason.equals("value_reason_out")){
        	  mNextRetouch.setVisibility(View.VISIBLE);  
              mNextArrive.setVisibility(View.VISIBLE); 

        	  if (history.getCustomer().getStatus().equals("订车申请战败")) {
            	  ImageUtil.gray(textViewLoseReasonBg.getBackground());
              }
        }else{
            mNextRetouch.setVisibility(View.GONE);  
              mNextArrive.setVisibility(View.GONE);

              if (history.getCustomer().getStatus().equals("订车申请战败")) {
            	  ImageUtil.gray(textViewLoseReasonBg.getBackground());
              }
        }
        customer = history.getCustomer();
		 // For dealt, lost or lose-pending customers the lose field shows "已申请" on a white
		 // background instead of the empty icon.
		 if("成交客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) ||"申请战败".equals(customer.getStatus()) ||"战败客户".equals(customer.getStatus())){
				textViewLoseReasonBg.setText("已申请");
				textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
				textViewLoseReasonBg.setBackgroundResource(R.color.white);
		 }
		 if( StringUtil.isNotEmpty(customer.getModelStat()) ){
         	textViewCarType.setText(customer.getModelStat());
         }else{
         	textViewCarType.setText(" ");
         }
        if( customer.getLatestContactOn() != null ){
        	try {
				textViewLastHistory.setText("上次商谈:"+DateUtil.richFormat(customer.getLatestContactOn()));
			} catch (Exception e) {
				textViewLastHistory.setText("上次商谈:");
			}
        }
        
        // A null count is shown as 0 conversations.
        if( customer.getHistoryCount() != null ){
        	textViewHistoryQuantity.setText("商谈:"+customer.getHistoryCount()+"次");
        }else{
        	textViewHistoryQuantity.setText("商谈:0次");
        }
        // A customer at level "O" gets that single choice and no network call; any other level
        // asks the server and falls back to the local table on failure.
        if( "O".equals(customer.getWillingLevel()) ){
            willingLevelNames = new String[] {"O"};
        }else{
        	WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
   				public void onSuccess(final Response<String> response) {
   					super.onSuccess(response);
   					// JSON parsing runs on a background thread; willingLevelNames is replaced only
   					// when at least one level came back, and each entry is the name, four spaces
   					// and its description or a dash placeholder.
   					new Thread(new Runnable() {
   						public void run() {
   							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
   							List<WillingLevelDTO> list = null;
   							try {
   								list = Constants.GSON_SDF.fromJson(response.getData(),
   								new TypeToken<List<WillingLevelDTO>>() {}.getType());
   							} catch (Exception e) {
   								e.printStackTrace();
   							}
   							if (list != null && list.size() > 0) {
   								List<String> willingLevelNameList = new ArrayList<String>();
   								for (WillingLevelDTO willingLevelDTO : list) {
   									if( StringUtil.isNotEmpty( willingLevelDTO.getRepresent() )){
   				    					willingLevelNameList.add(willingLevelDTO.getName()+"    "+willingLevelDTO.getRepresent()); 									
   									}else{
   				    					willingLevelNameList.add(willingLevelDTO.getName()+"    - - - -"); 
   									}
   								}
   								willingLevelNames =willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
   					        }
   						}   
   					}).start();
   				}

   				public void onFailure(Throwable t, int errorNo, String strMsg) {
   					super.onFailure(t, errorNo, strMsg);
   					// Local fallback: levels with a description show it; others skip O, F and
   					// O(订车), and a level with a day setting gets a schedule line built from its
   					// gap, times and first-retouch flag.
   					List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
   					if (list != null && list.size() > 0) {
   						List<String> willingLevelNameList = new ArrayList<String>();
   						for (WillingLevel willingLevel : list) {
   			        		  if( StringUtil.isNotEmpty(willingLevel.getRepresent()) ){
	        					  willingLevelNameList.add(willingLevel.getName()+"    "+willingLevel.getRepresent());
   					          }else{
   					        	if( "O".equals(willingLevel.getName()) ||
   					        		"F".equals(willingLevel.getName()) ||
   					        		"O(订车)".equals(willingLevel.getName()))
   					        	continue;

   					        	if( StringUtil.isNotEmpty(willingLevel.getDay()) ){
   					        		StringBuilder levelMsgSb = new StringBuilder("");
   					        		if( willingLevel.getFirstRetouch() != null ){
   					        			// With name A, gap 3, times 5 and first-retouch true this
   					        			// yields A, four spaces, then the gap, count and push
   					        			// texts, ending with the push-on-creation text.
   					        			levelMsgSb.append(willingLevel.getName())
   					        					  .append("    ")
   	   					                          .append("每")
   					        			       		.append(willingLevel.getGapDay())
   					        			       		.append("天推送一次，")
   	   		    					                  .append("共")
   	   		    					                  .append(willingLevel.getTimes())
   	   		    					                  .append("次。")
   	   		    					                  .append("建卡当天")
   	   		    					                  .append((willingLevel.getFirstRetouch())?"推送任务":"不推送任务");
   					        		}else{
   					        			levelMsgSb.append(willingLevel.getName())
   					        					  .append("    ")
   	   					                          .append("每")
   					        			       		.append(willingLevel.getGapDay())
   					        			       		.append("天推送一次，")
   	   		    					                  .append("共")
   	   		    					                  .append(willingLevel.getTimes())
   	   		    					                  .append("次。")
   	   		    					              	  .append("建卡当天不推送任务");
   					        		}
   					        		willingLevelNameList.add(levelMsgSb.toString());
   					        	}else if( willingLevel.getFirstRetouch() != null ){
   		    					  	if( (willingLevel.getFirstRetouch()) ){
   		    					  		willingLevelNameList.add(willingLevel.getName()+"    " + "建卡当天推送任务"); 
   		    					  	}else{
   		    					  		willingLevelNameList.add(willingLevel.getName()+"    " + "——");  
   		    					  	}
   					        	} 
   					          }
   						}
   						willingLevelNames =willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
   					}
   				}
   			});
        }
        textViewName.setText(customer.getName());
        textViewPhone.setText(customer.getPhone());
        // The current level label always shows the fixed text "O(订车)", whatever the customer's
        // level is.
        textViewWillingLevelCurrent.setText("O(订车)");  
        if("value_status_deal".equals(reason) || "value_status_lose".equals(reason)
       		 || "value_status_lose_apply".equals(reason)){
        	XLog.d("909808089088080000000000000000000");
        	textViewLoseReason.setText("");
        	textViewLoseReason.setVisibility(View.GONE);
        	textViewLoseReasonBg.setVisibility(View.VISIBLE);
        	textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
        	ImageUtil.gray(textViewLoseReasonBg.getBackground());
        }

		// Configures the reason icons for the reason text chosen by initData or stored on the
		// loaded history.
		if (history.getReason().equals("备注")) {
	        	
			initReasonManualRemark();
		} else if (history.getReason().equals("到店")) {
			initReasonArrive();
		} else if (history.getReason().equals("来电")) {
			initReasonIn();
		} else if (history.getReason().equals("去电")) {
			initReasonOut();
		}

		setOption();
		
		//下次联络时间从客户获取
		if((customer.getScheduleDate() != null)){
			textViewRetouchTaskDate.setBackgroundResource(R.color.white);
			textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
			history.setRetouchOn(customer.getScheduleDate());
		}
    }
    
    /**
     * Greys the lose reason icon for dealt customers; called again after each reason change
     * because those reset the icon's colour filter.
     */
    private void setOption() {
        if ("成交客户".equals(history.getCustomer().getStatus())) {
            ImageUtil.gray(textViewLoseReasonBg.getBackground());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (data == null) {
            return;
        }
        
        switch (requestCode) {
        // Stores the chosen test-drive serial on the history; an unknown or missing serial id only
        // toasts.
        case RESULT_CODE_TRY_CAR: //试驾选择车型
            String serialId = data.getStringExtra("key_serial_id");
            if( serialId == null ){
            	UIUtil.toastLong("车型选择失败");
				break;
            }
    		Serial serial = SerialService.getInstance().load(
    				serialId);
    		if (serial == null) {
    			UIUtil.toastLong("车型选择失败");
    		}else{
    			history.setTrySerial(serial);
    		}
            
            break;
        // Asks for a VIN after a deal serial is chosen; both buttons store the serial, a deal car
        // type of the form [brand, brand, serial name] and isDeal true.
        case RESULT_CODE_DEAL:   //成交选择车型
            UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过",
            		"确定", "取消", 
            		new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int which) {
	 							try {
									// The skip path writes the mShowing field of the dialog's
									// superclass through reflection after handling the choice; any
									// exception here is swallowed.
									Field field = dialog.getClass().getSuperclass().getDeclaredField(
											   "mShowing");
									field.setAccessible(true);
									
		 							String dealSerialId = data.getStringExtra("key_serial_id");
		 				            if( dealSerialId == null ){
		 				            	UIUtil.toastLong("车型选择失败");
		 								field.set(dialog, true);
		 				            }else{
		 				        		Serial dealSerial = SerialService.getInstance().load(dealSerialId);
		 				        		if (dealSerial == null) {
			 				            	UIUtil.toastLong("车型选择失败");
			 								field.set(dialog, true);
		 				        		}else{
											textViewDealCarVin.setText("");
		 				        			history.setDealSerial(dealSerial);
											JsonArray array = new JsonArray();
											array.add(new JsonPrimitive(dealSerial.getBrand()));
											array.add(new JsonPrimitive(dealSerial.getBrand()));
			 				        		array.add(new JsonPrimitive(dealSerial.getName()));
			 				        		history.setDealCarType(array.toString()); 
											history.setVinNumber("");
											history.setIsDeal(true);
			 								field.set(dialog, true);
		 				        		}
		 				            }
									
									}catch (Exception e) {
								}
 							
						}
	 				}, 
            		new UIUtil.InputDialogSaveListener() {
            			public boolean save(EditText editText) {
            				// A VIN shorter than 17 characters is refused and the dialog stays; 17
            				// or more characters are accepted as typed.
            				if(editText.getText().toString().length()<17){
            					UIUtil.toastLong("VIN number 位数不正确，请确认！");
            					return false;
            				}else{
            				 String dealSerialId = data
            				 .getStringExtra("key_serial_id");
            				 if (dealSerialId == null) {
							  UIUtil.toastLong("车型选择失败");
							  return false;
             				 } else {
								Serial dealSerial = SerialService.getInstance().load(
												dealSerialId);
								if (dealSerial == null) {
									UIUtil.toastLong("车型选择失败");
									return false;
								} else {
									textViewDealCarVin.setText("");
									history.setDealSerial(dealSerial);
									JsonArray array = new JsonArray();
									array.add(new JsonPrimitive(dealSerial.getBrand()));
									array.add(new JsonPrimitive(dealSerial.getBrand()));
									array.add(new JsonPrimitive(dealSerial
											.getName()));
									history.setDealCarType(array.toString());
									history.setVinNumber(editText.getText()
											.toString());
									history.setIsDeal(true);
									return true;
								}
							}
            			  }
            			}
				   });     
                	// Runs as soon as the dialog is shown, not after the user's choice.
                	ImageUtil.gray(textViewLoseReasonBg.getBackground());
            break;
        // A single photo comes back as key_image_path; a null path means an album pick whose paths
        // are appended one by one from key_album_path.
        case RESULT_CODE_HISTORY_UPLOAD_IMG:
        	ArrayList<String> galleryDatas = new ArrayList<String>();
    		if(data != null){
    			String imgPath = data.getStringExtra("key_image_path");
    			//为null时为多张图片返回的结果
				if(imgPath == null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						UIUtil.dismissLoadingDialog();
						if(bundle.getStringArrayList("key_album_path") != null){
							ArrayList<String> listfile = bundle.getStringArrayList("key_album_path");
							if(listfile != null){
								for (int i = 0; i < listfile.size(); i++) {
									imgUrls = insert(imgUrls, listfile.get(i));
								}
								// The load button is greyed once five or more photos are held and
								// un-greyed below that.
								if(imgUrls!=null && imgUrls.length >= IMAGE_NUM){
									initHistoryImgManualGray(true);
								}else{
									initHistoryImgManualGray(false);
								}
								setImage();
							}
						}
					}
					break;
				}
    			File file = new File(imgPath);
    			if(file.exists()){
					imgUrls = insert(imgUrls, imgPath);
					if(imgUrls!=null && imgUrls.length >= IMAGE_NUM){
						initHistoryImgManualGray(true);
					}else{
						initHistoryImgManualGray(false);
					}
					setImage();
			    }else{
			    	// A camera result whose file is missing only toasts and keeps the current
			    	// photos.
			    	UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
			    }
    		}
	        break;
        // The viewer returns the index as a string; -1 stays when it gives none, e.g. for
        // ["a","b","c"] and index 1 the result is ["a","c"].
        case RESULT_CODE_HISTORY_DELETE_IMG:
        	int pos = -1;
        	if(data != null){
        		pos =Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
        	}
        	XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG"+pos);
        	if(pos!=-1){
        				imgUrls = delete(imgUrls, pos);
        	}
        	if(imgUrls!=null && imgUrls.length >= IMAGE_NUM){
				initHistoryImgManualGray(true);
			}else{
				initHistoryImgManualGray(false);
				setImage();
			}
			break;
        // Both the reason and the sub-reason are required; the history is then marked lost and the
        // reason text replaces the icon at 14sp.
        case RESULT_CODE_LOSE_REASON:
        	String losereason = data.getStringExtra("losereason");
        	String sublosereason = data.getStringExtra("sublosereason");
        	
        	if(losereason == null||sublosereason == null  ){
        		
        		  UIUtil.toastLong("战败原因选择失败，请重试");	
        	      
        	}else{ 
        history.setIsLost(true); 
        	 history.setLoseReason(losereason); 
        	 history.setLoseSubreason(sublosereason); 
        	 
                textViewLoseReasonBg.setText(losereason);
             	textViewLoseReasonBg.setVisibility(View.VISIBLE);
             	textViewLoseReasonBg.setBackgroundResource(R.color.white);
             	textViewLoseReasonBg.setTextSize(14);
        	}
        	 break;

        default:
        	
            break;
        }

    }
    
    /** 上传商谈记录后，刷新界面或退出 */
    private void routeHistoryAction() {
    	
        buttonSave.setEnabled(true);
        UIUtil.dismissLoadingDialog();

        // Manual remark and manual visit are matched by the intent key first, so a manual visit,
        // whose reason text is also "到店", returns RESULT_OK instead of opening the detail screen.
        if ("value_reason_manual_remark".equals(reason)) { // 手动输入备注
            setResult(RESULT_OK);
            
        } else if ("value_reason_manual_arrive".equals(reason)) {  //手动输入到店
            setResult(RESULT_OK);

        }else if ("到店".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
  
        }else if ("来电".equals(history.getReason())) {
             startCustomerInfoScreenFromCall();
   
         }else if ("去电".equals(history.getReason())) {
             startCustomerInfoScreenFromCall();
   
         }else {
            setResult(RESULT_OK);
        }
        finish();
    }
    @Override
    public void onBackPressed() {
    	if("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) { 
    		UIUtil.confirmExit(context,"温馨提示","确认离开此页面吗？离开后修改信息将不会保留。",
        			"确认",new DialogInterface.OnClickListener() {
    	        	public void onClick(DialogInterface dialog, int which) {
    	        		HideSoftInputUtil.toggleInput(context);
    	        		dialog.dismiss();
    	        		startCustomerInfoScreenFromCall();
					    ((Activity)context).finish();	
    	        	}
    	        },"取消",new DialogInterface.OnClickListener() {
    	        	public void onClick(DialogInterface dialog, int which) {
    	        		dialog.dismiss();
    	        	}
    	        });
    	} else {
    		cancleWarn();
    	}
    }
    /**
     * For an incoming call the other two reason icons are greyed and disabled, the remark icon
     * hidden, and the extra section is shown only to the customer's own consultant.
     */
    private void initReasonIn() {
        ImageUtil.gray(imageViewArrive.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewArrive.setEnabled(false);
        imageViewOut.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);
        if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        	   mLinearLayout.setVisibility(View.GONE);
              }else{
        	   mLinearLayout.setVisibility(View.VISIBLE);
              }
        editTextContent.setHint("请输入商谈内容");
    }
	/**
	 * Picks the detail screen by customer status: active or lose-related statuses open the willing
	 * screen, booking statuses the booking screen, any other status the deal screen.
	 */
	private void startCustomerInfoScreenFromCall() {
	    setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
	    Intent intent = null;
		if("有效客户".equals(history.getCustomer().getStatus()) ||
				"申请战败".equals(history.getCustomer().getStatus())
				||  "战败客户".equals(history.getCustomer().getStatus()) ) {
			intent = new Intent(CustomerInfoVehicleBookingHistoryFormScreen.this, CustomerInfoWillingScreen.class);
		}else if("订车客户".equals(history.getCustomer().getStatus()) ||
				"订车申请战败".equals(history.getCustomer().getStatus()) ){
			intent = new Intent(CustomerInfoVehicleBookingHistoryFormScreen.this, CustomerInfoBookingScreen.class);
		}  else {
			intent = new Intent(CustomerInfoVehicleBookingHistoryFormScreen.this, CustomerInfoDealScreen.class);
		}
		intent.putExtra("key_customer_id", history.getCustomerId());
		intent.putExtra("key_viewpager_id", "1");
		// Opens the screen with request code 0, then broadcasts a refresh so the main screen
		// reloads its lists.
		startActivityForResult(intent, RESULT_CODE_TRY_CAR);

		Intent intentRefresh = new Intent();
		intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
    }
    /**
     * Same setup as initReasonIn with the incoming and visit icons disabled instead.
     */
    private void initReasonOut() {

        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewArrive.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewArrive.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);
        if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        	 mLinearLayout.setVisibility(View.GONE);
        }else{
        	   mLinearLayout.setVisibility(View.VISIBLE);
              }
        editTextContent.setHint("请输入商谈内容");
    }

    private void initReasonArrive() {
        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewOut.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);
        if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        	mLinearLayout.setVisibility(View.GONE);
        }else{
        	mLinearLayout.setVisibility(View.VISIBLE);
        }
        editTextContent.setHint("请输入商谈内容");
    }
    /**
     * Dims the remark icon and fully shows the visit icon; before API 11 the int form is used,
     * where 80 of 255 is about the 0.3 used above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualArrive() {
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
    		imageViewRemark.setAlpha((float) 0.3);
    		imageViewArrive.setAlpha((float)1);
    	}else{
    		imageViewRemark.setAlpha(80);
    		imageViewArrive.setAlpha(255);
    	}
    	Customer customer = history.getCustomer();
        // Dealt, booking lose-pending and lost customers get the lose field reset to the greyed
        // empty icon; other statuses clear the grey filter.
        if ("成交客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) ||"战败客户".equals(customer.getStatus())) {
        	textViewLoseReason.setText("");
        	textViewLoseReason.setVisibility(View.GONE);
        	textViewLoseReasonBg.setVisibility(View.VISIBLE);
        	textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
        	ImageUtil.gray(textViewLoseReasonBg.getBackground());
        } else{
        	textViewLoseReasonBg.getBackground().setColorFilter(null);
        }
        setOption();
        editTextContent.setHint("请输入商谈内容");
    }
    @SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean isGray) {
    	//图片达到上限时置灰
    	if(isGray){
    		ImageUtil.gray(textViewHistoryImgLoad.getBackground());
    	}else{
    		textViewHistoryImgLoad.getBackground().setColorFilter(null);
    	}
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualRemark() {
    	imageViewIn.setVisibility(View.GONE);
        imageViewOut.setVisibility(View.GONE);
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
    		imageViewArrive.setAlpha((float) 0.3);
    		imageViewRemark.setAlpha((float)1);
    	}else{
    		imageViewArrive.setAlpha(80);
    		imageViewRemark.setAlpha(255);
    	}
        if(!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())){
        	mLinearLayout.setVisibility(View.GONE);
        }else{
        	mLinearLayout.setVisibility(View.VISIBLE);
              }
    	 setOption();
         editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
    }
    /** 更新用户个人信息 */
    private void updateCustomer(final int syncWhen) {
    	 final Customer customer = history.getCustomer();
    	CustomerRemoteService.getInstance().update(
        		history.getCustomer(), null, new AsyncCallBack<Response<String>>() {
        			public void onSuccess(Response<String> response) {
        				super.onSuccess(response);
        				if(syncWhen == CUSTOMER_SYNC_BEFORE) {
        					syncHistory();
        				} else {
        					routeHistoryAction();
        				}
        			}

        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				super.onFailure(t, errorNo, strMsg);
        				// Error 103000 deletes all local data of this customer, toasts that the
        				// number exists and finishes without uploading the history; other errors
        				// still upload the history.
        				if(errorNo == 103000) {
        					CustomerService.getInstance().deleteAllCustomerData(customer.getId());
        					UIUtil.toastLong("号码已存在");
            				finish();
        				}else {
        					syncHistory();
        				}
        			}
    			});
    }

    
    /**
     * Without a remote customer id the customer is created on the server; with one the server copy
     * is fetched and merged into the local store.
     */
    private void syncCustomer(final int syncWhen) {
    	if ( null == history.getRemoteCustomerId() ) {
    		//上传用户个人信息
    		final Customer customer = history.getCustomer();
    		CustomerRemoteService.getInstance().add(history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
    			public void onSuccess(Response<JsonObject> response) {
    				super.onSuccess(response);
	   					String customerId = null;
	   					String eventId = null;
	   					try {
	   						// The reply must hold _id and eventId strings; on a parse error the
	   						// toast is shown and null ids are still stored on the customer and the
	   						// history.
	   						customerId = response.getData().get("_id").getAsString();
	   						eventId = response.getData().get("eventId").getAsString();
	   				}catch (Exception e){
	   				UIUtil.toastCenter("服务器返回错误，创建不成功" );
	  			}
	  			customer.setRemoteId(customerId);
	  			customer.setSaleEventId(eventId);
	   				CustomerService.getInstance().save(customer);
	   				
	   				history.setRemoteCustomerId(customerId);
   					HistoryService.getInstance().save(history);
       				// BEFORE continues into the history upload now that the customer has a remote
       				// id; AFTER ends the save flow.
       				if(syncWhen == CUSTOMER_SYNC_BEFORE) {
       					syncHistory();
       				} else {
    	   				routeHistoryAction();
       				}
    			}
    			public void onFailure(Throwable t, int errorNo, String strMsg) {
    				super.onFailure(t, errorNo, strMsg);
    				if(errorNo == 103000) {
    					CustomerService.getInstance().deleteAllCustomerData(customer.getId());
    					UIUtil.toastLong("号码已存在");
        				finish();
    				}else {
    					syncHistory();
    				}
    			}
			});
    	} else {
    		// Fetches the server copy and matches it to a local customer by remote id and sale
    		// event id, reusing the local id so the save targets that row.
    		CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(), new AsyncCallBack<Response<CustomerDTO>>() {
    			public void onSuccess(Response<CustomerDTO> response) {
    				super.onSuccess(response);
    				
    				Customer customer = response.getData().toCustomer();
    					Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(
    									customer.getRemoteId(), customer.getSaleEventId());
    					if (localCustomer != null) {
							customer.setId(localCustomer.getId());
							// A local copy with changes not yet uploaded is kept; a synced one takes the server copy.
							CustomerService.getInstance().save(Boolean.TRUE.equals(localCustomer.getIsSync()) ? customer : localCustomer);
						} else {
							CustomerService.getInstance().save(customer);
						}
    					if(syncWhen == CUSTOMER_SYNC_BEFORE) {
    						syncHistory();
    					} else {
    						// The AFTER branch repeats the routing of routeHistoryAction:
    						// re-enable, close dialog, result or detail screen by reason, finish.
    						buttonSave.setEnabled(true);
    						UIUtil.dismissLoadingDialog();
    						if ("value_reason_manual_remark".equals(reason)) { // 手动输入备注
    							setResult(RESULT_OK);
    						} else if ("value_reason_manual_arrive".equals(reason)) { // 手动输入到店
    							setResult(RESULT_OK);
    						} else if ("到店".equals(history.getReason())) {
    							startCustomerInfoScreenFromCall();
    						}else if ("来电".equals(history.getReason())) {
    							startCustomerInfoScreenFromCall();
    						}else if ("去电".equals(history.getReason())) {
    							startCustomerInfoScreenFromCall();
    						}else {
    							setResult(RESULT_OK);
    						}
    						finish();
    					}
    			}

    			// With BEFORE the history upload still runs; with AFTER the customer is kept
    			// unsynced, a deal is written to its status, and the screen is left.
    			public void onFailure(Throwable t, int errorNo, String strMsg) {
    				super.onFailure(t, errorNo, strMsg);
    				if(syncWhen == CUSTOMER_SYNC_BEFORE) {
    					syncHistory();
    				} else {
    					if(null !=history.getIsDeal() && history.getIsDeal())
    					{
    						history.getCustomer().setStatus("成交客户");
    					}
    					history.getCustomer().setIsSync(false);
    					CustomerService.getInstance().save(history.getCustomer());
    						routeHistoryAction();
    				}
    			}
			});
    	}
	}
    /**
     * Asks the server for a suggested next call date, skipped on a poor network or without a
     * remote customer id; the reason key and a null level are sent as they are.
     */
    private void caculateNextArriveTime(String customerRemoteId, final String reason,String newLevel) {
        if( !NetUtil.goodNet() || TextUtils.isEmpty(customerRemoteId))
            return;
        RetouchTaskRemoteService.getInstance().caculateNextTelTaskTime(customerRemoteId, reason,newLevel, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                try{
                // The reply data is a JSON object whose scheduleDate is epoch ms; only the date
                // text changes, history.retouchOn does not, and any parse error is ignored.
                Long scheduleDate = new JsonParser().parse(response.getData()).getAsJsonObject().get("scheduleDate").getAsLong();
    			Date date = new Date(scheduleDate);
                XLog.d("HistoryFormScreen caculateNextArriveTime scheduleDate=" + DateUtil.format(date, "yyyy-MM-dd"));
				textViewRetouchTaskDate.setBackgroundResource(R.color.white);
    			textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                }catch(Exception e){
                	
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }
    
    private void showTaskMessage() {
	}
    
    /**
     * Checkbox grid of the current stage's sub-labels; isChice holds one checked flag per list
     * entry and is rebuilt by both refresh methods.
     */
    public class HistoryStagesGridAdapter extends BaseAdapter {
    	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    	private List<String> stagesCheckBoxList = new ArrayList<String>();
    	private boolean[] isChice;
        private Context mContext;
        private LayoutInflater mInflater;
        String stages = "";
        /**
         * Starts with every entry unchecked; the checked flags come from choosedItemSet only when
         * refresh with a set is called.
         */
        public  HistoryStagesGridAdapter(Context context,List<String> stagesCheckBoxList){
               mContext = context;
               this.stagesCheckBoxList=stagesCheckBoxList;
               isChice=new boolean[stagesCheckBoxList.size()];
                for (int i=0;i<stagesCheckBoxList.size();i++){
                    isChice[i]=false;
                };
            
               mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           }
        public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}
        public int getCount() {
                return stagesCheckBoxList.size();
            }
 
            public Object getItem(int position) { 
                return stagesCheckBoxList.get(position); 
            }
 
            public long getItemId(int position) {
                return position;
            }
			public View getView(final int position, View convertView, ViewGroup parent) {

				HistoryStagesGridHolder holder;

				// Reuses a recycled view's holder; a new view gets a transparent button drawable
				// so only the selector background shows the check.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.history_stages_container_item, null);
					holder = new HistoryStagesGridHolder();
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.check_box_history_stage_grid_item);
					holder.checkBox.setPadding(4, 4, 4, 4);
					holder.checkBox
									.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
					holder.checkBox
							.setButtonDrawable(android.R.color.transparent);
					convertView.setTag(holder);
				} else {
					holder = (HistoryStagesGridHolder) convertView.getTag();
				}
				String info = stagesCheckBoxList.get(position);
				if (info != null) {
					holder.checkBox.setText(info);
				}
				// The checked state is set on every bind because a recycled checkbox keeps
				// whatever state its previous item had.
				if (isChice[position]) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				checkBoxList.add(holder.checkBox);
				return convertView;
			}
            /**
             * Toggles one entry and redraws; the click handler toggles again to undo a pick
             * refused by the five-label cap.
             */
            public void chiceState(int post){
                   //修改选择控制状态    
                    isChice[post]  = !isChice[post];
                    HistoryStagesGridAdapter.this.notifyDataSetChanged();

               }
               public boolean getChiceState(int post) {
                   return isChice[post];
               }
               /**
                * Swaps the list and clears every check, ignoring choosedItemSet; used on stage
                * changes.
                */
               public void refresh(List<String> list){
                    stagesCheckBoxList = list;
                    isChice=new boolean[stagesCheckBoxList.size()];
                   for (int i=0;i<stagesCheckBoxList.size();i++){
                        isChice[i]=false;
                   }
                   this.notifyDataSetChanged();
               }
               /**
                * Swaps the list and checks each entry found in the set, e.g. list [A,B,C] with set
                * {C} gives flags false, false, true.
                */
               public void refresh(List<String> list,Set<String> hasChosedItemSet){
                    stagesCheckBoxList = list;
                    isChice=new boolean[stagesCheckBoxList.size()];
                    if(hasChosedItemSet==null || hasChosedItemSet.size()<=0){
                    	for (int i=0;i<stagesCheckBoxList.size();i++){
                            isChice[i]=false;
                       }
                    }else{
                    	for (int i=0;i<stagesCheckBoxList.size();i++){
                    		if (!hasChosedItemSet.contains(stagesCheckBoxList.get(i))) {
                    			isChice[i] = false;
							}else{
								isChice[i] = true;
							}
                    	}
                    }
                   this.notifyDataSetChanged();
              
               }
               /**
                * Checked entries joined with a trailing comma, e.g. "A,C,".
                */
               public StringBuffer getSelectStages(){
                    StringBuffer sb = new StringBuffer();
                    for(int i=0;i<stagesCheckBoxList.size();i++){
                        if(isChice[i]){
                         sb.append(stagesCheckBoxList.get(i)+",");                              
                        }
                    }
                    return sb;
               }
           private class HistoryStagesGridHolder {
               public CheckBox checkBox;
           }
    }
    
    /**
     * Each row's step is stored as a decimal string, e.g. "3.0" becomes "3" through the int cast,
     * and its label is a JSON string array parsed into that step's list.
     */
    private void initBase() {
    	List<StageLabels> list = StageLabelsService.getInstance().loadAll();
		if(list!= null && list.size() > 0){
			List<String> stageList = new ArrayList<String>();
			for (StageLabels stage : list) {
				stageList.add(stage.getStage());
				String step = String.valueOf((int) Double.parseDouble(stage.getStep()));
				if ("0".equals(step)) {
					stageZeroList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("1".equals(step)) {
					stageOneList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("2".equals(step)) {
					stageTwoList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("3".equals(step)) {
					stageThreeList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("4".equals(step)) {
					stageFourList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("5".equals(step)) {
					stageFiveList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("6".equals(step)) {
					stageSixList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
			}
			historyStages = stageList;
		}
		// Runs even when the table is empty; setStages then sets historyStages to null and builds
		// no grid.
		setStages();
	}
    private void setStages() {
    	if(historyStages != null && historyStages.size() > 0 ){
    		// Stage one labels for calls; other reasons switch to stage three and show the stage
    		// zero radio. Both choices are replaced by setDefaultStages below.
    		historyStageLabels = stageOneList;
    			if (!"value_reason_in".equals(reason) && !"value_reason_out".equals(reason)) {
    				historyStageLabels = stageThreeList;
    				// This check fires onCheckedChanged before gridAdapter exists, which is why
    				// that handler tests the adapter for null.
    				radioGroupPhase.check(radioButtonOne.getId());
    				radioButtonZero.setVisibility(View.VISIBLE);
				}
    		if(historyStageLabels!=null&&historyStageLabels.size()!=0){
		        gridAdapter = new HistoryStagesGridAdapter(this,historyStageLabels);
		        gridViewStage.setAdapter(gridAdapter);
				gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		                // Toggles first and then reads the new state: a check adds the label while
		                // fewer than five are held, so a sixth pick is undone with a toast; an
		                // uncheck removes it.
		                gridAdapter.chiceState(position);
		                String info=historyStageLabels.get(position);
		        		if(info!=null){
		        		XLog.d("~~~~~$$$$$$~~~item 的checkbox 点击项："+info+",checked="+gridAdapter.getChiceState(position));
		                   if(gridAdapter.getChiceState(position)){
		                  	if(choosedItemSet.size()<=4){
		                   		choosedItemSet.add(info);
		          				resetChoosedItemdLabel(info,"add");
		                   	}else{
		                   		UIUtil.toastCenter("子标签最多选择5个");
		                   		gridAdapter.chiceState(position);
		                   	}
		                  }else{
		                       choosedItemSet.remove(info);
		          				resetChoosedItemdLabel(info,"del");
		                  }
		        		}else{
		        			XLog.d("~~******$$$$$****item 的checkbox 点击项==null,checked="+gridAdapter.getChiceState(position));
		        		}
		            }
		        });
    			// Overrides the stage chosen above: the name "议价" selects the stage two list and
    			// radio.
    			setDefaultStages("议价");
    		}
    	}else{
    		historyStages = null;
    		XLog.d("PPPPPPPPPPPPPPPPPPPPP (historyStages=null)?:"+historyStages);
    	}
	}
    /**
     * Insertion-ordered, so the chips show labels in the order they were picked; shared by the
     * grid, the chips and the save path, and kept across stage changes.
     */
    private LinkedHashSet<String> choosedItemSet = new LinkedHashSet<String>();
    /**
     * Maps a stage name to its sub-label list and radio; for "议价" the first matching branch picks
     * stage two, and an unknown name keeps the current list.
     */
    private void setDefaultStages(String info) {
        historyStagesSel = info;
	    if("购车需求".equals(info)){
		    historyStageLabels = stageZeroList;
		    radioGroupPhase.check(radioButtonZero.getId());
	    }else if("关注指标".equals(info)){
		    historyStageLabels = stageOneList;
		    radioGroupPhase.check(radioButtonOne.getId());
	    }else if("议价".equals(info)){
	    	historyStageLabels = stageTwoList;
		    radioGroupPhase.check(radioButtonTwo.getId());
		}else if("选择车型".equals(info)){
			historyStageLabels = stageThreeList;
			 radioGroupPhase.check(radioButtonThree.getId());
		}else if("议价".equals(info)){
			historyStageLabels = stageFourList;
			 radioGroupPhase.check(radioButtonFour.getId());
		}else if("签约".equals(info)){
			historyStageLabels = stageFiveList;
			 radioGroupPhase.check(radioButtonFive.getId());
		}else if("交车".equals(info)){
			historyStageLabels = stageSixList;
			 radioGroupPhase.check(radioButtonSix.getId());
		}
	    //RadioGroup setChecked后，设置Onchage
		radioGroupPhase.setOnCheckedChangeListener(CustomerInfoVehicleBookingHistoryFormScreen.this);
	    // Clears all checks in the grid, although chips already chosen stay in choosedItemSet.
	    gridAdapter.refresh(historyStageLabels);
    }
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	if(checkedId == radioButtonZero.getId()){
    		historyStageLabels = stageZeroList;
    		textViewRadioOne.setTextColor(getResources().getColor(R.color.main));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
    		radioButtonZero.setTextColor(getResources().getColor(R.color.main));
    		radioButtonOne.setTextColor(getResources().getColor(R.color.black));
    		radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
    		radioButtonThree.setTextColor(getResources().getColor(R.color.black));
    		radioButtonFour.setTextColor(getResources().getColor(R.color.black));
    		radioButtonFive.setTextColor(getResources().getColor(R.color.black));
    		radioButtonSix.setTextColor(getResources().getColor(R.color.black));
    		historyStagesSel = "购车需求";
		}else if(checkedId == radioButtonOne.getId()){
			historyStageLabels = stageOneList;
			textViewRadioOne.setTextColor(getResources().getColor(R.color.main));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
    		radioButtonZero.setTextColor(getResources().getColor(R.color.black));
	        radioButtonOne.setTextColor(getResources().getColor(R.color.main));
	        radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
	        radioButtonThree.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFour.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFive.setTextColor(getResources().getColor(R.color.black));
	        radioButtonSix.setTextColor(getResources().getColor(R.color.black));
    		historyStagesSel = "关注指标";
		}else if(checkedId == radioButtonTwo.getId()){
			historyStageLabels = stageTwoList;
			radioButtonZero.setTextColor(getResources().getColor(R.color.black));
    		textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
    		radioButtonOne.setTextColor(getResources().getColor(R.color.black));
	        radioButtonTwo.setTextColor(getResources().getColor(R.color.main));
	        radioButtonThree.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFour.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFive.setTextColor(getResources().getColor(R.color.black));
	        radioButtonSix.setTextColor(getResources().getColor(R.color.black));
		    historyStagesSel = "议价";
		}else if(checkedId == radioButtonThree.getId()){
			historyStageLabels = stageThreeList;
			radioButtonZero.setTextColor(getResources().getColor(R.color.black));
    		textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
	        radioButtonOne.setTextColor(getResources().getColor(R.color.black));
	        radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
	        radioButtonThree.setTextColor(getResources().getColor(R.color.main));
	        radioButtonFour.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFive.setTextColor(getResources().getColor(R.color.black));
	        radioButtonSix.setTextColor(getResources().getColor(R.color.black));       
	        historyStagesSel = "选择车型";
		}else if(checkedId == radioButtonFour.getId()){
			historyStageLabels = stageFourList;
			radioButtonZero.setTextColor(getResources().getColor(R.color.black));
    		textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
	        radioButtonOne.setTextColor(getResources().getColor(R.color.black));
	        radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
	        radioButtonThree.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFour.setTextColor(getResources().getColor(R.color.main));
	        radioButtonFive.setTextColor(getResources().getColor(R.color.black));
	        radioButtonSix.setTextColor(getResources().getColor(R.color.black));
	        // The fourth radio stores the same stage name as the second, so the saved stages text
	        // is the same for both.
	        historyStagesSel = "议价";
		}else if(checkedId == radioButtonFive.getId()){
			historyStageLabels = stageFiveList;
			radioButtonZero.setTextColor(getResources().getColor(R.color.black));
    		textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
	        radioButtonOne.setTextColor(getResources().getColor(R.color.black));
	        radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
	        radioButtonThree.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFour.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFive.setTextColor(getResources().getColor(R.color.main));
	        radioButtonSix.setTextColor(getResources().getColor(R.color.black));
	        historyStagesSel = "签约";
		}else if(checkedId == radioButtonSix.getId()){
			historyStageLabels = stageSixList;
			radioButtonZero.setTextColor(getResources().getColor(R.color.black));
    		textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
    		textViewRadioSix.setTextColor(getResources().getColor(R.color.main));
	        radioButtonOne.setTextColor(getResources().getColor(R.color.black));
	        radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
	        radioButtonThree.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFour.setTextColor(getResources().getColor(R.color.black));
	        radioButtonFive.setTextColor(getResources().getColor(R.color.black));
	        radioButtonSix.setTextColor(getResources().getColor(R.color.main));
	        historyStagesSel = "交车";
		}
    	// Null only while setStages has not yet created the adapter.
    	if(gridAdapter!=null){
    	gridAdapter.refresh(historyStageLabels);
    	}
	}
    /**
     * Builds a new adapter on every call so the grid matches imgUrls; a tap opens the viewer at
     * that position, and no photos hide the grid.
     */
    private void setImage() {
    	//刷新图片
    	if (imgUrls!=null && imgUrls.length > 0) {
	    	gridViewImg.setVisibility(View.VISIBLE);
    		gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, this);
		    gridViewImg.setAdapter(gridAdapterImg);
	    	gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	imageBrower(position, imgUrls);
	
	            }
	
	        });
    	} else {
    		gridViewImg.setVisibility(View.GONE);
    	}
	}
    /**
     * 插入数组
     * @param arr 
     *           目标数组
     * @param str
     *           插入值
     * @return
     */
    public String[] insert(String[] arr, String str) {
        int size = 0;
        String[] tmp = null;
        if(arr != null){
            size = arr.length;
            tmp = new String[size + 1];
            System.arraycopy(arr, 0, tmp, 0, size);
            tmp[size] = str;
        }else{
            tmp = new String[]{str};
        }
        return tmp;
    }

    /**
     * 删除数组元素
     * 
     * @param arr
     *           目标数组
     * @param index
     *           删除位置
     * @return
     */
    public String[] delete(String[] arr, int index) {
        String[] tmp = new String[arr.length - 1];
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
        return tmp;
    }

    
	/**
	 * Sends all paths and the tapped index to the viewer with request code 6, so its reply drives
	 * the delete branch of onActivityResult.
	 */
	private void imageBrower(int position, String[] urls) {
        try {
            Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_title", true);
            startActivityForResult(intent,RESULT_CODE_HISTORY_DELETE_IMG);
        }catch(Exception ex){
            ex.printStackTrace();

        }

    }
	
	  @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        InputMethodManager imm =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);            
	        if (event.getAction() == MotionEvent.ACTION_DOWN){
	            System.out.println("down");
	            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
	                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	        }       
	        return super.onTouchEvent(event);
	    }
	    
	    /**
	     * Request codes for onActivityResult; 9 equals the literal used when opening the lose
	     * reason picker in onClick.
	     */
	    private final int RESULT_CODE_TRY_CAR=0,RESULT_CODE_DEAL=1;
	    private final int RESULT_CODE_BOOKING=7,RESULT_CODE_DELIVERY=8,RESULT_CODE_LOSE_REASON=9;
	    /**
	     * Common exit confirmation for reasons other than phone calls.
	     */
	    public void cancleWarn(){
	    	 UIUtil.confirmExitCommon(CustomerInfoVehicleBookingHistoryFormScreen.this);
	    }
    
    /** 成交车型VIN */
    private AutoAjustSizeTextView textViewDealCarVin;

    /**
     * Set by the monitoring agent through _nbs_setTrace; not read in this class.
     */
    public NBSTraceUnit _nbs_trace;

    public void _nbs_setTrace(NBSTraceUnit trace) {
        _nbs_trace = trace;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}
	@Override  
    public void onPostCreate(Bundle b){
            NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(b);
    }  
    @Override  
    public void onPostResume(){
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
