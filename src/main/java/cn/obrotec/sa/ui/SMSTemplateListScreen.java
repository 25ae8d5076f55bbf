/*
 * Lists the stored SMS templates newest first as a picker: tapping a row returns its id as the
 * result with RESULT_OK and finishes the screen. Loading follows the same path as the template
 * list. showDataAsyncTask(0) reads the local store, its onFinally syncs from the server with
 * loadData(3), and LoadCallback rewrites the store on a background thread and then broadcasts
 * SMS_LIST_SCREEN_ACTION_UI_REFRESH so that uiRefreshReceiver sorts and rebinds items. The type
 * codes are 0 for the first load, 1 for a silent reread or pull refresh, 2 for load more and 3 for
 * a sync that may end in the no-data or error view.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.lead.SmsDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.ui.adapter.SmsTemplateListAdapter;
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
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 短信列表界面
 */
@NBSInstrumented
public class SMSTemplateListScreen extends StateScreen
        implements XListView.IXListViewListener,TraceFieldInterface {
	private XListView listView;
	/**
	 * Replaced by the load task and, from the sync thread, by LoadCallback. The receiver and the
	 * item click listener read it.
	 */
	private List<Sms> items;
	private SmsTemplateListAdapter adapter;
	public static int SMS_LIST_SCREEN_REQUEST_CODE_DETAIL = 1;
	/**
	 * The same action string is declared in SMSListScreen, so a broadcast from either screen
	 * reaches a receiver registered by either.
	 */
	public static String SMS_LIST_SCREEN_ACTION_UI_REFRESH = "sms_list_screen_action_ui_refresh";//录好了数据就通知界面刷新
	private ImageButton mImageButton;
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.sms_list_screen);
		PushAgent.getInstance(this).onAppStart();
		setScreenTitle("短信模板");
		registerTitleBack(this);
		mImageButton = (ImageButton)findViewById(R.id.title_right_btn);
		// The title's add button is hidden, so adding goes only through the view with id
		// text_view_sms_list_screen_add_sms, if the layout contains one.
		mImageButton.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.list_view_sms_list_screen);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				try{
					// A missing list, row or id shows a toast asking for a refresh and leaves the
					// screen open. Any exception thrown during the lookup is only printed.
					if (items != null && items.get(position) != null && items.get(position).getId() != null){
						Intent intent = new Intent();
						intent.putExtra("key_sms_id", items.get(position).getId());
						// The caller receives the chosen template's id under the key "key_sms_id".
						setResult(RESULT_OK, intent);
						finish();
					}else {
						UIUtil.toastCenter("列表数据出错，需要刷新列表数据");
					}

				}catch (Exception e){
					e.printStackTrace();
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}

	
	@Override
	protected void initData() {
		super.initData();
		// Posting defers dismissResultView until after the current message on the UI thread has
		// finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
			}
		});
		showDataAsyncTask(0).execute();
		
		// 注册一个界面刷新广播
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
		// Registered here and unregistered in onDestroy, where a failure to unregister is only
		// logged.
		registerReceiver(uiRefreshReceiver, uiRefreshIntent);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the add form returns, only the local store is reread (type 1). No server sync is
		// started.
		showDataAsyncTask(1).execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(uiRefreshReceiver);
		} catch (Exception e) {
			XLog.e(Log.getStackTraceString(e));
		}
	}

	// reads the local templates; type 0 also starts a sync from the server
	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				items = SMSService.getInstance().loadAll();
				return null;
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				// An empty or null read leaves the adapter untouched, so rows already shown stay
				// visible.
				if(items!=null && items.size()!=0){
					Collections.sort(items, new CreatedOnComparator());
					if (adapter == null) {
						adapter = new SmsTemplateListAdapter(SMSTemplateListScreen.this,items);
						listView.setAdapter(adapter);
					} else {
						adapter.refreshList(items);
						adapter.notifyDataSetChanged();
					}
				}else{
					// Only a type 3 read shows the no-data view. Its retry runs loadData(0), which
					// first shows the full loading view.
					if(type == 3){
						showNoDataView(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								loadData(0);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				if(type == 3){
					showErrorView(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							loadData(0);
							NBSEventTraceEngine.onClickEventExit();
						}
					});

				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				UIUtil.dismissLoadingDialog();
				// Worked trace for a first open with an empty store: the read finds nothing and
				// type 0 shows no empty view. Here loadData(3) starts the sync and the loading
				// message is shown until the receiver dismisses it.
				if(type == 0 ){
					loadData(3);
					if(items == null || items.size() == 0) {
						showLoadingView("本地数据为空，从服务器同步中");

					}
				}
			}

		};
		return showDataAsyncTask;
	}

	private void loadData(int type) {
		// Only type 0 swaps the result view for a loading view. The other types rely on the list
		// header, or show nothing at all.
		if(type == 0){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		SmsRemoteService.getInstance().list(0, 0, new LoadCallback(type));	
	}
	
	// 上拉刷新和下拉加载的实现

		@Override
		public void onRefresh() {
			loadData(1);

		}

		@Override
		public void onLoadMore() {
			// Unreachable while setPullLoadEnable(false) is in effect, but if enabled it would
			// sync with type 2.
			loadData(2);

		}
		
	/**
	 * Stops both list indicators. It is called from the receiver once a sync has finished.
	 */
	private void onRefreshComplete(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rereads the local store silently (type 1) each time the screen comes back.
		showDataAsyncTask(1).execute();
	}

	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.text_view_sms_list_screen_add_sms:
			Intent smsIntent = new Intent(this, SMSFormScreen.class);
			startActivityForResult(smsIntent, 0);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	
	// run on ui thread
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Collections.sort(items, new CreatedOnComparator());
			if (adapter == null) {
				adapter = new SmsTemplateListAdapter(SMSTemplateListScreen.this,items);
				listView.setAdapter(adapter);
			} else {
				adapter.refreshList(items);
				adapter.notifyDataSetChanged();
			}
			onRefreshComplete();
			dismissLoadingView();
		}
	};

	// the inner class to compare the created date
	public class CreatedOnComparator implements Comparator<Sms> {
		@Override
		public int compare(Sms a1, Sms a2) {
			// make sure the null items are at the end of the Array
			if (a1.getCreatedOn() == null) {
				return 1;
			}
			if (a2.getCreatedOn() == null) {
				return -1;
			}
			return -a1.getCreatedOn().compareTo(a2.getCreatedOn());
		}
	}
	
	class LoadCallback extends AsyncCallBack<Response<Page<SmsDTO>>> {
		/**
		 * Read only in onFailure, to decide whether the reread may show the empty or error view.
		 */
		private int type;
		public LoadCallback(int type){
			this.type = type;
		}
		@Override
		public void onSuccess(final Response<Page<SmsDTO>> response) {
			super.onSuccess(response);
			try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Store writes run on a new thread at background priority. items is reassigned
					// on this thread, and the broadcast is sent from here.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				items = new ArrayList<Sms>();
				Page<SmsDTO> page = response.getData();
					// A non-empty page replaces the whole store. A null or empty page clears the
					// store and then reads it back, so items becomes whatever the store holds
					// after the delete.
					if (page != null && page.getData() != null && page.getData().size() > 0) {
						for (SmsDTO c : page.getData()) {
							items.add(c.toSms());
						}
						SMSService.getInstance().deleteAll();
						SMSService.getInstance().saveLists(items);
					} else {
						 SMSService.getInstance().deleteAll();
						 items = SMSService.getInstance().loadAll();
					}
					Intent intentFinish = new Intent();
					intentFinish.setAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
					App.getApp().sendBroadcast(intentFinish);
				}
			}).start();
			}catch (Exception e){
				Intent intentFinish = new Intent();
				intentFinish.setAction(SMS_LIST_SCREEN_ACTION_UI_REFRESH);
				App.getApp().sendBroadcast(intentFinish);
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
			// A failed type 3 sync rereads with type 3, so an empty store gets the no-data view
			// with a retry. Every other type rereads silently with type 1.
			showDataAsyncTask(type == 3 ? 3 : 1).execute();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// This and the remaining lifecycle overrides report the activity's name to the tracing
		// agent around the superclass calls.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}



	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume(){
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
