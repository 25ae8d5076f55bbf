/*
 * Lists the customers taken away from the user, as named in one dashboard notice. They are fetched
 * by the notice's mid through the same remote call as the approval-result screen. initData reads
 * mid, the notice time and the notice text from the intent, then starts the first load. The
 * refresh button, pull-to-refresh and the no-data retry call loadData again with their own action
 * types. On success LoadCallback fills the list and picks the header wording by searching the
 * notice text; on failure it only clears the progress indicators.
 */
package cn.obrotec.sa.ui;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.DashboardBeDistributionCustomerListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardBeDistributionCustomerScreen extends StateScreen implements XListView.IXListViewListener, View.OnClickListener {

	@InjectView(R.id.button_dashboard_bedistribution_customer_screen_refresh)
	private ImageButton refresh;
	@InjectView(R.id.text_view_dashboard_bedistribution_customer_screen_count)
	private TextView textViewCount;
	private XListView listView;
	private List<DashBoardCustomerDTO> items;
	private DashboardBeDistributionCustomerListAdapter adapter;
	
	private String mid;
	/**
	 * Built from the intent's millisecond time; an absent extra gives 0, the epoch.
	 */
	private Date msgCreateOn;
	/**
	 * Notice text from the intent; it is only searched for a fixed phrase that picks the header
	 * wording.
	 */
	private String mContent;
	@Override
	protected void initView() {
		setContentView(R.layout.dashboard_bedistribution_customer_screen);
		registerTitleBack(this);
		setScreenTitle("通知");
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				UIUtil.showLoadingDialog(DashboardBeDistributionCustomerScreen.this);
				// Action 3 is the refresh button, the only path that shows the blocking loading
				// dialog first.
				loadData(3);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		listView = (XListView) findViewById(R.id.list_view_dashboard_bedistribution_customer_screen);
		listView.setXListViewListener(this);
		// Pull-to-load-more is off, so onLoadMore has nothing to do.
		listView.setPullLoadEnable(false);
		super.initView();
	}

	@Override
	protected void initData() {
		// Posting defers the view swap until the current message finishes, so it runs after
		// initialization returns.
		new Handler().post(new Runnable(){
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
		long dateLong = getIntent().getLongExtra("key_dashboard_data_pubmsg_create_on", 0l);
		mContent = getIntent().getStringExtra("key_dashboard_data_pubmsg_content");
		msgCreateOn = new Date(dateLong);
		loadData(0);
	}

	/**
	 * Ends every progress indicator at once: the dialog, the loading view, and the list's refresh
	 * and load-more spinners.
	 */
	private void onRefreshComplete() {
		UIUtil.dismissLoadingDialog();
		dismissLoadingView();
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	private SafeAsyncTask<String> showDataAsyncTask(final int actionType) {
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
		
				return null;
			}
			@Override
			protected void onSuccess(String _string)throws Exception {
				super.onSuccess(_string);	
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

	private void loadData(final int actionType) {
		// Only the first load and the no-data retry (type 0) swap back to the loading view; the
		// other types keep the list on screen.
		if (actionType == 0) {
			new Handler().post(new Runnable(){
				public void run() {
					dismissResultView();
					showLoadingView();
					UIUtil.dismissLoadingDialog();
				}
			});
		}
		DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback(actionType));
	}


	class LoadCallback extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {

		private int type = 0;
		public LoadCallback(int actionType) {type = actionType;}		

		@Override
		public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
			super.onSuccess(response);
			onRefreshComplete();
			// Rows come from the response page through CustomerService; both response.getData()
			// and its page data must be non-null here.
			items = CustomerService.getInstance().syncFromDashboardNew(response.getData().getData());
			if (items != null) {
				// contains is called on mContent directly, so the intent must carry the content
				// extra. When the phrase is present, 3 items give the date, 您有3个战败客户被激活分走;
				// otherwise the date, 3个客户被分走.
				if (mContent.contains("被激活分走")) {
					textViewCount.setText(
							Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + "您有" + items.size() + "个战败客户被激活分走");
				} else {
					// Concatenation turns the Spanned date into plain text, so only its characters
					// appear in the header.
					textViewCount.setText(
						"" + Html.fromHtml(Constants.SDF_MDC.format(msgCreateOn)) + items.size() + "个客户被分走");
				}
			}
			// A null or empty result shows the no-data view, whose click retries as a first load.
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
			// The first successful load creates the adapter; later loads give it a new adapter over the new list.
			if (adapter == null) {
				adapter = new DashboardBeDistributionCustomerListAdapter(DashboardBeDistributionCustomerScreen.this, items);
				listView.setAdapter(adapter);
			} else {
				adapter = new DashboardBeDistributionCustomerListAdapter(DashboardBeDistributionCustomerScreen.this, items);
				listView.setAdapter(adapter);
				// Called on the adapter just set, which already holds the new items.
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t,errorNo,strMsg);
			// On failure, items and the adapter keep whatever the last success left.
			dismissLoadingView();
			XLog.e(errorNo + " , " + strMsg);
			onRefreshComplete();
		}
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
		// Action 1 is pull-to-refresh; loadData shows no extra loading view for it.
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		
	}
}
