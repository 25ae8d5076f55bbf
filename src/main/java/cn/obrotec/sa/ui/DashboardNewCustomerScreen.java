/*
 * Shows the customers attached to one pushed dashboard notice, with a header line counting them by
 * customer kind. initData reads the notice id, content and creation time from the intent, then
 * calls loadData with a type code. loadData resets the loading views for first loads and sends the
 * request with a LoadCallback. The callback builds the header from keywords in the notice content,
 * replaces the adapter with the new list, and clears every loading indicator through
 * onRefreshComplete. The refresh button, pull-down refresh and the no-data view each start a new
 * load.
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
import cn.obrotec.sa.ui.adapter.DashboardNewCustomerListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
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

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardNewCustomerScreen extends StateScreen implements XListView.IXListViewListener,View.OnClickListener,TraceFieldInterface {

    private static final String DASHBOARD_NEW_CUSTOMER_SCREEN_ACTION_UI_REFRESH = "dashboard_new_customer_screen_action_ui_refresh";

    @InjectView(R.id.button_dashboard_new_customer_screen_refresh)
    private ImageButton refresh;
    @InjectView(R.id.text_view_dashboard_new_customer_screen_count)
    private TextView textViewCount;

    private List<DashBoardCustomerDTO> items;
    private DashboardNewCustomerListAdapter adapter;
    private XListView listView;

    /**
     * Notice id sent with each request; it is null when the intent lacks it.
     */
    private String mid;
    /**
     * Notice content. The callback calls contains on it, so the intent must supply this extra
     * before any load succeeds.
     */
    private String mContent;
    /**
     * Creation time shown in the header. A missing extra gives 0, and so the epoch date.
     */
    private Date msgCreateOn;

    @Override
    protected void initView() {
        
        // The layout is set first so that the views found and injected by id exist. On this screen
        // super.initView runs last.
        setContentView(R.layout.dashboard_new_customer_screen);
        registerTitleBack(this);
        this.setScreenTitle("通知");

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The button path shows a blocking dialog itself before loading with type 3, and
                // onRefreshComplete later dismisses it.
                UIUtil.showLoadingDialog(DashboardNewCustomerScreen.this);
                loadData(3);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        listView = (XListView) findViewById(R.id.list_view_dashboard_new_customer_Screen);
        listView.setXListViewListener(this);
        // Load-more is disabled and onLoadMore does nothing, so only pull-down refresh triggers
        // loadData(1).
        listView.setPullLoadEnable(false);
        super.initView();
    }

    @Override
    protected void initData() {
          // The views switch to the loading state in a posted runnable, after the current setup
          // step returns. loadData(0) below posts the same switch again.
          new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
        long l  = getIntent().getLongExtra("key_dashboard_data_pubmsg_create_on",0);
        mContent =getIntent().getStringExtra("key_dashboard_data_pubmsg_content");
        msgCreateOn = new Date(l);
        loadData(0);
    }

    /**
     * Clears every loading signal in one place: the dialog from the refresh button, the loading
     * view from first loads, and the list's pull indicators. It runs on both success and failure.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        dismissLoadingView();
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

    // type: 0 首次加载, 1 下拉刷新, 3 点击刷新
    private void loadData(int type) {
    	// Only first loads (type 0) hide the result view, show the loading view and dismiss any
    	// dialog. A pull refresh keeps the list visible under its own header indicator.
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

        // Each call creates a new callback carrying the type and sends a new request, with no
        // check for a request already running.
        DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback(type));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // No view ids are handled here; only the trace events are recorded.
        switch (v.getId()) {
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
    }

    class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {
        private int type;

        public LoadCallback(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
            super.onSuccess(response);
            onRefreshComplete();
            // The inner list of the response page is converted into DTOs, which replace items.
            items = CustomerService.getInstance().syncFromDashboardNew(response.getData().getData());

            if (items != null) {
                // The keywords are checked in order and the first match sets the header. For
                // example, content containing "战败" with 5 items gives the formatted date followed
                // by "收到5个战败客户". If none match, the header keeps its previous text. String
                // concatenation turns the Spanned from Html.fromHtml into plain text.
                if (mContent.contains("意向")) {
                    textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "收到" + items.size() + "个意向客户");
                }else {
                    if (mContent.contains("保有")) {
                        textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "收到" + items.size() + "个保有客户");
                    }else
                    if (mContent.contains("战败")) {
                        textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "收到" + items.size() + "个战败客户");
                    }else
                    if (mContent.contains("注销")) {
                        textViewCount.setText(Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "收到" + items.size() + "个注销客户");
                    }
                }
            }

            // A null or empty list shows the no-data view, and clicking it restarts with a first
            // load. The adapter is still set.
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
            // The adapter is built with the first list. Later loads build it again with the new list.
            if (adapter == null) {
                adapter = new DashboardNewCustomerListAdapter(DashboardNewCustomerScreen.this, items,mContent);
                listView.setAdapter(adapter);
            } else {
                adapter = new DashboardNewCustomerListAdapter(DashboardNewCustomerScreen.this, items,mContent);
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            XLog.e(errorNo + strMsg + "11213213123123");
            // The loading view is hidden and the server message is toasted when present.
            // onRefreshComplete then clears the dialog and the pull indicators.
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            onRefreshComplete();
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
		// In these lifecycle overrides, the instrumentation event is recorded before the
		// superclass handler runs.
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
