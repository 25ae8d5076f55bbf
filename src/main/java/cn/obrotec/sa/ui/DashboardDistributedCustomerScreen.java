/*
 * Shows the customer sales-lead records that the dashboard remote service returns for one message
 * id taken from the launching Intent. initView wires the list, hides the refresh button and turns
 * off load-more. initData reads the message id and read flag and calls loadData(0). loadData sends
 * the request with a LoadCallback, which either fills the list or shows a no-data view, and while
 * the message is unread it also calls hasRead to mark it read on the server and in the local
 * notice store. Pull-to-refresh calls loadData(1), and the lifecycle overrides report each stage
 * to the tracing agent.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.DashBoardCustomerSaleLeadDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.adapter.DashboardDistributedCustomerListAdapter;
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

import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardDistributedCustomerScreen extends StateScreen implements XListView.IXListViewListener,View.OnClickListener, TraceFieldInterface {
	@InjectView(R.id.button_dashboard_new_customer_screen_refresh)
	private ImageButton refresh;
	@InjectView(R.id.text_view_dashboard_new_customer_screen_count)
	private TextView textViewCount;

	private XListView listView;
	private DashboardDistributedCustomerListAdapter adapter;
	private List<DashBoardCustomerSaleLeadDTO> items;
	private boolean isRead;
	private String mid;

	@Override
	protected void initView() {
		setContentView(R.layout.dashboard_new_customer_screen);
		registerTitleBack(this);
		setScreenTitle("分走客户");
		// The refresh button is hidden, so the screen reloads only through pull-to-refresh or a
		// tap on the no-data view.
		refresh.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.list_view_dashboard_new_customer_Screen);
		listView.setXListViewListener(this);
		// Load-more is off, which matches the empty onLoadMore, so pull-to-refresh is the only
		// gesture that triggers a reload.
		listView.setPullLoadEnable(false);
		super.initView();
	}

	@Override
	protected void initData() {
		// Posting defers the view switch until the current main-thread message ends, so it runs
		// after initData returns and after the request has been sent.
		new Handler().post(new Runnable() {
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});

		// Without extras, mid stays null and isRead stays false, so the request still goes out
		// with a null id and hasRead is skipped because mid is empty.
		if (getIntent().getExtras() != null) {
			mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
			isRead = getIntent().getBooleanExtra("key_dashboard_msg_isread", false);
		}
		loadData(0);
	}


	/**
	 * item的刷新状态
	 */
	private void onRefreshComplete() {
		UIUtil.dismissLoadingDialog();
		dismissLoadingView();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	
	private SafeAsyncTask<String> showDataAsyncTask(final int type){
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
	 * 加载数据：type OF 0 为初始加载 1为刷新
	 * @param type
	 */
	private void loadData(int type){
		// Type 0 is the first load or a retry from the no-data view and swaps in the loading view;
		// type 1 is a pull-to-refresh, which keeps the list on screen while the list header shows
		// progress.
		if (type == 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					DashboardDistributedCustomerScreen.this.dismissResultView();
					DashboardDistributedCustomerScreen.this.showLoadingView();
					UIUtil.dismissLoadingDialog();
				}
			});
		}
		// The request starts at once, before any posted runnable runs; the callback keeps the type
		// it was created with.
		DashboardRemoteService.getInstance().dashboardGetLeadOrCustInfoByMsgId(mid,new LoadCallback(type));
		// isRead is read only from the Intent, so each load repeats this call while that flag
		// stays false.
		if(StringUtil.isNotEmpty(mid)&&!isRead){
			hasRead(mid);
		}
	}

	
	/**
	 * Handles one load response for the type given at construction, updating the shared items and
	 * adapter fields.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerSaleLeadDTO>>>{
		private int type;
		public LoadCallback(int type) {
			this.type = type;
		}
		@Override
		public void onSuccess(Response<Page<DashBoardCustomerSaleLeadDTO>> response) {
			super.onSuccess(response);
			// The loading dialog, loading view and pull header are closed first, so they close
			// even when the result turns out empty.
			onRefreshComplete();
			// Expects the response to carry a page; the list inside it may be null or empty, and
			// the check below handles both.
			items = response.getData().getData();
			if(items == null || items.size() == 0){
				// Tapping the no-data view retries as an initial load, type 0.
				showNoDataView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						loadData(0);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			// Each response sets an adapter built on its own list, so the screen shows the latest data.
			if(adapter == null){
				adapter = new DashboardDistributedCustomerListAdapter(DashboardDistributedCustomerScreen.this, items);
				listView.setAdapter(adapter);
			}else{
				adapter = new DashboardDistributedCustomerListAdapter(DashboardDistributedCustomerScreen.this, items);
				listView.setAdapter(adapter);
			}
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			XLog.e(errorNo + strMsg+"11213213123123");
			// On failure the list keeps whatever it showed before; only the loading state is
			// cleared, and the server message is toasted when there is one.
			DashboardDistributedCustomerScreen.this.dismissLoadingView();
			if (!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
			onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onRefresh() {
		// Refresh passes type 1, so the loading view is not shown over the list.
		loadData(1);
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	//设置已读
	private void hasRead(final String id) {
		// The server is told only when the network is good; otherwise a toast tells the user the
		// read state will be set once online.
		if (NetUtil.goodNet()) {
			DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					// The local notice record is updated only after the server accepts the change,
					// so both stores agree.
					DashboardNoticeService.getInstance().updateNoticeReadedState(id);
					try {
						// Reloading the notice just to log its flag can fail, for example when no
						// record exists for the id; the catch keeps that from breaking the
						// callback.
						XLog.d("hasRead 更新已读的状态"+DashboardNoticeService.getInstance().load(id).getIsRead());
					} catch (Exception e) {
						XLog.d("hasRead 更新已读的状态 失败");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(!TextUtils.isEmpty(strMsg)){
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
		// Tracing starts after the base onCreate, which has already run initView and initData if
		// StateScreen calls them there.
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

}
