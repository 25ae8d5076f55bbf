/*
 * Lists the sale leads attached to one notice message, fetched from the server by message id and
 * cached in a local store. initData reads the message id and read flag from the Intent and
 * finishes the screen when no id arrived. It then calls loadData, which requests up to PAGE_SIZE
 * leads and, when the message was unread, marks it read on the server. LoadCallback parses the
 * JSON page on a background thread, rewrites the cache and sends a broadcast. uiRefreshReceiver,
 * registered in initView and unregistered in onDestroy, then rereads the cache through
 * showDataAsyncTask and fills the adapter. A load type travels through all of these (0 first load,
 * 1 pull refresh, 2 load more, 3 sync) and selects which loading, empty and error views appear.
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
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.dto.lead.NoticeSaleLeadDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.contact.NoticeSaleLeadService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.adapter.DashboardCustomerSaleLeadListAdapter;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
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
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
* Function     :客管首页-收到线索
*/
@NBSInstrumented
public class DashboardCustomerSaleLeadListScreen extends StateScreen implements XListView.IXListViewListener,
        TraceFieldInterface {
    /**
     * Holds the screen that most recently ran initView.
     */
    public static DashboardCustomerSaleLeadListScreen instance = null;
    /**
     * Id of the notice message whose leads are shown. It is null until initData reads it, and if
     * it is still null after that the screen finishes.
     */
    String messageId = null;
    private DashboardCustomerSaleLeadListAdapter adapter;
    private XListView listView;
    /**
     * Replaced wholesale, both by LoadCallback's background thread and by showDataAsyncTask's
     * call. The adapter receives it only in showDataAsyncTask.onSuccess.
     */
    private List<NoticeSaleLead> items;
    @InjectView(R.id.button_dashboard_customer_saleleadlist_screen_refresh)
    private ImageButton refresh;
    @InjectView(R.id.text_view_dashboard_customer_saleleadlist_screen_count)
    private TextView textViewCount;
    /**
     * Read flag from the Intent, defaulting to false. While it is false, every loadData call with
     * a non-empty id also sends hasRead.
     */
    private boolean isRead;
    /**
     * 每页条数,取一个很大的数
     */
    private int PAGE_SIZE = 2000;
    private Date mCreateOn;

    @Override
    protected void initView() {
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.dashboard_customer_saleleadlist_screen);
        // The header button is hidden, so reloading goes through the list's pull-to-refresh, which
        // calls onRefresh.
        refresh.setVisibility(View.GONE);
        setScreenTitle("收到线索");
        registerTitleBack(this);
        listView = (XListView) findViewById(R.id.list_view_dashboard_customer_saleleadlist_screen);
        // Load-more is off because one request already asks for PAGE_SIZE (2000) rows from offset
        // 0.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // 注册广播
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH);
        // Registered before any load starts, so the receiver is in place when the broadcast from
        // the first server reply arrives.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);
        super.initView();
        instance = this;
    }

    @Override
    protected void initData() {
        super.initData();
        // Without extras, messageId stays null and the next check finishes the screen.
        if (getIntent().getExtras() != null) {
            messageId = getIntent().getExtras().getString("key_message_id");
            mCreateOn = (Date) getIntent().getSerializableExtra("CreateOn");
            isRead = getIntent().getBooleanExtra("key_dashboard_msg_isread",false);
        }
        if (messageId == null) {
            UIUtil.toastLong("参数传递失败");
            finish();
        } else {
            loadData(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is guarded and the error is only logged.
        try {
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 加载数据.
     *
     * @param whichLoadData 加载方式
     */
    private void loadData(final int whichLoadData) {
        // Only the first load (type 0) swaps the dialog for the in-page loading view. A pull
        // refresh keeps the list's own header indicator.
        if (whichLoadData == 0) {
            // Posted to the current looper instead of run directly, so the views change after the
            // calling callback, such as initData, returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        /**
         * 从服务器加载
         */
        SaleLeadRemoteService.getInstance().getLeadOrCustInfoByMsgId(messageId,0, PAGE_SIZE, 2, new LoadCallback(whichLoadData));

        // The read mark goes out alongside the fetch, so it is attempted even when the lead
        // request fails. isRead is set only in initData, so every reload of a message that arrived
        // unread sends it again.
        if (StringUtil.isNotEmpty(messageId) && !isRead) {
            //更新已读状态
            hasRead(messageId);
        }
    }

    public void syncData() {
        // Forces a server reload with type 3, the type whose empty or failed cache read shows the
        // no-data or error view.
        loadData(3);
    }

    /**
     * Reads only the local cache, with type 1 and no server request. The loading view shown here
     * is closed in that task's onFinally.
     */
    public void refreshLocal() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
            }
        });
        showDataAsyncTask(1).execute();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Type 2 has no branch of its own in showDataAsyncTask.
        loadData(2);
    }

    /**
     * 刷新加载完成
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        // Both indicators are stopped whichever kind of load ended, so one helper serves refresh
        // and load-more alike.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Returns a new task on each call. call() replaces items with the whole cache, and the
     * callbacks then branch on type: 3 turns an empty or failed read into a retry view, 1 closes
     * the loading view, and 0 starts a server sync.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                items = NoticeSaleLeadService.getInstance().loadAll();
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDDD " + type);
                // The no-data view appears only after a sync (type 3). The adapter below is still
                // set or refreshed with the empty list, and the retry button restarts from
                // loadData(0).
                if ((items == null || items.size() == 0) && type == 3) {
                    showNoDataView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            loadData(0);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                // The first read creates the adapter. Later reads only hand it the new list, so
                // the ListView keeps a single adapter.
                if (adapter == null) {
                    adapter = new DashboardCustomerSaleLeadListAdapter(DashboardCustomerSaleLeadListScreen.this, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (type == 3) {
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
                if (type == 1) {
                    dismissLoadingView();
                }

                // Type 0 arrives here only when a first load fails and falls back to the cache.
                // Trace: loadData(0) fails, then this task with 0 calls loadData(3). If that also
                // fails, the cache is read with type 3, and an empty cache ends in the no-data
                // view. An empty cache also changes the loading text to say a server sync is
                // running.
                if (type == 0) {
                    loadData(3);
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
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
        // The page start/end pair is keyed by the class name, so the analytics agent counts the
        // time between onResume and onPause on this screen.
        MobclickAgent.onPageStart("DashboardCustomerSaleLeadListScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DashboardCustomerSaleLeadListScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * 已读
     */
    private void hasRead(final String id){
        // The mark is sent only when NetUtil reports a good connection. Offline, only a toast is
        // shown.
        if (NetUtil.goodNet()) {
            DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>(){
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // On server success the local notice record is updated too, so both sides
                    // agree on the read state.
                    DashboardNoticeService.getInstance().updateNoticeReadedState(id);
                    try {
                        // The flag is read back only for the log. The try keeps a missing record
                        // from breaking the callback.
                        XLog.d("hasRead 更新已读的状态" + DashboardNoticeService.getInstance().load(id).getIsRead());
                    } catch (Exception e) {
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

    /**
     *加载信息回调
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
        /**
         * Load type from loadData, reused on failure to choose how the cache fallback behaves.
         */
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }
        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // Loading indicators close as soon as the reply arrives, before the slower parse. The
            // list itself changes later, when the broadcast reaches uiRefreshReceiver.
            UIUtil.dismissLoadingDialog();
            dismissLoadingView();
            onRefreshComplete();
            // Parsing and the database rewrite run on a plain background thread that must not
            // touch views. It reports back through a broadcast, whose receiver runs on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Gson gson = Constants.GSON_SDF;
                        String str = response.getData();
                        Type type = new TypeToken<Page<NoticeSaleLeadDTO>>() {
                        }.getType();
                        Page<NoticeSaleLeadDTO> dtos = !(gson instanceof Gson) ? gson.fromJson(str, type)
                                : NBSGsonInstrumentation.fromJson(gson, str, type);
                        List<NoticeSaleLead> itemsNew = new ArrayList<NoticeSaleLead>();
                        // A non-empty page replaces the cache by deleting first and then saving,
                        // so leads the server no longer returns are removed. An empty or missing
                        // page clears the cache and reads the cleared store back into items.
                        if (dtos != null && dtos.getData() != null && dtos.getData().size() > 0) {
                            for (NoticeSaleLeadDTO dto : dtos.getData()) {
                                NoticeSaleLead noticeSaleLead = dto.toNoticeSaleLead();
                                itemsNew.add(noticeSaleLead);
                            }
                            //清除原有数据
                            NoticeSaleLeadService.getInstance().deleteAll();
                            /**
                             * 缓存数据
                             */
                            NoticeSaleLeadService.getInstance().saveLists(itemsNew);
                            items = itemsNew;
                        }
                        else{
                            NoticeSaleLeadService.getInstance().deleteAll();
                            items = NoticeSaleLeadService.getInstance().loadAll();
                        }
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception ex) {
                        XLog.d("57.\t获取顾问线索列表刷新同步失败" + ex.getMessage());
                        // On a parse or database error the same broadcast carries
                        // key_state=value_state_error, so the receiver shows a network hint and
                        // then still displays whatever the cache holds.
                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }
            }).start();

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            // Falls back to the cached list with the same type. For type 0 that task's onFinally
            // starts loadData(3); for type 3 an empty cache shows the no-data view.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /**
     * Action shared by the sender in LoadCallback and the filter in initView. The broadcast goes
     * out through the App instance.
     */
    private static final String DASHBOARD_CUSTOMER_SALELEADLIST_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_saleleadlist_screen_action_ui_refresh";
    /**
     * Each broadcast, success or error, rereads the cache with type 3. After a sync, an empty
     * result therefore shows the no-data view and a failed read shows the error view.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //判断状态
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Start and stop are reported by class name to the app-state monitor before the superclass
        // runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


}
