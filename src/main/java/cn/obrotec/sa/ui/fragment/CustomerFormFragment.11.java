package cn.obrotec.sa.ui.fragment;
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
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Form fragment for a customer's details, with a cascading province, city and county picker and
 * choice dialogs for purchase mode and planned purchase time.
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;
    private ArrayAdapter<CharSequence> province_adapter;
    private ArrayAdapter<CharSequence> city_adapter;
    private ArrayAdapter<CharSequence> county_adapter;
    private Integer provinceId;
    private Integer cityId;
    private String strProvince;
    private String strCity;
    private String strCounty;
    List<CitiesDTO> cities;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_)
    private TextView textViewWillingLevel_;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
    private EditText editTextMileage;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;
    private String[] prePayModeNames;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;
    private String[] preOrderNames;

    private String fromFlag;


    private Customer customer;


    /**
     * Blanks the form's text fields and the willing-level background, and registers this fragment
     * as the willing-level click handler.
     */
    private void setAllGray() {
        this.textViewWillingLevel.setOnClickListener(this);
        this.textViewWillingLevel.setText("");
        this.textViewWillingLevel.setBackgroundColor(Color.WHITE);
        this.textViewWillingLevel_.setTextColor(getResources().getColor(R.color.report_item_info));
        this.textViewSerial.setText("");
        this.editTextReplacementCarType.setText("");
        this.textViewBuyCarYear.setText("");
        this.textViewBuyCarMonth.setText("");
        this.editTextMileage.setText("");
        this.editTextCompareCar.setText("");
        this.editTextRemark.setText("");
        this.textViewCreateReason.setText("");
    }

    /**
     * cityI is a one-shot city position applied on the next province selection; -1 means leave the
     * spinner at its first entry.
     */
    String introducerId;
    String introducerReason;
    int cityI;
    int countyI;
    String conversionSaleEventId;

    /**
     * Saves the history locally before the remote call, so a local copy exists even while the
     * request is pending.
     */
    private void addIntroducerHistory(final History history){
        XLog.d("HAILANG addIntroducerHistory~~~ fromFlag=" + (this.fromFlag == null ? "null" : this.fromFlag));
        HistoryService.getInstance().save(history);
        HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                super.onSuccess(stringResponse);
                // The server's id is stored and the record marked synced before the second save,
                // so the local copy reflects the upload.
                history.setRemoteId(stringResponse.getData());
                if(StringUtil.isNotEmpty(stringResponse.getMessage())){
                    UIUtil.toastLong(stringResponse.getMessage());
                }
                history.setIsSync(true);
                HistoryService.getInstance().save(history);

                // getActivity() returns null once the fragment is detached, so the navigation is
                // wrapped and any exception is only logged.
                try {
                    // The deal screen opens only when both introducer fields are set; otherwise
                    // the screens are just closed.
                    if(CustomerFormFragment.this.introducerId != null && CustomerFormFragment.this.introducerReason != null){
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(getActivity(), CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1); // 默认显示DealScreen的第二个项次
                        startActivity(customerInfoDealNewScreen);
                    }
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 12");
                    // Result code 5 is set on both success and failure, so the caller sees the
                    // same code either way.
                    getActivity().setResult(5);
                    getActivity().finish();
                    Intent intent = new Intent();
                    intent.putExtra("data", "刷新");
                    // Other open form screens are reached through their static instance fields and
                    // closed with result -1 (RESULT_OK) and a refresh extra.
                    if(CustomerInfoVehicleHistoryFormScreen.instance != null){
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(-1, intent);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(AddArriveTaskScreen.instance != null){
                        AddArriveTaskScreen.instance.setResult(-1, intent);
                        AddArriveTaskScreen.instance.finish();
                    }
                } catch (Exception e){
                    XLog.d("介绍客户异常~~");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 13");
                    // Wrapped for the same reason: the activity may already be gone when the
                    // failure arrives.
                    getActivity().setResult(5);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                // 没有原因的历史在提交失败时删除
                if (history.getReason() == null) {
                    HistoryService.getInstance().delete(history);
                }

                UIUtil.dismissLoadingDialog();

                try {
                    if(CustomerFormFragment.this.introducerId != null && CustomerFormFragment.this.introducerReason != null){
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(getActivity(), CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1); // 默认显示DealScreen的第二个项次
                        startActivity(customerInfoDealNewScreen);
                    }
                    getActivity().finish();
                    Intent intent = new Intent();
                    intent.putExtra("data", "刷新");
                    if(CustomerInfoVehicleHistoryFormScreen.instance != null){
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(-1, intent);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(AddArriveTaskScreen.instance != null){
                        AddArriveTaskScreen.instance.setResult(-1, intent);
                        AddArriveTaskScreen.instance.finish();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the province spinner from cities. Selecting a province rebuilds the city spinner, and
     * selecting a city rebuilds the county spinner. Spinner positions are used directly as list
     * indexes, so spinner order must match list order. For example, province position 2 and city
     * position 0 read cities.get(2).getChild().get(0). An empty cities list gives an empty
     * province spinner and no selection callbacks.
     */
    private void loadSpinner(){

        // 省
        province_spinner.setPrompt("请选择省份");
        CharSequence[] cs = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cs[i]=cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter <CharSequence>(getActivity(),
                R.layout.spinner_item, cs);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Each handler's body sits between the trace enter and exit calls, and the exit
                // must stay the last statement. An exception before it skips the exit.
                NBSEventTraceEngine.onItemSelectedEnter(arg1, arg2, this);
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
                city_spinner.setPrompt("请选择城市");
                CharSequence[] cs = new CharSequence[cities.get(provinceId).getChild().size()];
                for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
                    cs[i] = ((CitiesDTO) cities.get(provinceId).getChild().get(i)).getValue();
                }
                // The stored city position is applied once and then cleared, so a later province
                // change starts the city spinner at its first entry.
                select(city_spinner, city_adapter, cs, cityI);
                cityI = -1;
                // A new city listener replaces the previous one on every province selection,
                // capturing the current provinceId.
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        NBSEventTraceEngine.onItemSelectedEnter(view, i, this);
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString()  +  cityId.toString());
                        county_spinner.setPrompt("请选择县区");
                        CharSequence[] cs = new CharSequence[((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size()];
                        for (int i2 = 0; i2 < ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().size(); i2++) {
                            cs[i2] = ((CitiesDTO) ((CitiesDTO) cities.get(provinceId).getChild().get(cityId)).getChild().get(i2)).getValue();
                        }
                        // countyI is cleared before the call, so the three-argument select never
                        // sets a county position here.
                        countyI = -1;
                        select(county_spinner, county_adapter, cs);
                        county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                NBSEventTraceEngine.onItemSelectedEnter(view, i, this);
                                strCounty = county_spinner.getSelectedItem().toString();
                                NBSEventTraceEngine.onItemSelectedExit();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        NBSEventTraceEngine.onItemSelectedExit();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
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
     * Gives the spinner a fresh adapter built from entries. The adapter argument is not used, and
     * the field passed in is not updated.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] entries) {
        ArrayAdapter<CharSequence> cityAdapter = new ArrayAdapter <CharSequence> (CustomerFormFragment.this.getActivity(), R.layout.spinner_item, entries);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(cityAdapter);
        try {
            if (countyI != -1) {
                spin.setSelection(countyI, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form, but selects pos unless it is -1. pos must be within
     * entries.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] entries, int pos) {
        ArrayAdapter<CharSequence> cityAdapter = new ArrayAdapter <CharSequence> (CustomerFormFragment.this.getActivity(), R.layout.spinner_item, entries);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(cityAdapter);
        if(pos != -1) {
            try {
                spin.setSelection(pos, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The customer's stored purchase mode is an index into prePayModeNames, and a value outside
     * that range throws when the dialog opens.
     */
    private void showPrePayModeDialog(){
        new PreDialog(getActivity(), "购买方式",
                customer.getPrePayMode()==null?null:prePayModeNames[customer.getPrePayMode()],
                prePayModeNames, this.textViewPrePayMode, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String value) {
                // Returns false only for a null or empty selection; any other value is shown and
                // reported as saved.
                boolean flag = false;
                if(value==null || "".equals(value)){
                    UIUtil.toastLong("请选择购买方式");
                } else {
                    textViewPrePayMode.setText(value);
                    // Maps the chosen label back to its index. If labels repeat, the last match
                    // wins. If nothing matches, the text changes but the stored mode does not.
                    for(int i=0; i<prePayModeNames.length; i++){
                        if(value.equals(prePayModeNames[i])){
                            customer.setPrePayMode(i);
                        }
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * The stored planned-purchase value is an index into preOrderNames, with the same range rule
     * as the purchase mode.
     */
    private void showPreOrderDialog(){
        new PreDialog(getActivity(), "拟购时间",
                customer.getPreOrder()==null?null:preOrderNames[customer.getPreOrder()],
                preOrderNames, this.textViewPreOrder, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String value) {
                boolean flag = false;
                if(value==null || "".equals(value)){
                    UIUtil.toastLong("请选择拟购时间");
                } else {
                    textViewPreOrder.setText(value);
                    // Label-to-index mapping with the same last-match and no-match behaviour as
                    // the purchase-mode dialog.
                    for(int i=0; i< preOrderNames.length; i++){
                        if(value.equals(preOrderNames[i])){
                            customer.setPreOrder(i);
                        }
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }
}
