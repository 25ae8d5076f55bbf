/*
 * Lists the customers attached to one dashboard notice under a car-order headline, using the same
 * layout and request flow as the new-deal customer screen. Intent extras give the message id and
 * creation time. loadData sends the id to the dashboard remote service, and a LoadCallback handles
 * the reply. On success the callback closes the loading indicators, syncs the page into items,
 * updates the count headline, and shows either the empty view with a retry or the list. The
 * adapter is kept across loads, and failure messages reach the user as a toast.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.DashboardNewOrderCustomerListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardNewOrderCustomerScreen extends StateScreen implements XListView.IXListViewListener, View.OnClickListener, TraceFieldInterface {

    /**
     * These view ids come from the shared new-deal layout set in initView, so this screen depends
     * on that layout keeping them.
     */
    @InjectView(R.id.button_dashboard_new_deal_customer_screen_refresh)
    private ImageButton refresh;
    @InjectView(R.id.text_view_dashboard_new_deal_customer_screen_count)
    private TextView textViewCount;
    private XListView listView;
    private DashboardNewOrderCustomerListAdapter adapter;
    /**
     * Notice id sent on every request; initData reads it once.
     */
    private String mid;
    /**
     * Notice creation time that prefixes the count headline.
     */
    private Date msgCreateOn;
    private List<DashBoardCustomerDTO> items;

    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_new_deal_customer_screen);
        registerTitleBack(this);
        setScreenTitle("通知");

        // The header button reloads with type 3 behind the modal loading dialog, leaving the
        // current list on screen while the request runs.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                UIUtil.showLoadingDialog(DashboardNewOrderCustomerScreen.this);
                loadData(3);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        listView = (XListView) findViewById(R.id.list_view_dashboard_new_deal_customer_screen);
        listView.setXListViewListener(this);
        // Paging is disabled; the list only offers pull-down refresh.
        listView.setPullLoadEnable(false);

        super.initView();
    }

    @Override
    protected void initData() {
        // This is posted rather than run inline, so the result-to-loading swap happens after
        // initData and the current lifecycle step have returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
        // The value is 0 when the extra is absent, which shows the epoch as the notice date.
        long dateLong = getIntent().getLongExtra("key_dashboard_data_pubmsg_create_on", 0);
        msgCreateOn = new Date(dateLong);
        loadData(0);
    }

    /**
     * Shared end step for success and failure. It closes the dialog from the refresh button, the
     * loading view from type 0 loads, and both list indicators from pull-down refresh.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
            }

            @Override
            protected void onFinally() throws RuntimeException {
            }
        };
        return showDataAsyncTask;
    }

    /**
     * Type 0 (first load or retry) is the only type that replaces the result view with the loading
     * view, and it also closes a leftover loading dialog. Types 1 and 3 rely on the list header or
     * the dialog instead. Every type sends the same request for mid.
     */
    private void loadData(int type) {
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback(type));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        // The list calls this on pull-down; its refresh header stays until onRefreshComplete stops
        // it.
        loadData(1);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The trace for this screen starts once the base onCreate has run.
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Post-create and post-resume events go to the trace engine before the base class runs.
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
        // Start and stop are reported by class name to the agent's state monitor.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * One callback per request; type holds the trigger of the load that created it.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
            super.onSuccess(response);
            onRefreshComplete();
            // response.getData() is the page, and its getData() is the raw list; the screen shows
            // the synced result from the customer service.
            items = CustomerService.getInstance().syncFromDashboardNew(response.getData().getData());
            if (items != null) {
                // For example, five items yield the formatted date and then 收到5个订车客户. A null list
                // leaves the previous headline.
                textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "收到" + items.size() + "个订车客户");
            }
            // Null and empty lists both bring up the empty view, whose click restarts a full type
            // 0 load with the loading view.
            if (items == null || items.size() == 0) {
                showNoDataView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        loadData(0);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // The adapter is built on the first success only; later loads hand it the new list.
            if (adapter == null) {
                adapter = new DashboardNewOrderCustomerListAdapter(DashboardNewOrderCustomerScreen.this, items);
                listView.setAdapter(adapter);

            } else
                adapter.refreshList(items);
        }

        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            // The error message is shown as a long toast only when it is non-empty. The indicators
            // are closed either way, and earlier list contents stay.
            super.onFailure(error, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg))
                UIUtil.toastLong(strMsg);
            onRefreshComplete();
        }
    }
}
