/*
 * Shows the vehicle series for one brand, or every stored series when the app is in single-brand
 * mode, and returns the id of the tapped series to the caller as the result. initData registers a
 * broadcast receiver and runs showDataAsyncTask(0), which reads local storage first; its onFinally
 * then starts the server request with type 3. The server callbacks parse the reply on a new
 * background thread into the shared items field, delete the stale stored rows and broadcast. The
 * receiver saves items and rereads storage with type 3, which is the only pass that shows the
 * no-data or error views. Type codes: 0 first open, 1 pull-to-refresh, 2 load-more, 3 after a
 * server sync.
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
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.base.SerialDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.PageBrandOrSerials;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.BrandRemoteService;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.service.base.BrandService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.ui.adapter.SerialListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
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

/**
 *从品牌点击之后到个给子车列表展示页面
 */
@NBSInstrumented
public class SerialListScreen extends StateScreen implements XListView.IXListViewListener, TraceFieldInterface {

    /**
     * Action shared by the broadcasts sent after each server load and by the receiver registered
     * in initData; both sides must use this same value.
     */
    public static String SERIAL_LIST_SCREEN_ACTION_UI_REFRESH = "serial_list_screen_action_ui_refresh";// 车系列表页面刷新事件
    private XListView listView;
    private SerialListAdapter adapter;
    /**
     * Every request passes 0 as the page and this as its size, so one call asks for up to 2000
     * records.
     */
    private int PAGE_SIZE = 2000;
    /**
     * Loaded in initData only when hasOnlyOneBrand is false; otherwise it stays null, and every
     * use of brand below sits on a hasOnlyOneBrand == false path.
     */
    private Brand brand;
    private SideBar sideBar;
    /**
     * Replaced by the background parse threads in both callbacks and by the local read in
     * showDataAsyncTask; read by the item click handler, the receiver and the side-bar logic.
     */
    private List<Serial> items;
    /**
     * Copied from preferences once in initData and kept for the life of the screen; the stored
     * preference can change later, which onFinally compares against.
     */
    private boolean hasOnlyOneBrand = false;

    @Override
    protected void initView() {
        setContentView(R.layout.serial_list_screen);
        PushAgent.getInstance(this).onAppStart();
        registerTitleBack(SerialListScreen.this);
        listView = (XListView) findViewById(R.id.list_view_serial_list_screen);
        // Only pull-to-refresh is offered, since the whole list comes back in one request.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view,position,this);
                try {
                    // The position indexes the current items list, which may have been replaced
                    // since the rows were drawn; an out-of-range index throws and is only printed
                    // by the catch below.
                    if (items == null || items.get(position) == null || items.get(position).getId() == null) {
                        UIUtil.toastCenter("列表数据出错，需要刷新列表数据");
                    } else {
                        Intent intent = new Intent();
                        // The caller reads the chosen series from the "key_serial_id" extra of the
                        // RESULT_OK result once this screen finishes.
                        intent.putExtra("key_serial_id", items.get(position).getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        super.initView();

        sideBar = (SideBar) findViewById(R.id.side_bar_serial_list_screen);
        sideBar.setTextView((TextView) findViewById(R.id.text_view_serial_list_screen_letter));
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s);
                // getPositionForSection returns -1 when no row starts with the touched letter, in
                // which case the list is left where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("选择车系");

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
        // Registered before any load starts so the first server broadcast cannot arrive unheard;
        // unregistered in onDestroy.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);

        String brandId = getIntent().getStringExtra("key_brand_id");
        hasOnlyOneBrand = PreferencesUtil.getBoolean("hasOnlyOneBrand");
        // Only by-brand mode needs a brand id; single-brand mode skips both checks and leaves
        // brand null.
        if (hasOnlyOneBrand == false) {
            if (brandId == null) {
                UIUtil.toastLong("请选择品牌先");
                finish();
                return;
            }
            brand = BrandService.getInstance().load(brandId);
            if (brand == null) {
                UIUtil.toastLong("品牌错误");
                finish();
                return;
            }
        }
        // Posted to the main looper, so the view switch runs after initData returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        // Type 0 shows what is stored locally first; its onFinally then starts the server request.
        showDataAsyncTask(0).execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged.
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the success broadcast and the error broadcast from sendLoadError land here; an
            // error only adds the toast and then runs the same steps.
            dismissLoadingView();
            String state = intent.getStringExtra("key_state");
            if ("value_state_error".equals(state)) {
                UIUtil.toastLong("请检查网络连接");
            }

            System.out.println("uiRefreshReceiver items.size=" + items.size());
            // The callbacks deleted the old rows before broadcasting, so this save replaces them;
            // the type 3 reread then takes the shown list from storage rather than from the parsed
            // objects.
            SerialService.getInstance().saveLists(items);
            showDataAsyncTask(3).execute();// 获取本地数据
            onRefreshComplete();
        }
    };

    private void loadData(final int type) {
        // Only the first load swaps in the loading view; refresh types 1 and 2 keep the current
        // rows visible under the pull header.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // By-brand mode asks for one brand's series by name; single-brand mode uses the brand
        // endpoint, whose reply can carry brands and series together.
        if (!hasOnlyOneBrand) {
            SerialRemoteService.getInstance().list(brand.getName(), 0, PAGE_SIZE, new LoadCallback(type));
        } else {
            BrandRemoteService.getInstance().list(0, PAGE_SIZE, new LoadCallback2(type));
        }
    }



    /** Tells the screen's receiver that loading failed. */
    private static void sendLoadError() {
        // Static so the background parse threads can call it; sent through the application context
        // without a screen reference.
        Intent intentRefresh = new Intent();
        intentRefresh.putExtra("key_state", "value_state_error");
        intentRefresh.setAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);
    }

