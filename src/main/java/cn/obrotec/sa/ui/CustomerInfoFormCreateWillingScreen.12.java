package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener,TraceFieldInterface {

    /**
     * Both must be non-null for the upload callbacks to open the deal screen for the introduced
     * customer.
     */
    String introducerId;
    String introducerReason;

    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
    private TextView textViewPrePayMode;
    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
    private TextView textViewPreOrder;
    private Customer customer;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
    private EditText editTextMileage;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial)
    private TextView textViewSerial;
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
    private TextView textViewWillingLevel;
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level_)
    private TextView textViewWillingLevel_;

    private String[] prePayModeNames;
    private String[] preOrderNames;

    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
    private Spinner county_spinner;

    /**
     * provinceId and cityId hold spinner positions, not ids.
     */
    private Integer provinceId;
    private Integer cityId;

    private ArrayAdapter<CharSequence> province_adapter;
    private ArrayAdapter<CharSequence> city_adapter;
    private ArrayAdapter<CharSequence> county_adapter;

    private String strProvince;
    private String strCity;
    private String strCounty;

    /**
     * Pending preselection positions for the city and county spinners; -1 means none.
     */
    int cityI;
    int countyI;

    /**
     * Passed to the deal screen as key_customer_saleevent_id.
     */
    String conversionSaleEventId;

    /**
     * 设置所有输入框为未填状态
     */
    private void setAllGray() {
        // The willing-level box goes back to a white background, and its label takes the side_bar
        // color.
        textViewWillingLevel.setOnClickListener(this);
        textViewWillingLevel.setText("");
        textViewWillingLevel.setBackgroundColor(Color.WHITE);
        textViewWillingLevel_.setTextColor(getResources().getColor(R.color.side_bar));
        textViewSerial.setText("");
        editTextReplacementCarType.setText("");
        textViewBuyCarYear.setText("");
        textViewBuyCarMonth.setText("");
        editTextMileage.setText("");
        editTextCompareCar.setText("");
        editTextRemark.setText("");
        textViewCreateReason.setText("");
    }

    /**
     * The history is saved locally before upload, so the record exists even if the request fails.
     * The same object is saved again once the server answers.
     */
    private void addIntroducerHistory(final History history) {
        // 本地保存
        HistoryService.getInstance().save(history);

        // 上传服务器
        HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The server's data string becomes the remote id. The record is marked synced only
                // on this path.
                history.setRemoteId(response.getData());

                if ( StringUtil.isNotEmpty(response.getMessage()) ) {
                    UIUtil.toastLong(response.getMessage());
                }
                history.setIsSync(true);
                HistoryService.getInstance().save(history);
                try {
                    // The app jumps to the deal screen only when both introducerId and
                    // introducerReason are set. Otherwise this screen just closes.
                    if(introducerId!=null&&introducerReason!=null) {
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1);
                        startActivity(customerInfoDealNewScreen);
                    }
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 12");
                    // The result code 5 is set before finish() so the calling screen receives it.
                    setResult(5);
                    finish();
                    Intent intentRefresh = new Intent();
                    intentRefresh.putExtra("data", "刷新");
                    // Other open form screens are closed through their static instance fields. The
                    // value -1 is Android's RESULT_OK, and the "data" extra carries the refresh
                    // flag. Each instance is checked for null because those screens may not be
                    // open.
                    if(CustomerInfoVehicleHistoryFormScreen.instance!=null) {
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(-1, intentRefresh);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(CustomerInfoFormCreateWillingAddArriveTaskScreen.instance!=null) {
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.setResult(-1, intentRefresh);
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                    }

                }catch (Exception e){
                    XLog.d("介绍客户异常~~");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try{
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 13");
                    setResult(5);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // On failure the local history is removed only when it has no reason. Otherwise it
                // is kept with isSync unchanged for a later upload.
                if ( history.getReason() == null ) {
                    HistoryService.getInstance().delete(history);
                }
                // The loading dialog is dismissed here on the failure path.
                UIUtil.dismissLoadingDialog();

                try {
                    if(introducerId!=null&&introducerReason!=null) {
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1);
                        startActivity(customerInfoDealNewScreen);
                    }
                    // The failure path finishes and closes the other screens just like success
                    // does, but without the remote id.
                    finish();

                    Intent intentRefresh = new Intent();
                    intentRefresh.putExtra("data","刷新");
                    if(CustomerInfoVehicleHistoryFormScreen.instance!=null) {
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(-1, intentRefresh);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(CustomerInfoFormCreateWillingAddArriveTaskScreen.instance!=null){
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.setResult(-1,intentRefresh);
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    List<CitiesDTO> cities;

    /**
     * 加载下拉列表
     */
    private void loadSpinner(){
        province_spinner.setPrompt("请选择省份");

        CharSequence[] strings = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            strings[i] = cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, strings);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);

        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Every onItemSelectedEnter call here is paired with onItemSelectedExit at the end
                // of the same method, so any early return added later must also call the exit.
                NBSEventTraceEngine.onItemSelectedEnter(arg1, arg2, this);
                // provinceId is the spinner position, not a record id. It indexes straight into
                // cities, so the spinner items must stay in the same order as the cities list. For
                // example, picking the third item gives provinceId 2, which reads cities.get(2).
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());

                city_spinner.setPrompt("请选择城市");

                CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
                for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
                    strings[i] = ((CitiesDTO) cities.get(provinceId).getChild().get(i)).getValue();
                }
                // cityI is a one-shot preselected city position. It is applied on the first
                // province selection and then reset to -1, so later province changes leave the
                // city list at its default first item.
                select(city_spinner,city_adapter,strings,cityI);
                cityI = -1;
                //加载县
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {
                        NBSEventTraceEngine.onItemSelectedEnter(arg1, arg2, this);
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());

                        county_spinner.setPrompt("请选择县区");

                        // The county list is cities[provinceId].child[cityId].child. Both indexes
                        // come from current spinner positions, so they are only valid while the
                        // three lists stay in step.
                        CharSequence[] strings = new CharSequence[((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size()];
                        for (int i = 0; i < ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size(); i++) {
                            strings[i] = ((CitiesDTO) ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().get(i)).getValue();
                        }

                        // countyI is set to -1 before select(), so this call never preselects a
                        // county.
                        countyI = -1;
                        select(county_spinner,county_adapter,strings);

                        county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> arg0,
                                                       View arg1, int arg2, long arg3) {
                                NBSEventTraceEngine.onItemSelectedEnter(arg1, arg2, this);
                                strCounty = county_spinner.getSelectedItem().toString();
                                NBSEventTraceEngine.onItemSelectedExit();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }

                        });
                        NBSEventTraceEngine.onItemSelectedExit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });
                NBSEventTraceEngine.onItemSelectedExit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * This overload takes its preselection from the field countyI rather than from a parameter. It
     * moves the spinner to that position only when countyI is not -1. The adapter argument is only
     * reassigned locally, so the caller's adapter field keeps its old value; only the spinner
     * receives the new list.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry) {
        adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter);
        try{
            if(countyI!=-1){
                spin.setSelection(countyI , true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * pos -1 means no preselection. A failing setSelection is only logged, and the spinner stays
     * on its default item.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos) {
        adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter);
        if(pos!=-1){
            try{
                spin.setSelection(pos, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void showPrePayModeDialog() {
        // The customer's prePayMode is an index into prePayModeNames, and null means no
        // preselected option. A stored index outside the array throws here.
        new PreDialog(this, "购买方式",
                customer.getPrePayMode() == null ? null : prePayModeNames[customer.getPrePayMode()], prePayModeNames,
                textViewPrePayMode, new PreDialog.PreSaveListener() {

                    @Override
                    public boolean save(String Pre) {
                        boolean result = true;
                        // A null or empty choice is rejected with a toast and save returns false.
                        // A valid choice is mapped back to its index by name. If two names were
                        // equal, the last match would win.
                        if ((null != Pre && !"".equals(Pre))) {
                            textViewPrePayMode.setText(Pre);
                            for (int i = 0; i < prePayModeNames.length; i++) {
                                if (Pre.equals(prePayModeNames[i])) {
                                    customer.setPrePayMode(i);
                                }
                            }
                        } else {
                            UIUtil.toastLong("请选择购买方式");
                            result = false;
                        }
                        return result;
                    }
                });
    }

    private void showPreOrderDialog() {
        // preOrder follows the same index-into-names rule as prePayMode, and null means nothing is
        // preselected.
        new PreDialog(this, "拟购时间",
                customer.getPreOrder() == null ? null : preOrderNames[customer.getPreOrder()], preOrderNames,
                textViewPreOrder, new PreDialog.PreSaveListener() {

                    @Override
                    public boolean save(String Pre) {
                        boolean result = true;
                        if ((null != Pre && !"".equals(Pre))) {
                            textViewPreOrder.setText(Pre);
                            for (int i = 0; i < preOrderNames.length; i++) {
                                if (Pre.equals(preOrderNames[i])) {
                                    customer.setPreOrder(i);
                                }
                            }
                        } else {
                            UIUtil.toastLong("请选择拟购时间");
                            result = false;
                        }
                        return result;
                    }
                });
    }

    /**
     * This builds a new Customer from customerSrc, passing null as the first constructor argument.
     * The arguments are positional, so their order must match the Customer constructor exactly. A
     * shift between neighbours of the same type would compile and silently swap fields.
     */
    public Customer resetCustomer(Customer customerSrc,Customer customerTgt){
        Customer customer = new Customer(null,
                customerSrc.getRemoteId(),
                customerSrc.getName(),
                customerSrc.getAge(),
                customerSrc.getPhone(),
                customerSrc.getSex(),
                customerSrc.getJob(),
                customerSrc.getConsultantId(),
                customerSrc.getConsultant(),
                customerSrc.getCarType(),
                customerSrc.getSerialId(),
                customerSrc.getWillingLevel(),
                customerSrc.getReason(),
                customerSrc.getOwnCar(),
                customerSrc.getStatus(),
                customerSrc.getTryCar(),
                customerSrc.getBudget(),
                customerSrc.getCompareCar(),
                customerSrc.getReplace(),
                customerSrc.getCreateReason(),
                customerSrc.getCreatedOn(),
                customerSrc.getModifiedOn(),
                customerSrc.getLatestContactOn(),
                customerSrc.getLoseReason(),
                customerSrc.getCarNo(),
                customerSrc.getPurchasedOn(),
                customerSrc.getSaleName(),
                customerSrc.getHistoryCount(),
                customerSrc.getScheduleDate(),
                customerSrc.getBuyType(),
                customerSrc.getBuyOn(),
                customerSrc.getStatusOn(),
                customerSrc.getRemarkB(),
                customerSrc.getRejectReason(),
                customerSrc.getPhase(),
                customerSrc.getLoseReasonRemark(),
                customerSrc.getReplaceCarType(),
                customerSrc.getCampaignId(),
                customerSrc.getReplaceBuyOn(),
                customerSrc.getBirthday(),
                customerSrc.getReplaceMileage(),
                customerSrc.getCreator(),
                customerSrc.getIsSync(),
                customerSrc.getOrderOn(),
                customerSrc.getColor(),
                customerSrc.getDeposit(),
                customerSrc.getPayMode(),
                customerSrc.getScheduleDeliveryOn(),
                customerSrc.getIsInsureIn(),
                customerSrc.getBuyPrice(),
                customerSrc.getPriceDiscount(),
                customerSrc.getBuyPriceD(),
                customerSrc.getPriceDiscountD(),
                customerSrc.getVinNumber(),
                customerSrc.getEngineNo(),
                customerSrc.getGift(),
                customerSrc.getDecoration(),
                customerSrc.getOwnerName(),
                customerSrc.getOwnerPhone(),
                customerSrc.getType(),
                customerSrc.getUserId(),
                customerSrc.getSaleEventId(),
                customerSrc.getIsCurrent(),
                customerSrc.getIsDecorate(),
                customerSrc.getLoseSubreason(),
                customerSrc.getLoseSource(),
                customerSrc.getProvince(),
                customerSrc.getCity(),
                customerSrc.getDistrict(),
                customerSrc.getAddress(),
                customerSrc.getBackupPhone(),
                customerSrc.getWeixin(),
                customerSrc.getPrePayMode(),
                customerSrc.getPreOrder(),
                customerSrc.getQuoteInfo(),
                customerSrc.getPromotion(),
                customerSrc.getBackupCarType(),
                customerSrc.getBackupCarTypeId(),
                customerSrc.getAttention(),
                customerSrc.getClosingRatio(),
                customerSrc.getSaleleadId(),
                customerSrc.getOperator(),
                customerSrc.getArrivedStatus(),
                customerSrc.getHasUser(),
                customerSrc.getCreatedBy(),
                customerSrc.getCreateSource(),
                customerSrc.getOwnerType(),
                customerSrc.getHasUserId(),
                customerSrc.getLoadPeriod(),
                customerSrc.getExpireOn(),
                customerSrc.getIsLocalDeal(),
                customerSrc.getMarketingCampaignName(),
                customerSrc.getLoseReasonArr(),
                customerSrc.getWillOrderNum(),
                customerSrc.getRoleName(),
                customerSrc.getCreatedOnStr(),
                customerSrc.getNextContactOn(),
                customerSrc.getNameNum(),
                customerSrc.getCarTypeNum(),
                customerSrc.getBuyTypeNum(),
                customerSrc.getModelStat(),
                customerSrc.getSerial(),
                customerSrc.getYearName(),
                customerSrc.getBackupModelStat(),
                customerSrc.getSerialModelId(),
                customerSrc.getSerialModelName(),
                customerSrc.getBackupSerialModelId(),
                customerSrc.getBackupSerialModelName(),
                customerSrc.getBuySerialModelId(),
                customerSrc.getBuySerialModelName(),
                customerSrc.getBuyModelStat(),
                customerSrc.getOrderModelStat(),
                customerSrc.getIsSameLead(),
                customerSrc.getArriveCount(),
                customerSrc.getTagArray(),
                customerSrc.getMergeSource(),
                customerSrc.getSource1(),
                customerSrc.getSource2());
        return customer;
    }

}
