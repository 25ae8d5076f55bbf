/*
 * Shows dashboard notices from the local store and keeps them in step with the server. Lifecycle
 * events and user actions start remote fetches through loadData or loadNoticeData. LoadCallback
 * syncs the returned notices into the store on a worker thread and then sends a broadcast; the
 * receiver, registered only while the screen is resumed, answers by rerunning showDataAsyncTask.
 * That task reads the non-deleted notices and the unread count, then fills the count label and the
 * shared adapter. An int type travels with each request: 0 is the first load, 1 pull-to-refresh, 2
 * load-more and 3 a full refresh that may show the no-data or error view.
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
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.adapter.DashboardNoticeListAdapter;
import cn.obrotec.sa.util.HideSoftInputUtil;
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

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Activity that is its own pull-to-refresh listener; it holds the shared state (items, adapter,
 * noReadCount) that the remote callbacks, the worker thread and the display task all read and
 * overwrite.
 */
@NBSInstrumented
public class DashboardCustomerUserMessagesScreen extends StateScreen implements XListView.IXListViewListener,TraceFieldInterface{
    /**
     * Set to the running screen in initView, so a static reader sees the most recently initialised
     * instance.
     */
    public static DashboardCustomerUserMessagesScreen instance = null;
    /**
     * Action that links the worker thread in LoadCallback to uiRefreshReceiver; it is sent through
     * App.getApp().sendBroadcast and is received only while this screen is between onResume and
     * onPause.
     */
    private final static String DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_usermessages_screen_action_ui_refresh";

    @InjectView(R.id.button_dashboard_customer_usermessages_screen_refresh)
    private ImageButton refresh;
    @InjectView(R.id.title_back)
    private ImageButton backBtn;
    @InjectView(R.id.text_view_dashboard_customer_usermessages_screen_count)
    private TextView textViewCount;
    /**
     * Created by whichever path first has data; later non-empty loads reuse it with refreshList or
     * notifyDataSetChanged, while the empty-list path builds a new one each time.
     */
    private DashboardNoticeListAdapter adapter;
    private XListView listView;
    /**
     * Latest notice list. The syncs in LoadCallback and loadNoticeData replace it, and so does the
     * local read in showDataAsyncTask; it can be null before the first read.
     */
    private List<DashboardNotice> items;
    private Context context;
    /**
     * Unread count read from the local store in the display task and shown in textViewCount when
     * that task succeeds.
     */
    Long noReadCount = 0L;
    /**
     * Runs on the main thread after LoadCallback's worker finishes. It stores items, then always
     * reloads with type 3, so an empty local store after any fetch shows the no-data view,
     * whatever type started the fetch.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            String state = intent.getStringExtra("key_state");
            // The worker sets key_state to this value only when the sync threw; the list is still
            // reloaded from whatever the local store holds.
            if ("value_state_error".equals(state)) {
                UIUtil.toastLong("请检查网络连接");
            }
            DashboardNoticeService.getInstance().saveLists(items);
            showDataAsyncTask(3).execute();
            // Stops both pull indicators on the list once the reload has been started.
            onRefreshComplete();
        }
    };

    @Override
    protected void initView() {
        PushAgent.getInstance(this).onAppStart();
        context = this;
        // The layout is set before the listeners are attached because refresh and backBtn are
        // views inside this layout.
        setContentView(R.layout.dashboard_customer_usermessages_screen);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // This dialog is closed by LoadCallback on success, and by the display task's
                // onFinally when the fetch fails.
                UIUtil.showLoadingDialog(DashboardCustomerUserMessagesScreen.this);
                loadData(3);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                XLog.d("通知返回按钮被按钮");
                HideSoftInputUtil.toggleInput(context);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        setScreenTitle("通知");
        instance = this;
        listView = (XListView) findViewById(R.id.list_view_dashboard_customer_usermessages_screen);
        // Load-more is switched off, so users reach a fetch through pull-to-refresh, the refresh
        // button or a retry click.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Posted rather than run at once, so the result and loading views change only after the
        // current initialisation step has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onPause has already unregistered the receiver, so this second call normally throws
            // IllegalArgumentException; the catch logs it and lets destruction continue.
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 远程请求数据
     *
     * @param type
     */
    private void loadData(final int type) {
        // Only type 0 clears the result view and shows the full-screen loading view; other types
        // rely on the list header or the dialog instead.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // Each request gets its own LoadCallback carrying the type, which decides how a failed
        // fetch is displayed.
        DashboardRemoteService.getInstance().dashboardNoticeMessage(new LoadCallback(type));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses type 1, so a failure only reloads the local list and never brings
        // up the error or no-data view.
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Nothing in this screen tests for type 2, so load-more behaves exactly like type 1.
        loadData(2);
    }

