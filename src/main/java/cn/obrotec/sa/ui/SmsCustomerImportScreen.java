/*
 * A picker screen that lists the user's own customers, filters them by a status tab and a search
 * box, and lets the user tick customers to return as SMS recipients. Each filter change builds a
 * SafeAsyncTask that queries CustomerService off the UI thread, drops duplicate or id-less
 * customers, and hands the list to the adapter, with a sequence number so only the newest query is
 * shown. Ticks live on the Customer objects' checked flag; the selected-count label and the save
 * button both recount them from a fresh searchOwn("") list. On save the checked names and phones
 * go back to the caller as two parallel string lists.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.SmsCustomerImportListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * 短信批量填充联系人
 */
@SuppressLint("UseSparseArrays")
public class SmsCustomerImportScreen extends StateScreen implements
        XListView.IXListViewListener {

    private List<Customer> defaultItems;

    private List<Customer> tempItems;

    /**
     * List currently bound to the adapter; null until the first query succeeds, which is why the
     * click handlers return early on null.
     */
    private List<Customer> items;

    /**
     * Incremented once per task built, so the latest task holds the highest number and older
     * results can be recognised and dropped.
     */
    private int searchSeq;

    /**
     * Phones passed in by the caller under key_customer_phone; customers with matching phones
     * start out ticked.
     */
    private ArrayList<String> mPhoneList;

    /**
     * Created lazily by the first successful query; later queries only swap its list.
     */
    private SmsCustomerImportListAdapter adapter;

    @InjectView(R.id.button_sms_customer_import_screen_bt_selectall)
    private Button bt_selectall;

    @InjectView(R.id.list_view_sms_customer_import_screen)
    private XListView listView;

    @InjectView(R.id.linear_layout_sms_customer_search_list_item_select_all)
    private LinearLayout linearLayoutSelectAll;

    @InjectView(R.id.check_box_sms_customer_search_list_item_select)
    private CheckBox checkBox;

    @InjectView(R.id.text_view_sms_customer_import_screen_tv)
    private TextView tv_show;

    @InjectView(R.id.edit_text_sms_customer_import_screen_search)
    private EditText editTextSearchData;

    @InjectView(R.id.image_view_sms_customer_import_screen_search_delete)
    private ImageView imageViewDelete;

    @InjectView(R.id.text_view_sms_customer_search_list_item_select_tv)
    private TextView textViewSelectAll;

    /**
     * Status filter for queries: null before any tab is chosen, "" for the all tab, otherwise a
     * status label.
     */
    private String mStatus;

    private RadioGroup mRadioGroup;

    private TextView mHint;

    /**
     * Parallel lists filled only on save: entry i of name and entry i of phone belong to the same
     * customer.
     */
    ArrayList<String> name;
    ArrayList<String> phone;

    private int mPosition = 0;

    @Override
    protected void initView() {
        super.initView();
        // The layout is set before the list is configured because the injected views come from
        // this layout.
        setContentView(R.layout.sms_customer_import_screen);
        //umeng消息推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // Pull-to-refresh and load-more are both off, which leaves onRefresh and onLoadMore as
        // empty callbacks.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);

        name = new ArrayList<>();
        phone = new ArrayList<>();

        mRadioGroup = (RadioGroup) findViewById(R.id.sms_customer_import_screen_rg);
        mHint = (TextView) findViewById(R.id.hint_txt);
    }

    @Override
    protected void initData() {
        super.initData();
        registerTitleBack(this);
        UIUtil.showLoadingDialog(this);
        // mStatus is still null here, and TextUtils.isEmpty(null) is true, so the first load takes
        // the unfiltered searchOwn path.
        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
        // Each tab stores its status, reloads with empty search text (the search box's text is not
        // applied) and unticks the select-all box; ticks on customers are left as they are.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sms_customer_import_screen_rb_all:
                        mStatus = "";
                        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
                        checkBox.setChecked(false);
                        break;
                    case R.id.sms_customer_import_screen_rb_will:
                        mStatus = "有效客户";
                        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
                        checkBox.setChecked(false);
                        break;
                    case R.id.sms_customer_import_screen_rb_order:
                        mStatus = "订车客户";
                        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
                        checkBox.setChecked(false);
                        break;
                    case R.id.sms_customer_import_screen_rb_deal:
                        mStatus = "成交客户";
                        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
                        checkBox.setChecked(false);
                        break;
                    case R.id.sms_customer_import_screen_rb_lose:
                        mStatus = "战败客户";
                        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
                        checkBox.setChecked(false);
                        break;
                    case R.id.sms_customer_import_screen_rb_retain:
                        mStatus = "保有客户";
                        showDataAsyncTaskBySearchAndStatus("", mStatus).execute();
                        checkBox.setChecked(false);
                        break;
                }
            }
        });
        // Every edit starts a new query, so fast typing can put several tasks in flight; the
        // sequence check in onSuccess shows only the last one.
        editTextSearchData.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                showDataAsyncTaskBySearchAndStatus(editable.toString(), mStatus).execute();
            }
        });

        linearLayoutSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (items == null) {
                    return;
                }
                // The checkbox state decides the direction: unticked means tick every shown
                // customer, ticked means untick them. Only the customers in the current filtered
                // list change.
                if (!checkBox.isChecked()) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(true);
                    }
                    checkBox.setChecked(true);
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(false);
                    }
                    checkBox.setChecked(false);
                }
                dataChanged();
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (items != null) {
                    // position is used directly as an index into items, the same list the adapter
                    // was given.
                    if (items.get(position)
                            .isChecked()) {
                        items.get(position)
                                .setChecked(false);
                    } else {
                        items.get(position)
                                .setChecked(true);
                    }
                    dataChanged();
                }
            }

        });

        // Clears every own customer's tick before the caller's phone list is applied; total is
        // never incremented here, so the label starts empty.
        List<Customer> items = CustomerService.getInstance().searchOwn("");
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(false);
        }
        if (total > 0) {
            tv_show.setText("已选中" + total + "项");
        } else {
            tv_show.setText("");
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mPhoneList = bundle.getStringArrayList("key_customer_phone");
        }

        // Each incoming phone is compared with every customer, so two customers sharing a phone
        // are both ticked. The label is not refreshed here.
        if (mPhoneList != null) {
            for (String mPhone : mPhoneList) {
                for (Customer customer : items) {
                    if (customer.getPhone().equals(mPhone)) {
                        customer.setChecked(true);
                        XLog.e("22222222222222");
                    }
                }
            }
        }

    }

    /**
     * Redraws the list and recounts ticks over the whole searchOwn("") list, not just the filtered
     * items. For example, three ticked customers give "已选中3项" and none gives an empty label.
     */
    private void dataChanged() {
        adapter.notifyDataSetChanged();
        List<Customer> items = CustomerService.getInstance().searchOwn("");
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                total++;
            }
        }
        if (total > 0) {
            tv_show.setText("已选中" + total + "项");
        } else {
            tv_show.setText("");
        }

    }

    /**
     * 通过搜索框内容或status查询并显示数据
     */
    private SafeAsyncTask<String> showDataAsyncTaskBySearchAndStatus(
            final String searchData, final String status) {
        // Captured when the task is built, which here is just before execute().
        final int seq = ++searchSeq;
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            private List<Customer> result;

            @Override
            public String call() throws Exception {
                XLog.e("xxxxxxxxxxxxxxxx");
                List<Customer> found;
                // Empty or null status searches everything. "保有客户" goes to searchOwnByStatus2 with
                // "成交客户" as an extra argument; any other status goes to searchOwnByStatus. These
                // two branches read the mStatus field rather than the status parameter.
                if (TextUtils.isEmpty(status)) {
                    found = CustomerService.getInstance().searchOwn(searchData);
                } else {
                    if (mStatus.equals("保有客户")) {
                        found = CustomerService.getInstance().searchOwnByStatus2(
                                searchData, mStatus, "成交客户");
                    } else {
                        found = CustomerService.getInstance().searchOwnByStatus(
                                searchData, mStatus);
                    }
                    XLog.e(found.size() + "ttttttttttt");
                }
                // 按remoteId去重，丢弃无remoteId的客户
                List<Customer> distinctItemsCustomer = new ArrayList<Customer>();
                Set<String> customerIdSet = new HashSet<String>();
                for (Customer ct : found) {
                    if (StringUtil.isNotEmpty(ct.getRemoteId())) {
                        if (!customerIdSet.contains(ct.getRemoteId())) {
                            distinctItemsCustomer.add(ct);
                            customerIdSet.add(ct.getRemoteId());
                        }
                    }
                }
                // Kept in a field because call() must return a String; onSuccess reads the list
                // from here.
                result = distinctItemsCustomer;
                XLog.e(result.size() + "xxxxxxxxxxx");
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // A newer task has been built since this one started, so its result is stale and
                // is discarded.
                if (seq != searchSeq) {
                    return;
                }
                items = result;
                if (adapter == null) {
                    adapter = new SmsCustomerImportListAdapter(
                            SmsCustomerImportScreen.this, items,
                            null);

                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
                // The hint view is shown only when the filtered result is empty.
                if (items.size() > 0) {
                    mHint.setVisibility(View.GONE);
                } else {
                    mHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                UIUtil.toastLong("数据获取失败");
            }

            // Dismisses the dialog from initData; later tasks reach this too even though they
            // never showed a dialog.
            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
            }

        };
        return showDataAsyncTask;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SmsCustomerImportScreen");
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SmsCustomerImportScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Unticks all own customers after the default back handling so the next visit starts clean.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        List<Customer> items = CustomerService.getInstance().searchOwn("");
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(false);
        }
        finish();
    }

    /**
     * Click handler for the title back button (registered via registerTitleBack), the search and
     * clear icons, and the save button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:// 返回
                // Like onBackPressed: clears all ticks before closing, without setting a result.
                items = CustomerService.getInstance().searchOwn("");
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(false);
                }
                finish();
                break;
            // 搜索
            case R.id.image_view_sms_customer_import_screen_search:
                showDataAsyncTaskBySearchAndStatus(
                        editTextSearchData.getText().toString().trim(), mStatus).execute();
                break;
            // 删除
            case R.id.image_view_sms_customer_import_screen_search_delete:
                // Clearing the text fires afterTextChanged, which runs a fresh query with empty
                // search text.
                editTextSearchData.setText("");
                break;
            case R.id.button_sms_customer_import_screen_save:
                // Gathers ticks from the full own-customer list, so customers hidden by the
                // current filter are still returned.
                List<Customer> items = CustomerService.getInstance().searchOwn("");
                int total = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isChecked()) {
                        total++;
                        name.add(items.get(i).getName());
                        phone.add(items.get(i).getPhone());
                        XLog.d("AAAAAAAAAAAAAAAAAAA" + items.get(i).getName() + "" + "   " + items.get(i).getPhone());
                    }
                }
                // Nothing ticked: an alert is shown and the screen stays open with no result.
                if (total == 0) {
                    UIUtil.alert(this, "请选择要添加的联系人");
                    return;
                }
                if (phone.size() == 0) {
                    UIUtil.alert(this, "请选择要添加的联系人");
                    return;
                }

                // The caller gets RESULT_OK with key_customer_name and key_customer_phone, both in
                // the same customer order.
                Intent intent = new Intent();
                Bundle backBundle = new Bundle();
                backBundle.putStringArrayList("key_customer_name", name);
                backBundle.putStringArrayList("key_customer_phone", phone);
                intent.putExtras(backBundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
