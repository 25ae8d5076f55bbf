/*
 * Lists car brands so the user can pick one, then passes the chosen series back to the caller.
 * initData first shows whatever brands the local BrandService store holds, and that load's
 * onFinally calls loadData(3) to ask BrandRemoteService for one page of brands. A successful
 * response is parsed on a worker thread into the shared items list and announced by a broadcast.
 * uiRefreshReceiver then saves items to the store and reloads them from it with type 3. The type
 * number carried along this chain picks which views appear: 0 is the first local load, 1 a
 * pull-to-refresh, 2 load-more and 3 the reload after the server answers.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.dto.base.BrandDTO;
import cn.obrotec.sa.remote.PageBrandOrSerials;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.BrandRemoteService;
import cn.obrotec.sa.service.base.BrandService;
import cn.obrotec.sa.ui.adapter.BrandListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BrandListScreen extends StateScreen implements XListView.IXListViewListener,TraceFieldInterface{

	private XListView listView;
	private BrandListAdapter adapter;
	/**
	 * Brands shown in the list. They are replaced both by the local store load and by the parsed
	 * server response, and the receiver saves them back to the store.
	 */
	private List<Brand> items;
	private SideBar sideBar;
	/**
	 * Size of the single page requested from offset 0; no later offset is requested anywhere.
	 */
	private int PAGE_SIZE = 2000 ;
	/**
	 * Action used by both the success broadcast and sendLoadError; the receiver registered in
	 * initData listens for it.
	 */
	public static String BRAND_LIST_SCREEN_ACTION_UI_REFRESH = "brand_list_screen_action_ui_refresh";
	/**
	 * Set from the fromBookingOrDelivery extra; it chooses which screen a brand tap opens.
	 */
	private boolean flagFromBookingDealing = false;


	@Override
	protected void initView() {
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.brand_list_screen);
		registerTitleBack(this);
		listView = (XListView) findViewById(R.id.list_view_brand_list_screen);
		// Load-more is off, so onLoadMore is not triggered by the list, while pull-to-refresh
		// still calls onRefresh.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view,position,this);
				// The size check keeps a tap on an empty list from reading items; position is used
				// directly as an index into items.
				if(items.size()>0){
					try{
						// The normal flow opens SerialListScreen with the brand id, while the
						// booking or delivery flow opens SerialModelByBrandListScreen and also
						// passes the name. Both are started for a result so onActivityResult can
						// forward the choice.
						if (!flagFromBookingDealing){
							Intent intent = new Intent(BrandListScreen.this,SerialListScreen.class);
							intent.putExtra("key_brand_id", items.get(position).getId());
							startActivityForResult(intent, 0);
						} 
						else {
							Intent intent = new Intent(BrandListScreen.this,SerialModelByBrandListScreen.class);
							intent.putExtra("key_brand_id", items.get(position).getId());
							intent.putExtra("key_brand_name", items.get(position).getName());
							startActivityForResult(intent, 0);
						}
					} catch (Exception e){}
				}
				NBSEventTraceEngine.onItemClickExit();

			}
		});
		super.initView();
		sideBar = (SideBar) findViewById(R.id.side_bar_brand_list_screen);
		sideBar.setTextView((TextView) findViewById(R.id.text_view_brand_list_screen_letter));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				try {
					// getPositionForSection gives -1 when no brand matches the touched letter, and
					// then the list stays where it is; an adapter still null before the first load
					// throws here and is caught.
					int position = adapter.getPositionForSection(s);
					if (position != -1) {
						listView.setSelection(position);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	protected void initData() {
		super.initData();
		setScreenTitle("选择品牌");
		// Posting runs the view switch as a later message on the main thread, after the current
		// setup call has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		flagFromBookingDealing = getIntent().getBooleanExtra("fromBookingOrDelivery", false);
		// Shows cached brands first; its onFinally starts the server sync with type 3.
		showDataAsyncTask(0).execute();
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
		// Registered here and unregistered in onDestroy, where a failing unregister is logged
		// instead of thrown.
		registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(uiRefreshReceiver);
		} catch (Exception e){
			XLog.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Fetches brands from the server. The type travels in LoadCallback and decides which local
	 * reload follows a failure. Only type 0, used by the retry buttons, clears a shown result view
	 * first.
	 */
	private void loadData(int type) {

		if (type == 0){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
				}
			});
		}
		UIUtil.showLoadingDialog(this);
		BrandRemoteService.getInstance().list(0, PAGE_SIZE, new LoadCallback(type));
	}

	/** Tells the screen's receiver that loading failed. */
	private static void sendLoadError() {
		Intent intentRefresh = new Intent();
		intentRefresh.putExtra("key_state","value_state_error");
		intentRefresh.setAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
	}

	/**
	 * Handles the brand request for one load type. Parsing runs on a new background-priority
	 * thread, so on success the screen is updated only through the broadcast to uiRefreshReceiver.
	 */
	class LoadCallback extends AsyncCallBack<Response<String>> {

		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<String> response) {
			super.onSuccess(response);
			XLog.d("brand list->" + response);
			UIUtil.dismissLoadingDialog();
			try{
				new Thread(new Runnable() {
					@Override
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
						Gson gson = Constants.GSON_SDF;
						Type listType = new TypeToken<PageBrandOrSerials>() {
						}.getType();
						PageBrandOrSerials page = (PageBrandOrSerials) NBSGsonInstrumentation.fromJson(gson, response.getData(), listType);
						// Only a non-empty brand list replaces items and empties the store; an
						// empty one sends no broadcast, so the receiver does not run on that path.
						if(page.getBrandData() != null && page.getBrandData().size() > 0){
							XLog.d("page.getBrandData().size=" + page.getBrandData().size());
							items = new ArrayList<Brand>();
							for (BrandDTO brandDTO : page.getBrandData()){
								items.add(brandDTO.toBrand());
							}
							// The store is emptied here before the broadcast and refilled by
							// saveLists in the receiver.
							BrandService.getInstance().deleteAll();
							Intent intentFinish = new Intent();
							intentFinish.setAction(BRAND_LIST_SCREEN_ACTION_UI_REFRESH);
							App.getApp().sendBroadcast(intentFinish);
						}
						// Serial and model data in the same page are only logged.
						if(page.getSerialData() != null && page.getSerialData().size() > 0){
							XLog.d("page.getSerialData().size=" + page.getSerialData().size());
						}
						if(page.getModelData() != null && page.getModelData().size() > 0){
							XLog.d("page.getModelData().size=" + page.getModelData().size());
						}
						} catch (Exception e) {
							XLog.e(Log.getStackTraceString(e));
							sendLoadError();
						}
					}
				}).start();
			} catch (Exception e){
				sendLoadError();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			UIUtil.dismissLoadingDialog();
            if(!TextUtils.isEmpty(strMsg)){
                UIUtil.toastLong(strMsg);
			}
			showDataAsyncTask(type).execute();
			// Stops the pull-to-refresh spinner started by onRefresh.
			onRefreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}

	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Reloads items from the local store off the main thread, then updates the list. Only type 3
	 * shows the empty or error view with a retry that calls loadData(0). Type 0 starts the server
	 * sync in onFinally.
	 */
	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		return new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				items = BrandService.getInstance().loadAll();
				return "";
			}

			@Override
			protected void onSuccess(String s) throws Exception {
				super.onSuccess(s);
				if(items == null || items.size() == 0){
					if ( type == 3){
						UIUtil.toastCenter("暂无品牌数据");
						showNoDataView(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								NBSEventTraceEngine.onClickEventEnter(view,this);
								loadData(0);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}else {
					// The first data creates and attaches the adapter; later loads reuse it
					// through refreshList.
					if(adapter == null) {
						adapter = new BrandListAdapter(BrandListScreen.this, items);
						listView.setAdapter(adapter);
					} else {
						adapter.refreshList(items);
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				if ( type == 3){
					showErrorView(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							NBSEventTraceEngine.onClickEventEnter(view,this);
							loadData(0);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				UIUtil.dismissLoadingDialog();
				dismissLoadingView();
				// With an empty store, the loading view is shown again with a sync message after
				// dismissLoadingView, so it stays up until the receiver dismisses it.
				if ( type == 0){
					loadData(3);
					if (items == null || items.size() == 0){
						showLoadingView("本地数据为空，从服务器同步中");
					}
				}
				// The letter bar is hidden while there are no brands to jump to.
				if (items == null || items.size() == 0){
					sideBar.setVisibility(View.GONE);
				} else {
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * Forwards a picked series to this screen's caller and closes, adding its model details when
	 * key_has_serial_model is set. A result with no series id only shows a toast, and a null data
	 * intent changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null){
			String serialId = data.getStringExtra("key_serial_id");
			boolean hasSerialModel = data.getBooleanExtra("key_has_serial_model", false);
			Intent intent = new Intent();
			if (serialId != null){
				intent.putExtra("key_serial_id", data.getStringExtra("key_serial_id"));
				if (hasSerialModel){
					String serialModelIdBackup = data.getStringExtra("key_serial_model_id");
					String serialModelNameBackup = data.getStringExtra("key_serial_model_name");
					String serialModelColorsBackup = data.getStringExtra("key_serial_model_color");
					intent.putExtra("key_has_serial_model", true);
					intent.putExtra("key_serial_model_name", serialModelNameBackup);
					intent.putExtra("key_serial_model_id", serialModelIdBackup);
					intent.putExtra("key_serial_model_color", serialModelColorsBackup);
				}
				setResult(RESULT_OK, intent);
				finish();
			} else {
				UIUtil.toastLong("车型系列选择失败");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and end to the Umeng analytics agent under the page name
		// BrandListScreen.
		MobclickAgent.onPageStart("BrandListScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BrandListScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This and the following lifecycle overrides report the class name to the NetworkBench
		// monitoring agent around the base calls.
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
	 * Runs on the main thread for both success and error broadcasts. It saves whatever items
	 * currently holds, reloads from the store with type 3 and stops pull-to-refresh.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();
			if ("value_state_error".equals(intent.getStringExtra("key_state"))){
				UIUtil.toastLong("请检查网络连接");
			}
			BrandService.getInstance().saveLists(items);
			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}
	};
}
