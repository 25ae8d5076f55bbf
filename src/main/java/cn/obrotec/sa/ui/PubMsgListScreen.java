/*
 * Shows the announcement list from a local store, refreshes that store from a remote list call,
 * and lets the user delete messages, either several at once or one at a time. On start, initData
 * runs a local load with type 0. When that load finishes, it calls loadData(3) to fetch from the
 * server. LoadCallback rewrites the store on its own thread and then broadcasts
 * PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH, and the receiver reloads from the store with type 3. The
 * fields items, readedItems, noReadLen and checkedMap are shared between these tasks, callbacks
 * and the adapter. Deletes ask for confirmation, call the remote delete, and on success remove the
 * rows locally and reload.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.adapter.PubMsgListAdapter;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Activity that also acts as the list's pull-refresh listener, the click handler for the delete
 * controls, and a tracing hook target.
 */
@NBSInstrumented
public class PubMsgListScreen extends StateScreen implements View.OnClickListener, XListView.IXListViewListener,TraceFieldInterface{
	@InjectView(R.id.linear_lead_operate)
	private LinearLayout linear_operate;

	@InjectView(R.id.textview_choosed_num)
	private TextView textviewChoosedNum;
	@InjectView(R.id.btn_del)
	private Button btnDel;//删除按钮
	
	@InjectView(R.id.checkBox_pub_msg_list_choose_all)
	private CheckBox checkBoxChooseAll;
	@InjectView(R.id.textview_del)
	private TextView textviewDel;//删除文案
	
	/*****************************************ListView***********************************************/
	private XListView listView;

	/**
	 * Request code for the detail screen; onActivityResult reloads the list whatever code comes
	 * back.
	 */
	public static int PUBMSG_LIST_SCREEN_REQUEST_CODE_DETAIL = 1;

	/**
	 * Broadcast action that LoadCallback sends once it has written server data to the store; the
	 * receiver is registered in initData.
	 */
	public static String PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH = "pub_msg_list_screen_action_ui_refresh";

	private List<PubMsg> items;//listview待展示的list(包含已读和未读)
	private List<PubMsg> readedItems;//已读的list
	private Map<String, Boolean> checkedMap;//勾选后的state
	
	private PubMsgListAdapter adapter;

	private int noReadLen = 0;//未读的数的长度

