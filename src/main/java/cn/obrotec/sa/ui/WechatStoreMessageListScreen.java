/*
 * Shows the user's store message threads and opens a store's dialog screen when a row is tapped.
 * Every resume, pull-down, pull-up and retry tap goes through loadData, which asks
 * BranchWechatStoreRemoteService for all messages and hands the reply to a LoadCallback. On a
 * non-empty reply the callback stores the list in items, and refreshList binds it to the adapter.
 * Otherwise an empty or retry view is shown. The click listener, the callback and the adapter all
 * read items, which stays null until the first non-empty reply.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.adapter.WechatStoreMessageListAdapter;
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
import com.umeng.message.PushAgent;

import java.util.List;

@NBSInstrumented
public class WechatStoreMessageListScreen extends StateScreen implements XListView.IXListViewListener,TraceFieldInterface{
    /**
     * Holds the last non-empty list received. Only a non-empty reply replaces it, so a refresh
     * that returns nothing keeps the rows already shown.
     */
    private List<WechatStoreMessageDTO> items;
	private WechatStoreMessageListAdapter adapter;
	private Context context;
	private XListView listView;
	/**
	 * Counts loadData calls since the last onResume. It is only logged.
	 */
	private int initCnt = 0;

	@Override
	protected void initView() {
		// Kept so the anonymous click listener can build its Intent, since inside the listener
		// this refers to the listener itself.
		context = this;
		setContentView(R.layout.wechat_user_message_list_screen);
		//推送，用统计的
		PushAgent.getInstance(this).onAppStart();

		setScreenTitle("我的消息");
		registerTitleBack(this);
		listView = (XListView) findViewById(R.id.list_view_wechat_user_message_list);
		// Pull-up calls onLoadMore, which reloads with the same request as pull-down.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				Intent intent = new Intent(context, WechatStoreDialogListScreen.class);
				// Each extra is added only when the tapped item exists and the value is non-empty.
				// With items still null, the dialog screen starts with no extras.
				if(items != null && items.get(position) != null && StringUtil.isNotEmpty(items.get(position).getStoreId())){
					intent.putExtra("storeId", items.get(position).getStoreId());
				}
                if(items != null && items.get(position) != null && StringUtil.isNotEmpty(items.get(position).getName())){
                    intent.putExtra("storeName", items.get(position).getName());
                }
				if(items != null && items.get(position) != null){
					intent.putExtra("hasNoRead", items.get(position).getHasNoRead());
				}
				startActivity(intent);
				NBSEventTraceEngine.onItemClickExit();
			}
		});

		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		 initCnt = 0;
		 // Reloads each time the screen comes back into view, not only on first creation, and
		 // resets the call counter first.
		 loadData(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * type 0 is a first load or a retry and shows the full-page loading view. Types 1 (pull-down)
	 * and 2 (pull-up) rely on the list's own indicators. Every type sends the same arguments (0,
	 * 0); type only travels into the callback.
	 */
	private void loadData(int type) {
		if(type == 0){
			// Posted to the main looper so the view swap runs after the current callback, such as
			// onResume, has returned.
			new Handler().post(new Runnable() {
				@Override
	            public void run() {
					dismissResultView();
					showLoadingView();//第一次开启，用加载页
				}
			});
		}

		initCnt++;
		XLog.e("initCnt=" + initCnt);

		BranchWechatStoreRemoteService.getInstance().listAllWechatStoreUserMessage(0, 0, new LoadCallback(type));
	}

    /**
     * The task's call() does no work. It only routes the adapter update into onSuccess and puts
     * onRefreshComplete in onFinally, so the dialog shown here is dismissed on success or error.
     */
    private  void refreshList(){
        UIUtil.showLoadingDialog(this);

        new SafeAsyncTask<String>(){

            @Override
            public String call() throws Exception {

                return "";
            }

            @Override
            protected void onSuccess(String result) throws Exception {
                super.onSuccess(result);
                // The first result creates and attaches the adapter. Later results hand the new
                // list to the same adapter instead of replacing it.
                if(adapter == null){
					 adapter = new WechatStoreMessageListAdapter(WechatStoreMessageListScreen.this,items);
					 listView.setAdapter(adapter);
				}else{
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                onRefreshComplete();
            }
        }.execute();
    }
    
    
    /**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		loadData(1);
	}

	/**
	 * 底端拉拉时请求数据
	 */
	@Override
	public void onLoadMore() {
		loadData(2);
	}
	
	/**
	 * Clears every loading indicator: the page loading view, the pull header, the load-more footer
	 * and the dialog. It runs on every outcome, sometimes more than once for one reply.
	 */
	private void onRefreshComplete() {
		dismissLoadingView();
		listView.stopRefresh();
		listView.stopLoadMore();

        UIUtil.dismissLoadingDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Carries the type of the load that started the request.
	 */
	class LoadCallback extends AsyncCallBack<Response<Page<WechatStoreMessageDTO>>> {
		private int type ;

		public LoadCallback(int type ) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<Page<WechatStoreMessageDTO>> response) {
			super.onSuccess(response);
			onRefreshComplete(); // 只要收到请求就停止刷新
			try {
				// A missing or empty page leaves items untouched. The no-data view then appears
				// only when nothing was loaded before.
				if (response.getData() != null && response.getData().getData() != null && response.getData().getData().size() > 0) {
                    items = response.getData().getData();
                    if (items != null && items.size() != 0) {
                        refreshList();
                    } else {
                        showNoDataView("还没有人和你联系哟", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                loadData(0);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }

                } else { //无数据
                    if (items == null || items.size() == 0) {
                        showNoDataView("还没有人和你联系哟", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                loadData(0);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                }
			} catch (Exception e) {
				// Any exception while handling the reply, such as a null response, ends in this
				// toast. The finally block still stops the indicators.
				UIUtil.toastLong("请检查网络连接");
			}finally{
				onRefreshComplete();
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
            onRefreshComplete();
			if(!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
			// A failure waits for the user: pull again, or tap the retry view when nothing is
			// loaded, which reloads as type 0.
			if (items == null || items.size() == 0) {
				showNoDataView("请检查网络连接", new View.OnClickListener() {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This and the lifecycle overrides below only report the screen's class name to the
		// networkbench agent around the matching super call.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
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