    /**
     * Called after a fetch on both paths: through the receiver on success and directly in
     * LoadCallback on failure.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 显示数据到控件中，异步任务
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        // A new task is built on each call because the type is captured by its callbacks.
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // call does the two store reads; onSuccess, onException and onFinally then update
                // the views from the fields it set.
                items = DashboardNoticeService.getInstance().loadAllNODelete();
                noReadCount = DashboardNoticeService.getInstance().countNORead();
                // Results travel through items and noReadCount; the returned string carries
                // nothing.
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // Null and empty are handled alike: the label shows zero and a new adapter wraps
                // the list. Only type 3 also shows the no-data view, whose click retries with
                // loadData(0).
                if (items == null || items.size() == 0) {
                    if (type == 3) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                loadData(0);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                    textViewCount.setText("0条未读消息");
                    adapter = new DashboardNoticeListAdapter(DashboardCustomerUserMessagesScreen.this, items, new DashboardNoticeListAdapter.DeleteListener() {
                        @Override
                        public void delete(DashboardNotice dashboardNotice) {
                            deleteNotice(dashboardNotice);
                        }
                    }, new DashboardNoticeListAdapter.BirthdayListener() {
                        @Override
                        public void birthday(String mid) {
                            //跳转到发送短信页面
                            getBirthday(mid);

                        }
                    }, new DashboardNoticeListAdapter.HavReadWillingNoticeListener() {
                        @Override
                        public void havReadNotice(String id) {
                            hasReadNotice(id);

                        }
                    });
                    listView.setAdapter(adapter);
                } else {
                    // A null count leaves the label text as it was.
                    if (noReadCount != null) {
                        textViewCount.setText(noReadCount + "条未读消息");
                    }
                    // The first non-empty load builds and attaches the adapter; later loads pass
                    // the new list to refreshList and redraw.
                    if (adapter == null) {
                        adapter = new DashboardNoticeListAdapter(DashboardCustomerUserMessagesScreen.this, items, new DashboardNoticeListAdapter.DeleteListener() {
                            @Override
                            public void delete(DashboardNotice dashboardNotice) {
                                deleteNotice(dashboardNotice);
                            }
                        }, new DashboardNoticeListAdapter.BirthdayListener() {
                            @Override
                            public void birthday(String mid) {
                                //跳转到发送短信页面
                                getBirthday(mid);

                            }
                        }, new DashboardNoticeListAdapter.HavReadWillingNoticeListener() {
                            @Override
                            public void havReadNotice(String id) {
                                hasReadNotice(id);

                            }
                        });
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
                // Only type 3 shows the error view; its retry starts both a LoadCallback fetch and
                // a loadNoticeData fetch with type 0.
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            loadData(0);
                            loadNoticeData(0);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                // Example: onResume runs type 0 and shows the cached notices at once. Its
                // onFinally then starts loadData(3) and loadNoticeData(3), so the server copy
                // follows; neither follow-up runs type 0, so the chain stops there.
                if (type == 0) {
                    loadData(3);
                    loadNoticeData(3);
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
        // Reloads from the local store on every resume, so returning from SMSSendScreen redraws
        // the list and then refetches through the type 0 chain.
        showDataAsyncTask(0).execute();
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
        // Registered on every resume and unregistered in onPause.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);
        // Page-view and session-time analytics, paired with the matching calls in onPause.
        MobclickAgent.onPageStart("DashboardCustomerUserMessagesScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
        MobclickAgent.onPageEnd("DashboardCustomerUserMessagesScreen");
        MobclickAgent.onPause(this);
    }

    private void loadNoticeData(final int type) {
        // Second fetch path: it syncs inside the callback instead of on a worker thread and
        // refreshes through showDataAsyncTask(1) instead of the broadcast, so it does not depend
        // on the receiver being registered.
        DashboardRemoteService.getInstance().dashboardNoticeMessage(new AsyncCallBack<Response<Page<DashboardNoticeDTO>>>() {
            @Override
            public void onSuccess(Response<Page<DashboardNoticeDTO>> response) {
                super.onSuccess(response);
                // items becomes whatever the sync returns for the server page.
                items = DashboardNoticeService.getInstance().sync(response.getData().getData());
                if (adapter == null) {
                    adapter = new DashboardNoticeListAdapter(DashboardCustomerUserMessagesScreen.this, items, new DashboardNoticeListAdapter.DeleteListener() {
                        @Override
                        public void delete(DashboardNotice dashboardNotice) {
                            deleteNotice(dashboardNotice);
                        }
                    }, new DashboardNoticeListAdapter.BirthdayListener() {
                        @Override
                        public void birthday(String mid) {
                            //跳转到发送短信页面
                            getBirthday(mid);

                        }
                    }, new DashboardNoticeListAdapter.HavReadWillingNoticeListener() {
                        @Override
                        public void havReadNotice(String id) {
                            hasReadNotice(id);

                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Type 1 means an empty result from this path never brings up the no-data view.
                showDataAsyncTask(1).execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Server messages are shown only when non-empty; a failure without a message gives
                // no prompt here.
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastCenter(strMsg);
                }
            }
        });
    }

    /**
     * 删除消息
     *
     * @param dashboardNotice
     */
    private void deleteNotice(final DashboardNotice dashboardNotice) {
        // The server is asked first; the local copy is removed only after it reports success.
        DashboardRemoteService.getInstance().delete(dashboardNotice.getId(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                DashboardNoticeService.getInstance().delete(dashboardNotice);
                UIUtil.dismissLoadingDialog();
                // Both outcomes refetch with type 1, so the list follows the server whether or not
                // the delete went through.
                loadData(1);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
                loadData(1);
            }
        });
    }

    private void getBirthday(String id) {
        DashboardRemoteService.getInstance().birthday(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Names and phones are filled in the same order, so index i in both lists belongs
                // to the same customer.
                ArrayList<String> name = new ArrayList<>();
                ArrayList<String> phone = new ArrayList<>();
                Gson sdf = Constants.GSON_SDF;
                // The response data is a JSON string, decoded with the shared Gson from Constants
                // into a page of customers through the tracing wrapper around fromJson.
                Page<CustomerDTO> page = (Page<CustomerDTO>) NBSGsonInstrumentation.fromJson(sdf, response.getData(), new TypeToken<Page<CustomerDTO>>() {
                }.getType());
                // An empty or null customer list still opens SMSSendScreen, with two empty lists.
                if (page.getData() != null && page.getData().size() > 0) {
                    for (CustomerDTO customerDTO : page.getData()) {
                        name.add(customerDTO.getName());
                        phone.add(customerDTO.getPhone());
                    }
                }
                Intent i = new Intent(DashboardCustomerUserMessagesScreen.this, SMSSendScreen.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("key_customer_name_list", name);
                bundle.putStringArrayList("key_customer_phone_list", phone);
                i.putExtras(bundle);
                startActivity(i);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed lookup opens nothing, and this screen shows no message.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 已读
     *
     * @param id
     */
    public void hasReadNotice(String id) {
        // Marks a notice read on the server; the local unread state and count come back through
        // the loadNoticeData sync that follows, not through any change made here.
        DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                loadNoticeData(3);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
            }
        });
    }
    @Override
    public void finish() {
        // Hides the keyboard on every way out, including the system back key, which skips backBtn.
        HideSoftInputUtil.toggleInput(context);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This and the lifecycle overrides below only report activity events to the performance
        // tracer around the framework call.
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
     * 远程数据回调，在后台线程同步数据后发送刷新广播
     */
    class LoadCallback extends AsyncCallBack<Response<Page<DashboardNoticeDTO>>> {
        /**
         * Request type from loadData, read only on failure; a successful sync always ends in the
         * receiver's type 3 reload.
         */
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<Page<DashboardNoticeDTO>> response) {
            super.onSuccess(response);
            XLog.d("DashboardNotice list->" + response);
            // The loading views close at once; the list itself waits for the worker's broadcast.
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
            try {
                // The sync runs on a background-priority thread. A sync failure is flagged in the
                // intent instead of being thrown, and the broadcast goes out either way, so the
                // receiver can finish the refresh.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        Intent intentFinish = new Intent();
                        try {
                            items = DashboardNoticeService.getInstance().sync(response.getData().getData());
                        } catch (Exception e) {
                            XLog.e(Log.getStackTraceString(e));
                            intentFinish.putExtra("key_state", "value_state_error");
                        }
                        intentFinish.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentFinish);
                    }
                }).start();
            } catch (Exception e) {
                // Reached only if creating or starting the thread throws; the same error broadcast
                // is sent, so the screen still leaves its loading state.
                Intent intentRefresh = new Intent();
                intentRefresh.putExtra("key_state", "value_state_error");
                intentRefresh.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentRefresh);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            // Without server data the list is rebuilt from the local store using this request's
            // type. For example, type 3 from the refresh button shows the no-data view if the
            // store is empty, or the error view if the local read throws.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }
}
