/*
 * Shows a list of dashboard customers for one pushed message, fetched from the server by that
 * message's id. initData reads the message id, content and read flag from the launching intent.
 * loadData then posts the remote request and, for an unread message, reports it to the server as
 * read. LoadCallback turns the response page into DTOs and builds a fresh adapter, or shows the
 * no-data view, and it stops the list's refresh indicators on both success and failure. The
 * lifecycle overrides forward events to the analytics and tracing agents around the superclass
 * calls.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.DashboardExpectedToStoreListAdapter;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardExpectedToStoreListScreen extends StateScreen implements XListView.IXListViewListener,TraceFieldInterface {


    private static final String DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_saleleadlist_screen_action_ui_refresh";

    @InjectView(R.id.button_dashboard_customer_expected_screen_refresh)
    private ImageButton refresh;
    @InjectView(R.id.text_view_dashboard_customer_expected_customer_screen_count)
    private TextView textViewCount;

    /**
     * Holds the current result list. Each successful load replaces it; nothing is ever appended.
     */
    private List<DashBoardCustomerDTO> items;
    private DashboardExpectedToStoreListAdapter adapter;
    private XListView listView;

    /**
     * Message id sent with every request and used for the read report. It stays null when the
     * intent has no extras, and then no read report is sent.
     */
    private String mid;
    private String mContent;
    private Date msgCreateOn;
    /**
     * Read flag from the intent, false by default. When it is true, loadData skips the server read
     * report.
     */
    private boolean isRead;

    // 分页的page_size
    private int PAGE_SIZE = 2000;

    @Override
    protected void initView() {
        super.initView();
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.dashboard_expected_to_store_list_screen);
        // The injected views are touched only after setContentView has installed the layout that
        // holds their ids. On this screen the refresh button and the count label are both hidden.
        refresh.setVisibility(View.GONE);
        setScreenTitle("预计到店");
        registerTitleBack(this);
        listView = (XListView) findViewById(R.id.list_view_dashboard_customer_saleleadlist_screen);
        // Footer loading is switched off, so pull-down refresh is the list's trigger. Both
        // listener callbacks reload the whole list.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        textViewCount.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent i = getIntent();
        // Extras are read only when present. Otherwise mid, mContent and msgCreateOn stay null and
        // isRead stays false.
        if (i.getExtras() != null) {
            mid = i.getStringExtra("key_dashboard_data_pubmsg_mid");
            // A missing create time defaults to 0, which gives a Date at the epoch rather than
            // null.
            long l = i.getLongExtra("key_dashboard_data_pubmsg_create_on", 0);
            mContent = i.getStringExtra("key_dashboard_data_pubmsg_content");
            msgCreateOn = new Date(l);
            isRead = i.getBooleanExtra("key_dashboard_msg_isread", false);
        }
        // Loading starts on every opening of the screen, whether or not extras were given.
        loadData();
    }

    /**
     * Callback for one list request; every loadData call creates a new instance.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {
        public LoadCallback() {
            super();
        }

        @Override
        public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
            super.onSuccess(response);
            UIUtil.dismissLoadingDialog();
            // The indicators stop before the items are processed, so a pull-refresh ends whether
            // the result turns out empty or not.
            onRefreshComplete();
            // The response wraps a page whose inner data is the customer list. CustomerService
            // converts that list into the DTO list held in items.
            items = CustomerService.getInstance().syncFromDashboardNew(response.getData().getData());

            if (items == null || items.size() == 0) {
                // A null or empty result shows the no-data view, and clicking it reruns loadData.
                // The adapter below is still set, holding that null or empty list.
                showNoDataView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        loadData();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // The adapter is built with the first result list. Later responses build a new adapter
            // with the new result list and set it on the list.
            if (adapter == null) {
                adapter = new DashboardExpectedToStoreListAdapter(DashboardExpectedToStoreListScreen.this, items, mContent);
                listView.setAdapter(adapter);
            } else {
                adapter = new DashboardExpectedToStoreListAdapter(DashboardExpectedToStoreListScreen.this, items, mContent);
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            XLog.e(errorNo + strMsg + "11213213123123");
            UIUtil.dismissLoadingDialog();
            // The toast appears only when the server gives a non-empty message. The dialog and the
            // indicators are cleared in either case, so the screen never stays in the loading
            // state.
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            onRefreshComplete();
        }
    }

    private void loadData() {
        // The request is posted to the handler of the thread calling loadData. The dialog and the
        // request therefore run after the current callback returns, while the read report below is
        // issued right away.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                UIUtil.showLoadingDialog(DashboardExpectedToStoreListScreen.this);
                DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback());
            }
        });
        //需要将已读消息发送到服务端
        if (StringUtil.isNotEmpty(mid)&&!isRead) {
            hasRead(mid);
        }
    }

    private void onRefreshComplete() {
        // Both the header refresh and the footer load-more animations are stopped, since either
        // callback may have started the load.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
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
        return task;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause, so
        // that the analytics page session pairs up.
        MobclickAgent.onPageStart("DashboardCustomerSaleLeadListScreen");
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DashboardCustomerSaleLeadListScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Load-more reloads the full list, the same as refresh, rather than fetching a next page.
        loadData();
    }

    /**
     * 将服务端推送的消息置为已读状态
     */
    private void hasRead(final String id) {
        // The report is tried only on a good connection. Otherwise a toast says the read state
        // will complete when online, and nothing else happens here.
        if (NetUtil.goodNet()) {
            DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // After the server accepts the report, the local notice record with the same
                    // id is marked read, so the stored state matches.
                    DashboardNoticeService.getInstance().updateNoticeReadedState(id);
                    // Reading the record back is only for the log. Any exception while doing so is
                    // caught and logged, and the update above stands.
                    try {
                        XLog.d("hasRead 更新已读的状态"+DashboardNoticeService.getInstance().load(id).getIsRead()+ "");
                    }catch (Exception e) {
                        XLog.d("hasRead 更新已读的状态 失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (!TextUtils.isEmpty(strMsg)) {
                        UIUtil.toastLong(strMsg);
                    }
                }
            });
        } else {
            UIUtil.toastCenter("已读状态会在联网下完成");
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Tracing starts after super.onCreate has returned.
	    NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override 
	public void onPostCreate(Bundle savedInstanceState) {
		// In the post-create, post-resume, start and stop overrides, the instrumentation event is
		// recorded before the superclass handler runs.
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

    @Override
    public void onPostResume() {
    	NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
    	super.onPostResume();
    }

    @Override
    public void onStart() {
      NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
      super.onStart();
    }

    @Override
    public void onStop() {
      NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
      super.onStop();
    }
}
