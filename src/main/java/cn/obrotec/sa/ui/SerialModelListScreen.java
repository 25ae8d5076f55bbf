/*
 * Shows the model-year list for one car series and returns the tapped model's name and id to the
 * caller as an activity result. initData reads serialId and serialName from the launching intent,
 * registers a broadcast receiver, and first loads rows from the local store. When that local load
 * finishes it asks the server for the series' models. A background thread replaces the stored rows
 * with the server's rows and broadcasts a refresh action, and the receiver then reloads from the
 * local store. The int type passed along this chain selects the empty-state and follow-up
 * behaviour: 0 is the first local load, 1 is pull-to-refresh, and 3 is the reload after a sync.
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

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.ui.adapter.SerialModelListAdapter;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 年款车型列表
 */
@NBSInstrumented
public class SerialModelListScreen extends StateScreen implements XListView.IXListViewListener, TraceFieldInterface {

    public NBSTraceUnit _nbs_trace;

    private XListView listView;

    private SerialModelListAdapter adapter;

    /**
     * Filled from the local store by showDataAsyncTask and rebuilt from the server by the
     * LoadCallback thread; the item click reads it by list position.
     */
    private List<SerialModel> items;

    private Context mcontext;

    String serialId = null;

    String serialName = null;

    /**
     * Action used for every refresh broadcast; the receiver registered in initData listens for it,
     * and success and failure broadcasts differ only by the key_state extra.
     */
    public static String SERIAL_MODE_LIST_SCREEN_ACTION_UI_REFRESH = "serial_model_list_screen_action_ui_refresh";

    @Override
    public void _nbs_setTrace(NBSTraceUnit traceUnit) {
        _nbs_trace = traceUnit;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.serialmodel_list_screen);
        registerTitleBack(this);

        mcontext = this;

        listView = (XListView) findViewById(R.id.list_view_serialmodel_list_screen);
        listView.setPullLoadEnable(false);
        // Pull-to-load-more is off because onLoadMore does nothing; pull-to-refresh goes to
        // onRefresh.
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                //注：如果items集合为空，则不执行任何操作；如果items的length和adapter的length不匹配，则adapter没有notifyDateSetChanged
                if (items.size() > 0) {
                    try {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("key_serial_model_name", items.get(position).getModel());
                        mIntent.putExtra("key_serial_model_id", items.get(position).getSerialModelId());
                        // The caller receives the model name and id under these keys and this
                        // screen closes.
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } catch (Exception e) {

                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("年款车型");

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(SERIAL_MODE_LIST_SCREEN_ACTION_UI_REFRESH);
        // Registered before the first load starts so a sync broadcast can't arrive before the
        // receiver exists; onDestroy unregisters it.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);

        Intent intent = getIntent();
        serialId = intent.getStringExtra("serialId");
        serialName = intent.getStringExtra("serialName");

        // Posted to the handler so the view switch runs after initData returns; the first local
        // load (type 0) then starts at once.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        this.showDataAsyncTask(0).execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch keeps a failed unregister from crashing onDestroy; it logs the stack trace
        // instead.
        try {
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Receives the broadcasts sent after a server sync. An error state only adds a toast, and both
     * cases reload from the local store with type 3, so an empty result then shows the no-data
     * view.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            String stringSync = intent.getStringExtra("key_state");
            if ("value_state_error".equals(stringSync)) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };

    /**
     * 从本地加载数据
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                if (StringUtil.isNotEmpty(serialId)) {
                    items = SerialModelService.getInstance().listBySerialId(serialId);
                }
                // Falls back to the name lookup when there is no serialId or the id lookup returns
                // nothing.
                if (items == null || items.size() == 0) {
                    items = SerialModelService.getInstance().listBySerialName(serialName);
                }
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                if (items == null || items.size() == 0) {
                    // Only after a sync (type 3) does an empty result count as final; on the first
                    // load the empty case waits for the server response that onFinally requests.
                    if (type==3) {
                        UIUtil.toastCenter("暂无车型数据");
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }

                } else {
                    // The adapter is created on the first non-empty result; later loads reuse it,
                    // clear its name set, and pass it the new items.
                    if (adapter == null) {
                        adapter = new SerialModelListAdapter(SerialModelListScreen.this, items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.reSetSerialNameSet(new HashSet<String>());
                        adapter.refreshList(items);
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            NBSEventTraceEngine.onClickEventEnter(arg0, this);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                // Only the first load chains a server request, so pull-to-refresh and post-sync
                // reloads don't loop. For example, an empty local store at startup shows the
                // "syncing from server" loading text while loadData(3) runs.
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
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {

    }


    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void loadData(final int type) {
        if (type == 0) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // The callback carries type so a failed request reloads local data with the same mode.
        SerialRemoteService.getInstance().listModelBySerial(serialName, new LoadCallback(type));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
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

    /** Tells the screen's receiver that loading failed. */
    private static void sendLoadError() {
        Intent intentRefresh = new Intent();
        intentRefresh.putExtra("key_state", "value_state_error");
        intentRefresh.setAction(SERIAL_MODE_LIST_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);
    }

    class LoadCallback extends AsyncCallBack<Response<String>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // Logs the raw response and clears the loading view on the callback's thread. The JSON
            // parse and database write are moved to a background-priority thread.
            XLog.d("serial list->" + response.toString());
            dismissLoadingView();
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                        Gson gson = Constants.GSON_SDF;
                        String data = response.getData();
                        // This local Type variable shadows the callback's int type field inside
                        // this block.
                        Type type = new TypeToken<Page<ModelDTO>>() {
                        }.getType();
                        Page<ModelDTO> page = (Page<ModelDTO>) (!(gson instanceof Gson) ? gson.fromJson(data, type)
                                : NBSGsonInstrumentation.fromJson(gson, data, type));
                        items = new ArrayList<SerialModel>();
                        // A non-empty page replaces the stored rows for this series name, delete
                        // first and then save, so models dropped by the server don't linger. An
                        // empty page leaves the local store unchanged.
                        if (page.getData() != null && page.getData().size() > 0) {
                            for (ModelDTO modelDTO : page.getData()) {
                                // Each stored row is tagged with this screen's serialId and
                                // serialName, so the id and name lookups in showDataAsyncTask can
                                // find it.
                                items.add(modelDTO.toSerialModel(modelDTO.get_id(),
                                        modelDTO.getModel(),
                                        modelDTO.getModelSort(),
                                        modelDTO.getColor(),
                                        serialId, serialName));
                            }
                            SerialModelService.getInstance().deletBySerialName(serialName);
                            SerialModelService.getInstance().saveLists(items);
                        } else {
                            XLog.d("年款车型为null 了");
                        }
                        // The success broadcast has no key_state, so the receiver reloads without
                        // the network-error toast.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SERIAL_MODE_LIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                        } catch (Exception e) {
                            XLog.d("SerialModelListScren LoadCallback=" + Log.getStackTraceString(e));
                            sendLoadError();
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                XLog.d("SerialModelListScren LoadCallback=" + Log.getStackTraceString(e));
                sendLoadError();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }

    }

}