    /**
     * 只有一个品牌时，处理从网络请求到的品牌和车系数据
     */
    class LoadCallback2 extends AsyncCallBack<Response<String>> {
        /**
         * Kept so onFailure can fall back to local data in the same mode.
         */
        private int type;// view展示方式根据这个

        public LoadCallback2(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            XLog.d("serial list->" + response);
            UIUtil.dismissLoadingDialog();
            try {
                // Parsing and list building run on a new background-priority thread, so this
                // method returns at once and the result reaches the screen only through the
                // broadcast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                        PageBrandOrSerials page = (PageBrandOrSerials) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF,response.getData(), new TypeToken<PageBrandOrSerials>(){}.getType()) ;
                        // Brand data in the reply means the app has more than one brand: the
                        // preference is cleared, and showDataAsyncTask's onFinally then closes
                        // this screen.
                        if (page.getBrandData() != null && page.getBrandData().size() > 0) {
                            PreferencesUtil.putBoolean("hasOnlyOneBrand", false);
                        }

                        // Only a non-empty series list replaces items and clears every stored
                        // series; otherwise storage is untouched and items keeps its previous
                        // value, which the receiver saves again.
                        if (page.getSerialData() != null && page.getSerialData().size() > 0) {
                            items = new ArrayList<Serial>();
                            for (SerialDTO s : page.getSerialData()) {
                                items.add(s.toSerial());
                            }
                            SerialService.getInstance().deleteAll();
                        }

                        // A broadcast without "key_state" is read by the receiver as success.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                        } catch (Exception e) {
                            XLog.e(Log.getStackTraceString(e));
                            sendLoadError();
                        }
                    }
                }).start();
            } catch (Exception e) {
                sendLoadError();
            }

        }

        @Override
        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
            super.onFailure(throwable, errorNo, strMsg);
            UIUtil.dismissLoadingDialog();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            // Falls back to local data with the same type; with type 3 and an empty store this
            // ends on the no-data view with a retry.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /**
     * 按品牌请求车系列表，处理从网络请求到的数据
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {

        private int type;// view展示方式根据这个

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            XLog.d("serial list->" + response);
            dismissLoadingView();
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                        // The reply's data field is a JSON string, parsed with the shared Gson
                        // instance into a page of series DTOs.
                        Page<SerialDTO> page = (Page<SerialDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF,response.getData(), new TypeToken<Page<SerialDTO>>(){}.getType()) ;
                        items = new ArrayList<Serial>();
                        for (SerialDTO sDTO : page.getData()) {
                            XLog.d("SerialListScreen LoadCallback serialDTO=" + sDTO.get_id() + "," + sDTO.getSerial());
                            // Each series is tagged with the brand name so that listByBrandName
                            // finds it after the receiver saves the list.
                            items.add(sDTO.toSerial(brand.getName()));
                        }
                        // Only this brand's stored rows are removed, so cached series of other
                        // brands stay.
                        SerialService.getInstance().deleteByBrandName(brand.getName());
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SERIAL_LIST_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                        } catch (Exception e) {
                            XLog.d("SerialListScren LoadCallback=" + Log.getStackTraceString(e));
                            sendLoadError();
                        }
                    }
                }).start();
            } catch (Exception e) {
                XLog.d("SerialListScren LoadCallback=" + Log.getStackTraceString(e));
                sendLoadError();
            }

        }

        @Override
        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
            super.onFailure(throwable, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Type 1 keeps the list visible and, on failure, only reloads local data.
        loadData(1);

    }

    @Override
    public void onLoadMore() {
        loadData(2);// 从网络获取
    }

    /**
     * Closes both the pull header and the footer after any load outcome.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Returns a new task on each call; call() reads storage into items, and the handlers act on
     * type: 0 chains the server load, 3 shows the empty and error views, 1 and 2 only refresh the
     * rows.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {

                if (!hasOnlyOneBrand) {
                    items = SerialService.getInstance().listByBrandName(brand.getName());
                } else {
                    items = SerialService.getInstance().loadAll();
                }
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);

                // An empty store on type 0 shows nothing here because the server request is still
                // pending; onFinally puts up the syncing message instead.
                if (items == null || items.size() == 0) {
                    if (type == 3) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v,this);
                                loadData(0);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                } else {
                    // The adapter is built on the first non-empty result; later results are handed
                    // to the same adapter.
                    if (adapter == null) {
                        adapter = new SerialListAdapter(SerialListScreen.this, items);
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
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v,this);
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

                if (type == 0) {

                    // Type 0 starts the server request whatever the local read found; its answer
                    // returns through the receiver as type 3.
                    loadData(3);
                    // Example: first opening with an empty store leaves "本地数据为空，从服务器同步中" showing
                    // until the receiver reloads with type 3.
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
                if (items == null || items.size() == 0) {
                    // The letter index is hidden when there are no rows to jump to.
                    sideBar.setVisibility(View.GONE);
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                }
                // 接口返回了品牌数据（不止一个品牌）时关闭本页面
                if (hasOnlyOneBrand && PreferencesUtil.getBoolean("hasOnlyOneBrand") == false) {
                    finish();
                }
            }
        };
        return showDataAsyncTask;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics, paired with the calls in onPause.
        MobclickAgent.onPageStart("SerialListScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SerialListScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts NetworkBench tracing for this screen after the base onCreate.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // The NetworkBench hooks here and below report each lifecycle step before calling the base
        // method.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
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
