/*
 * Shows the items behind one dashboard notice in a pull-to-refresh list titled with the notice's
 * task type, and marks the notice read on the server. Data comes from the dashboardNewCustomer
 * request and is passed through CustomerService.syncFromDashboardNew, then rendered by
 * DashboardNoticeTaskNewListAdapter, which also receives the task type. initData reads mid, time,
 * content, read flag and task type from the intent and calls loadData(0). Each load with a
 * non-empty mid and a false isRead also calls hasRead, which changes the local notice only after
 * the server succeeds.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.DashboardNoticeTaskNewListAdapter;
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

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardRetouchTaskScreen extends StateScreen implements XListView.IXListViewListener, View.OnClickListener, TraceFieldInterface {

	private static final String DASHBOARD_NEW_CUSTOMER_SCREEN_ACTION_UI_REFRESH = "dashboard_new_customer_screen_action_ui_refresh";

	/**
	 * Hidden in initView; reloads come only from pulling the list or tapping the no-data view.
	 */
	@InjectView(R.id.button_dashboard_new_customer_screen_refresh)
    private ImageButton refresh;						//刷新

    /**
     * Hidden in initView together with retouchTaskCount, so this screen shows no count.
     */
    @InjectView(R.id.text_view_dashboard_retouch_task_screen_count)
    private TextView textViewCount;						//显示未读的总数

    @InjectView(R.id.linear_retouch_task_count)
    private LinearLayout retouchTaskCount;



    private XListView listView;

    private List<DashBoardCustomerDTO> items;

    private DashboardNoticeTaskNewListAdapter adapter;
	/**
	 * Sent with every request; a non-empty value is also the condition for calling hasRead.
	 */
	private String mid;						//dashboard的mid
	/**
	 * Built from the create-on extra, defaulting to 0 (the epoch), and set only when the intent
	 * has extras.
	 */
	private Date msgCreateOn;				//通知时间
	/**
	 * Read once from the intent and never set to true here, so each refresh of an unread notice
	 * repeats hasRead.
	 */
	private boolean isRead;					//消息是否已读

	/**
	 * Used both as the screen title and as an adapter argument; it is null when the extra is
	 * missing.
	 */
	private String dashboardTaskType ;		//消息title


	/**
	 * Read from the intent but not passed to this screen's adapter.
	 */
	private String mContent ;
	
	@Override
	protected void initView() {
		setContentView(R.layout.dashboard_retouch_task_screen);
        registerTitleBack(this);
        refresh.setVisibility(View.GONE);
        textViewCount.setVisibility(View.GONE);
        retouchTaskCount.setVisibility(View.GONE);
        // super.initView is called only after the list listener and the load-more setting are
        // configured.
        listView = (XListView) findViewById(R.id.list_view_dashboard_new_customer_Screen);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);		//不需要上拉加载更多
        super.initView();
	}

	@Override
	protected void initData() {

		// The posted step runs after initialization returns, swapping the result view for the
		// loading view.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		// The title is set only inside this branch, so an intent without extras leaves it unset. A
		// missing task type falls back to the default notice title.
		if (getIntent().getExtras() != null) {
			mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
			long dateLong = getIntent().getLongExtra("key_dashboard_data_pubmsg_create_on", 0);
			mContent = getIntent().getStringExtra("key_dashboard_data_pubmsg_content");
			msgCreateOn = new Date(dateLong);
			isRead = getIntent().getBooleanExtra("key_dashboard_msg_isread", false);
			dashboardTaskType	= getIntent().getStringExtra("dashboardTaskType");
			setScreenTitle(dashboardTaskType==null?"通知":dashboardTaskType);
		}
		loadData(0);
	}
    /**
     * Stops every loading indicator: the dialog, the loading view, and the list's refresh and
     * load-more states.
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

    private void loadData(int type) {
    	// Only type 0 (the first load and retries from the no-data view) re-shows the loading
    	// view. Pull-to-refresh passes 1 and skips that step.
    	if(type==0){
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
					UIUtil.dismissLoadingDialog();
				}
			});
		}
		// The list request and the read marking below run independently; hasRead does not wait for
		// the list result.
		DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback(type));
		//如果有mid且未读就更新通告已读状态
		if(StringUtil.isNotEmpty(mid)&&!isRead){
			hasRead(mid);
		}
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        v.getId();
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 通知服务器该消息已读，成功后更新本地已读状态
     * @param mid
     */
    private void hasRead(String mid){
    	// With no good connection, only a centered toast appears, and neither server nor local
    	// state changes.
    	if (NetUtil.goodNet()) {
    		DashboardRemoteService.getInstance().hasRead(mid,new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					//更新本地已读状态
					DashboardNoticeService.getInstance().updateNoticeReadedState(mid);
					// Reading the notice back can throw when load returns nothing; the catch logs
					// a failure line instead.
					try {
						XLog.d("hasRead 更新已读的状态"+ DashboardNoticeService.getInstance().load(mid).getIsRead());

					} catch (Exception e){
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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts after super.onCreate; the remaining lifecycle hooks notify the tracing
        // agent before their super call.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

	/**
	 * Holds the load type for the response; a new instance accompanies each request.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {

        public LoadCallback(int type) {
            this.type = type;
        }

        private int type;	//0 表示非刷新oncreate  1表示刷新
        @Override
        public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
            super.onSuccess(response);
            // Indicators stop first, before the response data is synced.
            onRefreshComplete();

            // The synced list returned by CustomerService replaces items and feeds the new
            // adapter.
            items = CustomerService.getInstance().syncFromDashboardNew(response.getData().getData());


            // On an empty or null result the no-data view appears, and its click reloads with type
            // 0; the adapter is still rebuilt afterwards.
            if (null == items || items.size() == 0) {
                showNoDataView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        loadData(0);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // The adapter is built on each successful load from the new items, and receives
            // dashboardTaskType, which may be null.
            if (null == adapter) {
                adapter = new DashboardNoticeTaskNewListAdapter(DashboardRetouchTaskScreen.this, items,dashboardTaskType);
                listView.setAdapter(adapter);
            } else {
                adapter = new DashboardNoticeTaskNewListAdapter(DashboardRetouchTaskScreen.this, items,dashboardTaskType);
                listView.setAdapter(adapter);
                // Called only on reloads, right after the new adapter is attached.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {

            super.onFailure(t, errorNo, strMsg);
            XLog.e(errorNo + strMsg +"11213213123123");
        	// Dismissed here and again through onRefreshComplete. The toast appears only when the
        	// failure carries a message.
        	dismissLoadingView();
			if (!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
            onRefreshComplete();
        }
    }

}
