/*
 * Lists the expected-delivery customers for the dashboard message whose id comes from the
 * launching Intent. initView sets the layout, hides the count and refresh button and wires
 * pull-to-refresh. initData reads the message id, content and read flag, then calls loadData.
 * loadData posts a runnable that shows a loading dialog and requests records through
 * dashboardNewCustomer. LoadCallback passes the returned records through
 * CustomerService.syncFromDashboardNew and builds a new adapter with the message content. While
 * the message is unread, hasRead marks it read remotely and locally. The lifecycle overrides
 * report to the Umeng analytics and tracing agents.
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
import cn.obrotec.sa.ui.adapter.DashboardExpectedToDealingListAdapter;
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
public class DashboardExpectedToDealListScreen extends StateScreen implements XListView.IXListViewListener, TraceFieldInterface {
	private static final String DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_saleleadlist_screen_action_ui_refresh";
	@InjectView(R.id.button_dashboard_customer_expected_screen_refresh)
	private ImageButton refresh;
	@InjectView(R.id.text_view_dashboard_customer_expected_customer_screen_count)
	private TextView textViewCount;
	private XListView listView;
	private DashboardExpectedToDealingListAdapter adapter;
	private List<DashBoardCustomerDTO> items;
	private Date msgCreateOn;
	private String mContent;
	private boolean isRead;
	private String mid;

	
	private int PAGE_SIZE = 2000;

	@Override
	protected void initView() {
		super.initView();
		// Reports an app start to the Umeng push agent each time this screen builds its views.
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.dashboard_expected_to_store_list_screen);
		// The button is hidden later in this method, so this listener fires only if something
		// makes the button visible again.
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				loadData();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		setScreenTitle("预计交车");
		registerTitleBack(this);
		listView = (XListView)findViewById(R.id.list_view_dashboard_customer_saleleadlist_screen);
		// Load-more is off; if it were on, onLoadMore would reload the whole list rather than
		// fetch a next page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		textViewCount.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void initData() {
		super.initData();
		if(getIntent().getExtras()!=null) {
			mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
			getIntent().getLongExtra("key_dashboard_data_pubmsg_create_on", 0L);
			// The message content is handed to every adapter built from a response.
			mContent = getIntent().getStringExtra("key_dashboard_data_pubmsg_content");
			isRead = getIntent().getBooleanExtra("key_dashboard_msg_isread", false);
		}
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// The dialog and the request both run in the posted runnable, so the request starts after
		// the current main-thread message, such as initData, returns; the hasRead call below is
		// made before that.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				UIUtil.showLoadingDialog(DashboardExpectedToDealListScreen.this);
				DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback());
			}
		});
		// isRead comes only from the Intent, so each load repeats this call while that flag stays
		// false.
		if(StringUtil.isNotEmpty(mid)&&!isRead){
			hasRead(mid);
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}
	
	@Override
	public void onLoadMore() {
		// Reloads the full list with the same message id, because there is no page offset.
		loadData();

	}
	
	/**
	 * item的刷新状态
	 */
	private void onRefreshComplete() {
		// Only the pull header and footer are stopped here; each callback closes the loading
		// dialog itself before calling this.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>>{
		@Override
		public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
			super.onSuccess(response);
			UIUtil.dismissLoadingDialog();
			onRefreshComplete();
			// The server records pass through CustomerService, and its returned list, not the raw
			// page, feeds the count, the empty check and the adapter.
			items = CustomerService.getInstance().syncFromDashboardNew(response.getData().getData());
			// The count text is cleared whenever a list comes back, even an empty one; the count
			// view was hidden in initView.
			if(items!=null) textViewCount.setText("");

			if(items == null || items.size() == 0){
				// Tapping the no-data view runs loadData again, with the dialog and, while still
				// unread, the hasRead call.
				showNoDataView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						loadData();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			// The adapter is created on the first response; later responses replace it so it holds the new list.
			if(adapter == null){
				adapter = new DashboardExpectedToDealingListAdapter(DashboardExpectedToDealListScreen.this, items, mContent);
				listView.setAdapter(adapter);
			}else{
				adapter = new DashboardExpectedToDealingListAdapter(DashboardExpectedToDealListScreen.this, items, mContent);
				listView.setAdapter(adapter);
			}
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			XLog.e(errorNo + strMsg+"11213213123123");
			// On failure the current list stays on screen; the dialog and pull state are cleared
			// and any server message is toasted.
			UIUtil.dismissLoadingDialog();
			if (!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
			onRefreshComplete();
		}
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause,
		// so that Umeng pairs the two into one page visit.
		MobclickAgent.onPageStart("DashboardCustomerSaleLeadListScreen");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DashboardCustomerSaleLeadListScreen");
		MobclickAgent.onPause(this);
	}

	//设置已读
	private void hasRead(final String id) {
		// The server is told only when the network is good; on success the local notice is
		// updated, and reloading it for the log is wrapped so that a missing record cannot break
		// the callback.
		if (NetUtil.goodNet()) {
			DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					DashboardNoticeService.getInstance().updateNoticeReadedState(id);
					try {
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
		// Tracing starts after the base onCreate has finished.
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
