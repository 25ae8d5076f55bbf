package cn.obrotec.sa.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelHelpInfoDialog;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Form screen for a customer's intent details. Every click is wrapped in a trace enter and exit
 * pair, so each early return must also call the exit.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

	@InjectView(R.id.image_view_customer_form_new_fragment_attention)private ImageView imageViewAttention;//关注按钮
	
    /**
     * 客户ID
     */
    Long customerId;

    /**
     * 重复提交 时间
     */
    long lastClick;
    /**
     * 是否保存中
     */
    private boolean doSaving;



    /**
     * 关注客户对象(用于远程操作)
     */
    private Customer customerAttention;
    
    /**
     * Serial picked on this screen. It stays null until one is chosen, and while null the
     * serial-model check falls back to the customer's original serial.
     */
    private Serial serial;
    
  //意向等级
 	@InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
 	private TextView textViewWillingLevel;
 	/**
 	 * Starts empty so the first tap loads base data rather than showing an empty dialog.
 	 */
 	private String[] willingLevelNames = new String[] {};
 	
 	//车系
 	@InjectView(R.id.text_view_customer_info_form_create_willing_serial)
 	private TextView textViewSerial;
 	
 	//年龄组
 	@InjectView(R.id.text_view_customer_info_form_create_willing_age_group)
 	private TextView textViewAgeGroup;
 	/**
 	 * Empty until base data is loaded; see the age group click.
 	 */
 	private String[] ageGroupNames = new String[] {};
 	
 	//出生 年
 	@InjectView(R.id.text_view_customer_info_form_create_willing_year)
 	private TextView textViewYear;
 	//出生月
 	@InjectView(R.id.text_view_customer_info_form_create_willing_month)
 	private TextView textViewMonth;
 	//出生日
 	@InjectView(R.id.text_view_customer_info_form_create_willing_day)
 	private TextView textViewDay;
	
 	//职业
 	@InjectView(R.id.text_view_customer_info_form_create_willing_profession)
 	private TextView textViewProfession;
 	private String[] professionNames;
 	
 	// 手机 
 	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
 	private EditText editTextPhone;
 	
 	//替换购买时间 年
 	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
 	private TextView textViewBuyCarYear;
 	//替换购买时间 月
 	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
 	private TextView textViewBuyCarMonth;
 	
 	/**
 	 * Form-side customer that the pickers write into.
 	 */
 	private Customer customer;
 	
 	/**
 	 * Label of the button that opened this screen. It selects the save path and the offline rules.
 	 */
 	String buttonFromFlag;
    /**
     * 历史记录 如果为空就新建 反之更新
     */
    private History history;
    
    

	/**
	 * Handles all form clicks. Paths that return early call onClickEventExit themselves, because
	 * the shared exit call at the end of the method is skipped.
	 */
	public void onClick(View v) {
	    NBSEventTraceEngine.onClickEventEnter(v, this);
	    switch (v.getId()) {
            case R.id.image_view_customer_form_new_fragment_search:
                // Passes the phone typed so far to the search; results return with request code 1.
                Intent intent = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerSearchListScreen.class);
                intent.putExtra("key_customer_phone", editTextPhone.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.text_view_customer_info_form_create_willing_create_reason:
                // The reason screen reports back with request code 999.
                startActivityForResult(new Intent(this,HistoryFormSourceScreen.class),999);
                break;
            case R.id.text_view_customer_info_form_create_willing_willing_level:

                // While the level names are still empty, the tap only triggers initBase() and
                // returns. The user has to tap again to get the dialog.
                if(willingLevelNames.length == 0){
                    initBase();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (customer.getWillingLevel() != null) {
                    for (int i = 0; i < willingLevelNames.length; i++) {
                        if (willingLevelNames[i].equals(customer.getWillingLevel())) {
                            break;
                        }
                    }
                }
                showWillingLevelDialog();
                break;
            case R.id.text_view_customer_info_form_create_willing_buy_car_year:
                // An empty year opens the picker. Otherwise the user chooses between clearing and
                // re-picking, and clearing empties both year and month and nulls replaceBuyOn.
                if (textViewBuyCarYear.getText().toString().equals("")) {

                    showReplaceBuyOnYear();

                }else{

                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewBuyCarYear.setText("");
                                    textViewBuyCarMonth.setText("");
                                    customer.setReplaceBuyOn(null);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showReplaceBuyOnYear();
                                }
                            }
                    );


                }
                break;

            case R.id.text_view_customer_info_form_create_willing_buy_car_month:
                // Tapping the month also starts from the year picker, so a month is never chosen
                // without a year.
                if (textViewBuyCarMonth.getText().toString().equals("")) {
                    showReplaceBuyOnYear();
                }else{
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewBuyCarYear.setText("");
                                    textViewBuyCarMonth.setText("");
                                    customer.setReplaceBuyOn(null);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showReplaceBuyOnYear();
                                }
                            }
                    );
                }

                break;

            case R.id.text_view_customer_info_form_create_willing_serial:
                // With a single brand, the brand list is skipped and the serial list opens
                // directly. Both results come back with request code 0.
                if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {
                    startActivityForResult(new Intent(this, SerialListScreen.class), 0);
                } else {
                    startActivityForResult(new Intent(this, BrandListScreen.class), 0);
                }
                break;
            case R.id.text_view_customer_info_form_create_willing_serial_model:
                //这个地方要判断  如果此车系下有车型 才显示 没有 就不显示
                if((serial == null && !isOriginalHasSerialModelOfSerial()) || (serial != null && serial.getHasModel() !=null && !serial.getHasModel()) ){
                    UIUtil.toastCenter("所选车系下没有对应的年款车型");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Intent serialModelListScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, SerialModelListScreen.class);
                if (serial != null){
                    serialModelListScreen.putExtra("serialId", serial.getId());
                    serialModelListScreen.putExtra("serialName", serial.getName());
                    startActivityForResult(serialModelListScreen, 5);
                }else {
                    // Without a serial object, the shown serial name is passed instead. If that is
                    // empty too, nothing opens.
                    if (StringUtil.isNotEmpty(textViewSerial.getText().toString())){
                        serialModelListScreen.putExtra("serialName", textViewSerial.getText().toString());
                        startActivityForResult(serialModelListScreen, 5);
                    }
                }
                break;

            case R.id.text_view_customer_info_form_create_willing_backupCarType:
                // The backup car picker is the reverse of the serial picker. Several brands go
                // through the brand list with fromBookingOrDelivery set, and a single brand lists
                // models by brand. Both use request code 66.
                if (!PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
                    Intent intentBrand = new Intent(this, BrandListScreen.class);
                    intentBrand.putExtra("fromBookingOrDelivery", true);
                    startActivityForResult(intentBrand, 66);
                } else {
                    startActivityForResult(new Intent(this, SerialModelByBrandListScreen.class), 66);
                }
                break;
            case R.id.text_view_customer_info_form_create_willing_pre_order:
                showPreOrderDialog();
                break;
            case R.id.text_view_customer_info_form_create_willing_pre_pay_mode:
                showPrePayModeDialog();
                break;
            case R.id.text_view_customer_info_form_create_willing_marketing_campaign:
                // A customer who already has a campaign gets the company's campaigns with the
                // current id preselected. Otherwise all stored campaigns are listed. An empty list
                // only shows a toast.
                if (customer.getCampaignId() != null) {
                    List<MarketingCampaign> items = MarketingCampaignService.getInstance().loadAllByComapanyId(App.getUser_2().getCompanyId());
                    if(items.size() >0 ) {
                        intent = new Intent(this,MarketingCampaignListScreen.class);
                        intent.putExtra("key_customer_campaign_id", customer.getCampaignId());
                        startActivityForResult(intent, 10);
                    }else {
                        if (NetUtil.goodNet()) {
                        }
                        UIUtil.toastCenter("暂无营销活动");
                   }

                } else {
                    List<MarketingCampaign> items = MarketingCampaignService.getInstance().loadAll();
                    if (items.size() > 0) {
                        startActivityForResult(new Intent(this, MarketingCampaignListScreen.class), 10);
                    } else {
                        UIUtil.toastCenter("暂无营销活动");
                    }
                }

                break;
            case R.id.text_view_customer_info_form_create_willing_age_group:

                // Same as the level picker: empty names load the base data, and no dialog opens on
                // this tap.
                if(ageGroupNames.length == 0){
                    initBase();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (customer.getAge() != null) {
                    for (int i = 0; i < ageGroupNames.length; i++) {
                        if (ageGroupNames[i].equals(customer.getAge())) {
                            break;
                        }
                    }
                }
                new PreDialog(this, "选择年龄组", customer.getAge(), ageGroupNames, textViewAgeGroup,
                        new PreDialog.PreSaveListener() {
                            public boolean save(String Pre) {
                                if (Pre == null || "".equals(Pre)) {
                                    UIUtil.toastLong("请选择年龄组");
                                    return false;
                                }

                                textViewAgeGroup.setText(Pre);
                                // The label always shows the choice. The customer's age changes
                                // only when the choice matches an entry in ageGroupNames.
                                for (int i = 0; i < ageGroupNames.length; i++) {
                                    if (Pre.equals(ageGroupNames[i])) {
                                        customer.setAge(ageGroupNames[i]);
                                    }
                                }

                                return true;
                            }

                        });

                break;

            case R.id.text_view_customer_info_form_create_willing_year:
                // Birthday works like the buy date: clearing resets year, month and day together
                // and nulls the birthday. The month and day taps below restart at the year picker.
                if (textViewYear.getText().toString().equals("")) {
                    showBirthDayYear();
                }else{
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showBirthDayYear();
                                }
                            }
                    );

                }

                break;
            case R.id.text_view_customer_info_form_create_willing_month:
                if (textViewMonth.getText().toString().equals("")) {
                    showBirthDayYear();
                }else{

                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showBirthDayYear();
                                }
                            }
                    );

                }
                break;
            case R.id.text_view_customer_info_form_create_willing_day:
                if (textViewDay.getText().toString().equals("")) {
                    showBirthDayYear();
                }else {
                    UIUtil.confirm(this, "提示", null, "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    showBirthDayYear();
                                }
                            }
                    );


                }
                break;
            case R.id.text_view_customer_info_form_create_willing_profession:

                // Same deferred loading as the other pickers. Unlike them, professionNames has no
                // initial empty array.
                if(professionNames.length == 0){
                    initBase();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (customer.getJob() != null) {
                    for (int i = 0; i < professionNames.length; i++) {
                        if (professionNames[i].equals(customer.getJob())) {
                            break;
                        }
                    }
                }
                new PreDialog(this, "选择职业", customer.getJob(), professionNames, textViewProfession,
                        new PreDialog.PreSaveListener() {
                            @Override
                            public boolean save(String Pre) {
                                if (Pre == null || "".equals(Pre)) {
                                    UIUtil.toastLong("请选择职业");
                                    return false;
                                }

                                textViewProfession.setText(Pre);
                                // The job is set only when the choice equals one of
                                // professionNames.
                                for (int i = 0; i < professionNames.length; i++) {
                                    if (Pre.equals(professionNames[i])) {
                                        customer.setJob(professionNames[i]);
                                    }
                                }

                                return true;
                            }

                        });
                break;
            // Leaving asks for confirmation first.
            case R.id.button_customer_info_form_create_willing_cancel:
                UIUtil.confirmExitCommon(this);
                break;
            case R.id.button_customer_info_form_create_willing_save:

                // The save, reach-store and remark buttons share lastClick. A tap on any one of
                // them blocks all three for 5000 ms. Because lastClick starts at 0, the first tap
                // always passes.
                if (System.currentTimeMillis() - lastClick <= 5000L) {
                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                lastClick = System.currentTimeMillis();

                // Offline checks run before the save is dispatched. Add/change purchase and
                // referral saves are refused without a network, while other saves go ahead
                // offline.
                if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮") ) {
                    UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮") ) {
                    UIUtil.toastCenter("介绍客户操作需在联网下进行");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // buttonFromFlag is compared against the literal button labels. The add/change
                // purchase flow updates the existing history, or a new one when none was given.
                // Every other flow saves with a fresh History.
                if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮") ) {
                    XLog.d("从上个页面增换购按钮调到的页面 做的保存");
                    if(history == null){
                        updateCustomerSaveHistory(new History(),"ContinueToAddOrChangCar");
                    }else {
                        updateCustomerSaveHistory(history,"ContinueToAddOrChangCar");
                    }
                }else  {
                    save(new History());
                }
                break;
        //到店
        case R.id.btn_customer_info_form_create_willing_reach_store:
            if (System.currentTimeMillis() - lastClick <= 5000L) {
                UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            lastClick = System.currentTimeMillis();

            authenticationInfo(1);
            break;
        //接待备注
        case R.id.btn_customer_info_form_create_willing_reach_remark:
            if (System.currentTimeMillis() - lastClick <= 5000L) {
                UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            lastClick = System.currentTimeMillis();
            authenticationInfo(2);
            break;
	    	case R.id.willing_help_btn_btn:
	    		new WillingLevelHelpInfoDialog(this,R.style.myDialogTheme).show();
	    		break;
            case R.id.image_view_customer_form_new_fragment_attention:
                // A customerId of zero marks a customer that has not been saved yet. Attention is
                // then toggled only on the local customer object, with no remote call.
                if(customerId==0){//未保存，没有ID时
                    if(customer.getAttention() != null && customer.getAttention()){
                        imageViewAttention.setImageResource(R.drawable.attention_no);
                        customer.setAttention(false);
                    }else{
                        imageViewAttention.setImageResource(R.drawable.attention_yes);
                        if(customer.getAttention() == null){
                            customer.setAttention(true);
                        }else{
                            customer.setAttention(true);
                        }
                    }
                }else{//已有ID的客户 远程关注
                    // Saved customers are toggled on the server first. The icon and flag flip only
                    // when the reply's status is 0, and the new state is then stored locally.
                    CustomerRemoteService.getInstance().attention(customerAttention, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            UIUtil.dismissLoadingDialog();
                            JsonParser jsonParser = new JsonParser();
                            // The response data must be a JSON object with an integer "status"
                            // field.
                            JsonObject json = (JsonObject) jsonParser.parse(response.getData());
                            int status = json.get("status").getAsInt();
                            if (status == 0) {
                                if (customerAttention.getAttention() != null && customerAttention.getAttention()){
                                    imageViewAttention.setImageResource(R.drawable.attention_no);
                                    customerAttention.setAttention(false);
                                }else {
                                    imageViewAttention.setImageResource(R.drawable.attention_yes);
                                    customerAttention.setAttention(true);
                                }
                                CustomerService.getInstance().save(customerAttention);
                            } else {
                                // The failure text is picked from the form customer's attention
                                // flag, not customerAttention's.
                                UIUtil.toastCenter(customer.getAttention()?"取消关注失败":"关注失败");
                            }
                        }
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }
                break;
	    }
	    NBSEventTraceEngine.onClickEventExit();
	}
	
    /**
     * 	展示意向等级
     */
    private void showWillingLevelDialog(){

        // Shows the willing level picker. An empty choice is refused with a toast and false; a
        // valid one updates both the label and the customer.
        new WillingLevelDialog(this, willingLevelNames,new WillingLevelDialog.WillingLevelSaveListener() {

            @Override
            public boolean save(String Pre) {
                if (Pre == null || "".equals(Pre)) {
                    UIUtil.toastLong("请选择意向等级");
                    return false;
                }

                // Each level entry must contain a four-space separator. Only the text before it is
                // shown and stored as the willing level.
                textViewWillingLevel.setText(Pre.substring(0,Pre.indexOf("    ")));
                customer.setWillingLevel(Pre.substring(0,Pre.indexOf("    ")));
                // The label background becomes white once a level is set.
                textViewWillingLevel.setBackgroundColor(Color.WHITE);

                return true;
            }

        });
    }
    
    public boolean isDoSaving() {
        return doSaving;
    }

    public void setDoSaving(boolean doSaving) {
        this.doSaving = doSaving;
    }
}