	/**
	 * Runs after a remote load has written to the store: hides the loading view, reloads from the
	 * store with type 3 so a failed read shows the error view, and stops the pull-refresh
	 * animations.
	 */
	private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingView();
			showDataAsyncTask(3).execute();
			onRefreshComplete();
		}
	};

	private Context context;

	@Override
	protected void initView() {
		setContentView(R.layout.pub_msg_list_screen);
		// Reports app start to the push SDK.
		PushAgent.getInstance(this).onAppStart();
		setScreenTitle("公告");//设置标题头文件
		registerTitleBack(this);//注册返回按钮监听
		context= this;
		listView = (XListView) findViewById(R.id.list_view_pub_msg_list_screen);
		// Only pull-down refresh is enabled, so loadData(2) is only reached if load-more is
		// enabled elsewhere.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		btnDel.setOnClickListener(this);
		// Select-all toggles every row through the adapter; before the adapter exists, the tap
		// only changes the checkbox.
		checkBoxChooseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(adapter != null){
					if(checkBoxChooseAll.isChecked()){
						adapter.setAllChoosed(true);
					} 
					if(!checkBoxChooseAll.isChecked()){
						adapter.setAllChoosed(false);
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			};
		});
		textviewDel.setOnClickListener(this);
		// The superclass setup runs after the views and listeners above are wired.
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		// Posted rather than called directly, so the result view is hidden after the current
		// message, once the superclass's initData has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
			}
		});
		// Type 0 shows cached rows first; its onFinally then starts the server fetch.
		showDataAsyncTask(0).execute();
		//注册广播
		IntentFilter uiRefreshIntent = new IntentFilter();
		uiRefreshIntent.addAction(PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showDataAsyncTask(1).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// initData did not run; the exception is only logged.
			unregisterReceiver(uiRefreshReceiver);
		} catch (Exception e) {
			XLog.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Builds a new task on each call that reloads read, unread and all messages from the store
	 * into the fields. type picks follow-up work: 0 starts the remote fetch, 3 shows a retry error
	 * view on failure, and 1 only refreshes the UI.
	 */
	private SafeAsyncTask<String> showDataAsyncTask(int type) {
		final int typeDismiss = type;
		SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
			@Override
			public String call() throws Exception {
				//加载已读
				readedItems = PubMsgService.getInstance().loadAllRead();
				//加载未读
				List<PubMsg> noReads =  PubMsgService.getInstance().loadAllNORead();
				// noReadLen drives the title count and falls back to 0 on a null or empty result.
				if (null != noReads && noReads.size() > 0) {
					noReadLen = noReads.size();
				} else {
					noReadLen = 0;
				}
				//加载所有
				items = PubMsgService.getInstance().loadAll();
				return null;
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				// Only the reload after a server fetch offers a retry, which goes through
				// loadData(0) with the loading view.
				if (typeDismiss == 3) {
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
				dismissLoadingView();
				// Chaining here means the server fetch starts only after the first local read
				// finishes, whether or not that read succeeded.
				if (typeDismiss == 0) {
					loadData(3);
					XLog.d("~~~~~PubMsgListScreen 1 type=" + typeDismiss);
				}
				// An empty or null list shows the no-content view with a retry; the delete entry
				// is hidden because nothing can be removed.
				if (null == items || items.size() == 0) {
					XLog.d("~~~~~PubMsgListScreen 2 type=" + typeDismiss);
					showNoContentView(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							XLog.d("~~~~~PubMsgListScreen 2");
							loadData(0);
							NBSEventTraceEngine.onClickEventExit();
						}
					}, R.drawable.dashboard_no_pub_msg);
					textviewDel.setVisibility(View.GONE);
				} else {
					dismissResultView();
					//展示标题栏头文件
					if (noReadLen > 0) {
						// For example, 3 unread gives the title "公告(3)".
						setScreenTitle("公告(" + noReadLen + ")");
					} else {
						setScreenTitle("公告");
					}
					//如果全部为未读则删除不显示，其他显示
					if (readedItems != null && readedItems.size() > 0) {
						textviewDel.setText("删除");
						textviewDel.setVisibility(View.VISIBLE);
					} else {
						textviewDel.setVisibility(View.GONE);
					}
					dealPubMsgListAdapter();//设置适配器
				}
			}
		};
		return showDataAsyncTask;
	}
	
	/**
	 * Creates the adapter once and hands it both callbacks. Later calls pass the current items and
	 * checkedMap so ticked rows stay ticked across reloads.
	 */
	public void dealPubMsgListAdapter(){
		if (null == adapter) {
			adapter = new PubMsgListAdapter(PubMsgListScreen.this, items,new PubCheckedStateListView(),new MyDelSinglePubMsg());
			listView.setAdapter(adapter);
		} else {
			// A fresh empty map is used when no selection has been taken from the adapter yet.
			if(checkedMap==null ){
				checkedMap = new HashMap<String, Boolean>();
			}
			adapter.refreshList(items,checkedMap);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			// The delete text switches between edit mode and normal mode; entering edit mode shows
			// the checkboxes and clears select-all.
			case R.id.textview_del:
				//点击删除状态
				if(linear_operate.getVisibility()==View.GONE){
					textviewDel.setText("取消");
					textviewChoosedNum.setText("全选");
					linear_operate.setVisibility(View.VISIBLE);;
					if(adapter!=null){
						adapter.setShowCheckBox(true);
					}
					checkBoxChooseAll.setChecked(false);
				}else{
				//点击取消
					textviewDel.setText("删除");
					linear_operate.setVisibility(View.GONE);
					if(adapter!=null){
						adapter.setShowCheckBox(false);
					}
				}
				break;
			case R.id.btn_del://删除
				if(NetUtil.goodNet()){
					final JsonArray ids = new JsonArray();
					final List<String>idArray = new ArrayList<String>();
					// Only ids whose value is true are sent; for example {a:true, b:false} sends
					// [a].
					checkedMap = adapter.getCheckedMap();
					if(checkedMap!=null && checkedMap.size()>0){
						for(String s : checkedMap.keySet()){
							if(checkedMap.get(s)){
								ids.add(new JsonPrimitive(s));
								idArray.add(s);
							}
						}
					}
					// With nothing ticked, no dialog appears and nothing is sent.
					if(ids.size()>0){
						UIUtil.confirmExit(context, "温馨提示", "确认要将所选内容删除？",
								"center", "确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										HideSoftInputUtil.toggleInput(context);
										dialog.dismiss();
										// "1" is passed to deleteMsgType as it stands, with the
										// selected ids.
										DashboardRemoteService.getInstance().deleteMsgType("1", ids, new AsyncCallBack<Response<String>>() {
											@Override
											public void onSuccess(Response<String> response) {
												super.onSuccess(response);
												UIUtil.dismissLoadingDialog();
												UIUtil.toastLong("删除成功");
												//1.还原初始化状态
												textviewDel.setText("删除");
												linear_operate.setVisibility(View.GONE);
												if(adapter!=null){
													adapter.setShowCheckBox(false);
												}
												//2.删除数据库
												PubMsgService.getInstance().deleteByIds(idArray);
												//3.刷新页面
												for(String id : idArray){
													// Deleted ids are dropped from the shared map so
													// they are not counted or re-ticked after the
													// reload.
													checkedMap.remove(id);
												}
												showDataAsyncTask(1).execute();
											}
											@Override
											public void onFailure(Throwable t,  int errorNo, String strMsg) {
												super.onFailure(t, errorNo, strMsg);
												UIUtil.dismissLoadingDialog();
												UIUtil.toastLong("删除失败");
											}
										});
									}
								}, "取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
				}else{
					UIUtil.toastCenter("请在联网条件下删除");
				}
				break;
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Type 0 is a user retry, so it clears the result view and shows the loading view first. Every
	 * type then requests the list with arguments (0, 0), and the result goes to LoadCallback.
	 */
	private void loadData(int type) {
		if (type == 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// LoadCallback stores type, but the shown success and failure paths do not branch on it.
		PubMsgRemoteService.getInstance().list(0, 0, new LoadCallback(type));
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh reloads from the server without the full-screen loading view.
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}

	/**
	 * Stops both the header and footer animations, since the caller may not know which one
	 * started.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including back from the detail screen, reloads from the
		// store so read states and counts are current.
		showDataAsyncTask(1).execute();
	}

	/**
	 * Shows the delete entry if at least one item is marked read; otherwise, or when the list is
	 * null or empty, it is hidden.
	 */
	private void setNoticeDelShowOrGone() {
		if (items != null && items.size() > 0) {
			int b = View.GONE;
			for (PubMsg item : items) {
				if (item.getHasRead()) {
					b = View.VISIBLE;
					break;
				}
			}
			textviewDel.setVisibility(b);
		} else {
			textviewDel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Tracing starts after the superclass onCreate, which runs initView and initData.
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
		// These start and stop hooks report the activity's visibility to the tracing agent.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

	/**
	 * Handles the result of loadData: it converts the server page, replaces the store and
	 * refreshes the in-memory lists.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<PubMsgDTO>>> {
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(final Response<Page<PubMsgDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			try {
				// Conversion and store writes run on a new background-priority thread. The
				// broadcast is sent after the try block, so the screen refreshes even when parsing
				// or saving fails.
				new Thread(new Runnable() {
					@Override
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
						items = new ArrayList<PubMsg>();
						Page<PubMsgDTO> page = response.getData();
						for (PubMsgDTO dto : page.getData()) {
							items.add(dto.toPubMsg());
						}
						//保存到数据库
						PubMsgService.getInstance().deleteAll();
						PubMsgService.getInstance().saveLists(items);
						//已读
						readedItems = PubMsgService.getInstance().loadAllRead();
						//保存到内存
						items = PubMsgService.getInstance().loadAll();
						} catch (Exception e) {
							XLog.e(Log.getStackTraceString(e));
						}
						Intent intentFinish = new Intent();
						intentFinish.setAction(PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH);
						App.getApp().sendBroadcast(intentFinish);
					}
				}).start();
			} catch (Exception e) {
				Intent intentFinish = new Intent();
				intentFinish.setAction(PUBMSG_LIST_SCREEN_ACTION_UI_REFRESH);
				App.getApp().sendBroadcast(intentFinish);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			onRefreshComplete();
			if (!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
			showDataAsyncTask(1).execute();
		}
	}
	
	/**
	 * 自定义 刷新当前状态下的数目
	 *
	 */
	private class PubCheckedStateListView implements PubMsgListAdapter.CheckedStateListView{
		
		@Override
		public void refreshList(){
			checkedMap = adapter.getCheckedMap();
			int len = 0;
			if(checkedMap!=null && checkedMap.size()>0){
				for(String s : checkedMap.keySet()){
					if(checkedMap.get(s)){
						len++;
					}
				}
			}
			if(len>0){
				textviewChoosedNum.setText("全选      选中"+len+"条");
			}else{
				textviewChoosedNum.setText("全选");
			}
			if(len>0 && readedItems!=null && readedItems.size()>0 && len==readedItems.size()){
				checkBoxChooseAll.setChecked(true);
			}else{
				checkBoxChooseAll.setChecked(false);
			}
		}
	}
	
	/**
	 * 自定义单个删除
	 *
	 */
	private class MyDelSinglePubMsg implements PubMsgListAdapter.DelSinglePubMsg{
		
		/**
		 * Deletes one message by id through the same confirm, remote delete, local delete and
		 * reload steps. On success it also resets edit mode and the selection label.
		 */
		@Override
		public void delSinglePubMsg(String pusMsgId) {
			final JsonArray ids = new JsonArray();
			final List<String>idArray = new ArrayList<String>();
			checkedMap = adapter.getCheckedMap();
			ids.add(new JsonPrimitive(pusMsgId));
			idArray.add(pusMsgId);
			UIUtil.confirmExit(context, "温馨提示", "确认要将所选内容删除？",
					"center", "确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HideSoftInputUtil.toggleInput(context);
							dialog.dismiss();
							DashboardRemoteService.getInstance().deleteMsgType("1", ids, new AsyncCallBack<Response<String>>() {
								@Override
								public void onSuccess(Response<String> response) {
									super.onSuccess(response);
									UIUtil.dismissLoadingDialog();
									UIUtil.toastLong("删除成功");
									//1.删除数据库
									PubMsgService.getInstance().deleteByIds(idArray);
									//2.刷新页面
									for(String id : idArray){
										checkedMap.remove(id);
									}
									showDataAsyncTask(1).execute();
									//3.还原初始化状态
									textviewDel.setText("删除");
									textviewChoosedNum.setText("全选");
									linear_operate.setVisibility(View.GONE);
									if(adapter!=null){
										adapter.setShowCheckBox(false);
									}
								}
								@Override
								public void onFailure(Throwable t,  int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									UIUtil.dismissLoadingDialog();
									UIUtil.toastLong("删除失败");
								}
							});
						}
					}, "取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			}
	}
}
