/*
 * Searches by phone number. search() reads the trimmed field and asks
 * CustomerRemoteService.queryMult. It parses the returned JSON string into a page of CustomerDTO
 * and builds a fresh adapter from the stored customers followed by the leads. The same method runs
 * from the search button and, on entry, when a number was passed in; the loading, no-data and
 * error views come from StateScreen.
 */
package cn.obrotec.sa.ui;

import android.view.View;
import android.widget.EditText;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.CustomerSaleLeadSearchListAdapter;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户搜索：按手机号在服务端查找客户和线索，客户存到本地后列出。
 * "key_customer_phone" 是调用页面已填的手机号，进入即搜索；"getInfo" 为 "info" 时点选的客户或线索
 * 返回给调用页面（结果码 674），否则打开其详细信息。
 */
@NBSInstrumented
public class CustomerSearchListScreen extends StateScreen implements View.OnClickListener, TraceFieldInterface {

    @InjectView(R.id.edit_text_customer_search_list_screen_phone)
    private EditText editTextPhone;
    @InjectView(R.id.list_view_customer_search_list_screen)
    private XListView listView;

    /**
     * The "getInfo" extra, handed unchanged to every adapter; null when the caller did not set it.
     */
    private String info;

    @Override
    protected void initView() {
        setContentView(R.layout.customer_search_list_screen);
        super.initView();
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("客户搜索");
        registerTitleBack(this);
        // All matches arrive in one response, so the list has neither pull-to-refresh nor paging.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        // Read before the automatic search so that the first adapter already gets the mode.
        info = getIntent().getStringExtra("getInfo");
        String phone = getIntent().getStringExtra("key_customer_phone");
        if (StringUtil.isNotEmpty(phone)) {
            editTextPhone.setText(phone);
            search();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.button_customer_search_list_screen_search) {
            // The soft keyboard is toggled before searching so it does not cover the results.
            HideSoftInputUtil.toggleInput(this);
            search();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void search() {
        String phone = editTextPhone.getText().toString().trim();
        // A blank number never reaches the server, and the list already shown stays as it was.
        if (StringUtil.isEmpty(phone)) {
            UIUtil.toastCenter("请输入手机号");
            return;
        }
        dismissResultView();
        showLoadingView();
        CustomerRemoteService.getInstance().queryMult(phone, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                dismissLoadingView();
                List<Customer> items = new ArrayList<Customer>();
                // The data is a JSON string parsed with Constants.GSON_SDF; null data gives no
                // page and so an empty list.
                Page<CustomerDTO> page = response.getData() == null ? null : Constants.GSON_SDF.fromJson(response.getData(),
                        new TypeToken<Page<CustomerDTO>>() {
                        }.getType());
                if (page != null && page.getData() != null) {
                    // 客户存到本地（有本地id才能打开详细信息），线索按原样列出
                    items.addAll(CustomerService.getInstance().syncSearch(page.getData()));
                    // Leads are appended after whatever syncSearch returns, so in the list they
                    // always come below the stored customers.
                    for (CustomerDTO dto : page.getData()) {
                        if ("线索".equals(dto.getType())) {
                            items.add(dto.toCustomer());
                        }
                    }
                }
                // A new adapter replaces the previous results every time, even when it is empty.
                listView.setAdapter(new CustomerSaleLeadSearchListAdapter(CustomerSearchListScreen.this, items, info));
                if (items.size() == 0) {
                    showNoDataView("没有找到该手机号的客户", null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissLoadingView();
                showErrorView(StringUtil.isEmpty(strMsg) ? "请检查网络连接" : strMsg, null);
            }
        });
    }
}
