/*
 * Shows the car series and models of one brand, or of every stored series when the hasOnlyOneBrand
 * preference is set, and returns the tapped row to the calling screen as an activity result. Each
 * load first reads the local database through showDataAsyncTask(0), whose onFinally starts
 * loadData(3) to fetch fresh data from the server. The two callback classes parse the reply on a
 * plain thread, rebuild itemsSerial and items, clear stored rows and send a broadcast.
 * uiRefreshReceiver then saves the new lists and rereads them with showDataAsyncTask(3). The type
 * number passed along this chain decides which empty, error and loading views appear, and the list
 * fields are shared by the worker threads, the task and the receiver.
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

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.dto.base.SerialDTO;
import cn.obrotec.sa.remote.PageBrandOrSerials;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.BrandRemoteService;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.ui.adapter.SerialModelListAdapter;
import cn.obrotec.sa.util.PreferencesUtil;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class SerialModelByBrandListScreen extends StateScreen implements XListView.IXListViewListener,
        TraceFieldInterface {
    /**
     * Action of the broadcast that the worker threads send to hand fresh server data back to
     * uiRefreshReceiver. It is sent through App.getApp(), so any receiver in the process
     * registered for this action gets it.
     */
    public static String SERIAL_MODE_LIST_BY_BRAND_SCREEN_ACTION_UI_REFRESH = "serial_model_list_by_brand_screen_action_ui_refresh";
    private XListView listView;
    /**
     * Created on the first non-empty result and reused afterwards, so later loads refresh its rows
     * rather than replacing it.
     */
    private SerialModelListAdapter adapter;

    /**
     * Models parsed from the last server reply. It stays null until a callback fills it, and
     * onFinally uses that to decide whether to show the sync message.
     */
    private List<SerialModel> items;
    /**
     * Series of the current scope, read from the database in showDataAsyncTask or built from the
     * server reply in the callbacks. The receiver writes this list back to the database.
     */
    private List<Serial> itemsSerial;

    /**
     * Rows the list shows and the click handler reads by position: real models, plus one
     * placeholder row for each series without models.
     */
    private List<SerialModel> itemsForAdapter;
    /**
     * serialNameSet 已经显示的车系名字
     * */
    private Set<String> serialNameSet;
    /**
     * Value of the hasOnlyOneBrand preference when initData ran. showDataAsyncTask compares it
     * with the current value to notice a switch to single-brand mode.
     */
    private boolean hasOnlyOnBrand = false;

    private Context mcontext;
    String brandId;
    String brandName;
    //BroadcastReceiver，用于刷新本界面的广播
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //这里负责更新UI
            dismissLoadingView();
            XLog.d("SerialModelByBrandListScreen uiRefreshReceiver");
            // The callbacks add this extra only when starting their worker thread fails. The data
            // saved below is then whatever the fields already hold.
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }

            // When the reply carried series, the worker thread cleared the stored rows before
            // broadcasting, so this save writes the fresh server lists. Models are saved only when
            // there are some, and the reread below follows in every case.
            SerialService.getInstance().saveLists(itemsSerial);
            if (items!=null&&items.size() >0) {
                SerialModelService.getInstance().saveLists(items);
            }

            //无论如何都更新本地数据至最新
            showDataAsyncTask(3).execute();

            // Ends the pull-to-refresh animation, whichever load type started the request.
            onRefreshComplete();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.serialmodel_list_screen);
        registerTitleBack(this);

        mcontext = this;

        listView = (XListView) findViewById(R.id.list_view_serialmodel_list_screen);
        // Pull-to-load-more is off, so only pull-to-refresh reaches the listener, through
        // onRefresh with type 1.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                XLog.d("SerialModelByBrandListScreen listView onItemClick pos="+position);
                // Ignores taps while the list is empty.
                if (itemsForAdapter.size()>0) {
                    Intent mIntent = new Intent();
                    try {
                        //因为有可能直接点到没有型号的车系
                        if (StringUtil.isEmpty(itemsForAdapter.get(position).getSerialModelId())) {
                            XLog.d("999999999999999999999 SerialModelByBrandListScreen listView onItemClick pos=" + position);

                            // A placeholder row built in showDataAsyncTask for a series without
                            // models has an empty serialModelId, so only the series name is
                            // returned for it.
                            mIntent.putExtra("key_has_serial_model" , false);
                            mIntent.putExtra("key_serial_name" , itemsForAdapter.get(position).getSerialName());
                        } else {
                            mIntent.putExtra("key_has_serial_model" , true);
                            mIntent.putExtra("key_serial_model_name" , itemsForAdapter.get(position).getModel());
                            mIntent.putExtra("key_serial_model_id", itemsForAdapter.get(position).getSerialModelId());
                            XLog.d("SerialModelByBrandListScreen listView onItemClick pos="+position+" ,SerialModelId="+itemsForAdapter.get(position).getSerialModelId());

                            mIntent.putExtra("key_serial_model_color",itemsForAdapter.get(position).getColor());
                        }

                        // Sent in both cases. For a placeholder row this is the series id that was
                        // copied into the row.
                        mIntent.putExtra("key_serial_id" , itemsForAdapter.get(position).getId());
                        setResult(RESULT_OK, mIntent);
                        SerialModelByBrandListScreen.this.finish();
                    } catch (Exception e) {
                        XLog.d("SerialModelByBrandListScreen listView onItemClick ex="+ Log.getStackTraceString(e));
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }

        });

        // The parent's initView runs only after the list and its listeners are set up.
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("选择车型");

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(SERIAL_MODE_LIST_BY_BRAND_SCREEN_ACTION_UI_REFRESH);
        // Registered before the first load so the broadcast from the later server sync is not
        // missed. onDestroy unregisters it.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);

        brandId = getIntent().getStringExtra("key_brand_id");
        brandName = getIntent().getStringExtra("key_brand_name");
        // The false default here also seeds hasOnlyOnBrand for the mode-change check in
        // showDataAsyncTask.
        hasOnlyOnBrand = PreferencesUtil.getBoolean("hasOnlyOneBrand", false);
        serialNameSet = new HashSet<String>();

        // Posted rather than called directly, so the loading view is shown after the current
        // main-thread work instead of during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        // Type 0 shows stored data first; its onFinally then starts the server sync.
        showDataAsyncTask(0).execute();
    }

    /**
     * Type codes used here: 0 is the first load, which chains to loadData(3); 1 is a
     * pull-to-refresh; 3 follows a server sync and is the only type that shows the no-data or
     * error view. call() rebuilds itemsForAdapter from the database and returns an empty string
     * that is not used.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                XLog.d("SerialModelByBrandListScreen showDataAsyncTask call");

                // If the screen opened in per-brand mode and the preference has since been
                // switched to single-brand, the screen is closed.
                if (hasOnlyOnBrand==false&&PreferencesUtil.getBoolean("hasOnlyOneBrand")){
                    finish();
                }
                // Single-brand mode lists every stored series; otherwise only the series stored
                // under brandName are listed.
                if (PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
                    itemsSerial = SerialService.getInstance().loadAll();
                }else {
                    itemsSerial = SerialService.getInstance().listByBrandName(brandName);
                }

                XLog.d("SerailModelByBrandListScreen showDataAsyncTask itemsSerial.size="+itemsSerial.size());

                itemsForAdapter = new ArrayList<SerialModel>();

                //把所有车系的车型弄过来
                if (itemsSerial!=null&&itemsSerial.size()>0) {
                    for (Serial serial : itemsSerial ) {
                        XLog.d("SerailModelByBrandListScreen showDataAsyncTask  serial.id="+serial.getId()+",serial.name="+serial.getName()+",hasModel="+(serial.getHasModel()==null?"null":serial.getHasModel()));
                        // A null hasModel is treated like false.
                        if (serial.getHasModel()!=null&&serial.getHasModel()) {
                            itemsForAdapter.addAll(SerialModelService.getInstance().listBySerialId(serial.getId()));
                        } else {
                            // Example: a series with hasModel true and three stored models adds
                            // three rows. A series with hasModel false adds one placeholder whose
                            // id is the series id and whose model and serialModelId are empty,
                            // which the click handler recognises.
                            SerialModel serialModel = new SerialModel();
                            serialModel.setId(serial.getId());
                            serialModel.setSerialName(serial.getName());
                            serialModel.setModel("");
                            serialModel.setSerialModelId("");
                            itemsForAdapter.add(serialModel);
                        }
                    }
                }

                return "";
            }

            @Override
            protected void onSuccess(String s) throws Exception {
                super.onSuccess(s);

                // An empty result is reported only for type 3, because after type 0 the sync
                // started in onFinally may still bring data. Example: on a first start with an
                // empty database, type 0 shows no rows and onFinally shows the sync message. If
                // the server also returns no models, the receiver's type 3 run shows the toast and
                // the no-data view, whose retry runs loadData(0).
                if ((itemsForAdapter == null || itemsForAdapter.size() == 0))  {
                    if (type == 3) {
                        UIUtil.toastCenter("暂无车型数据");
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                loadData(0);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                } else {
                    if (adapter == null){
                        adapter = new SerialModelListAdapter(SerialModelByBrandListScreen.this, itemsForAdapter);
                        listView.setAdapter(adapter);
                    } else {
                        // The adapter's set of already shown series names is replaced with an
                        // empty one before the new rows are given to it.
                        adapter.reSetSerialNameSet(new HashSet<String>());
                        adapter.refreshList(itemsForAdapter);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                XLog.d("SerialModelByBrandListScreen showDataAsyncTask e="+Log.getStackTraceString(e));
                super.onException(e);
                // As with empty results, the error view appears only for type 3; other types only
                // log.
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            loadData(0);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Both the dialog and the loading view are dismissed, so either indicator a caller
                // showed is cleared.
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();

                // Only the first load starts the network sync, so type 1 and type 3 runs never
                // loop back into loadData. items is still null when no server reply has filled it,
                // as on the first load, so the sync message replaces the plain loading view.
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
        // Pull-to-refresh skips the local read and goes straight to the server with type 1, so no
        // empty or error view appears for it.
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
        // Only type 0, the retry from the no-data and error views, resets the screen to the
        // loading view. Type 1 keeps the pull-to-refresh header, and type 3 keeps the view set in
        // onFinally.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }

        // The preference chooses the request: per-brand mode asks for this brand's series and
        // models, and single-brand mode asks for all series and models at once. Both callbacks
        // keep type, so a failed request can fall back to a local read of the same type.
        if (PreferencesUtil.getBoolean("hasOnlyOneBrand")==false) {
            SerialRemoteService.getInstance().listModelByBrand(brandName ,new LoadCallback(type));
        } else {
            BrandRemoteService.getInstance().listSerialAndSerialMode(new LoadCallback2(type));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is guarded and any error is only logged.
        try {
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Turns a server series into a stored Serial and appends it to itemsSerial, so the caller must
     * have set that list first. In per-brand mode the Serial also gets brandName, the value that
     * showDataAsyncTask filters by in that mode.
     */
    private void addSerialDTO_TO_SerialList(SerialDTO serialDTO , boolean hasSerialModel) {
        if (PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
            itemsSerial.add(serialDTO.toSerial(hasSerialModel));
        } else {
            itemsSerial.add(serialDTO.toSerial(brandName,hasSerialModel));
        }
    }

    /**
     * The lifecycle overrides from here to onStop only report screen events to the tracing library
     * around the normal super calls.
     */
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

    /**
     * Handles the reply of the all-series request used in single-brand mode.
     */
    class LoadCallback2 extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallback2(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            XLog.d("SerialModelByBrandListScreen serial list->"+response);
            UIUtil.dismissLoadingDialog();

            // The try covers only creating and starting the thread. Exceptions inside run stay on
            // that thread, so the error broadcast below is sent only if starting the thread fails.
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and database deletes run on this background-priority thread, and
                        // the results reach the main thread through the broadcast.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        Gson gson = Constants.GSON_SDF;
                        PageBrandOrSerials page = null;
                        // A parse failure is logged and leaves page null, so nothing below
                        // changes, and the broadcast still triggers a save and a reread.
                        try {
                            page = (PageBrandOrSerials) NBSGsonInstrumentation.fromJson(gson, response.getData(), new TypeToken<PageBrandOrSerials>() {
                            }.getType());
                        } catch (Exception e) {
                            XLog.d("SerialModelByBrandListScreen LoadCallback2 parse e="+Log.getStackTraceString(e));
                        }

                        // When the reply also carries brand data, the preference is set back to
                        // per-brand mode, so the next local read filters by brandName.
                        if (page!=null&&page.getBrandData()!=null&&page.getBrandData().size() > 0) {
                            PreferencesUtil.putBoolean("hasOnlyOneBrand" ,false);
                        }
                        if (page!=null&&page.getModelData()!=null&&page.getModelData().size() > 0) {
                            XLog.d("SerialModelByBrandListScreen LoadCallback2 page.getModelData().size="+page.getModelData().size());
                            // Fresh lists replace the shared fields before filling. Each series
                            // with models is marked as having them, and each of its models becomes
                            // a SerialModel linked to the series id and name; any other series is
                            // stored as having no models.
                            itemsSerial = new ArrayList<Serial>();
                            items = new ArrayList<SerialModel>();

                            for (SerialDTO serialDTO : page.getModelData()) {
                                XLog.d("SerialModelByBrandListScreen LoadCallback2 99999999 serialDTO="+serialDTO.get_id()+","+serialDTO.getSerial());
                                if (serialDTO.getData()!= null && serialDTO.getData().length > 0) {
                                    addSerialDTO_TO_SerialList(serialDTO, true);
                                    for (ModelDTO modelDTO : serialDTO.getData()) {
                                        SerialModel serialModel = modelDTO.toSerialModel(modelDTO.get_id(), modelDTO.getModel(), modelDTO.getModelSort()
                                                , modelDTO.getColor(), serialDTO.getId(),serialDTO.getSerial());
                                        items.add(serialModel);
                                    }
                                } else {
                                    addSerialDTO_TO_SerialList(serialDTO, false);
                                }
                            }

                            // Both tables are cleared only when the reply had series, so the
                            // receiver's save does not mix old and new rows. An empty reply leaves
                            // the stored data as it was.
                            SerialModelService.getInstance().deleteAll();
                            SerialService.getInstance().deleteAll();

                        }

                        // Sent whether or not data arrived, so the receiver ends the refresh and
                        // rereads the database either way.
                        XLog.d("SerialModelByBrandListScreen 页面刷野广播");
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SERIAL_MODE_LIST_BY_BRAND_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }).start();
            } catch (Exception e) {
                Intent intentRefresh = new Intent();
                intentRefresh.putExtra("key_state","value_state_error");
                intentRefresh.setAction(SERIAL_MODE_LIST_BY_BRAND_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentRefresh);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            UIUtil.dismissLoadingDialog();

            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }

            // On a failed request the stored data is shown again with the same type, so a type 3
            // failure can still show the no-data view; the refresh animation is stopped as well.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /**
     * Handles the reply of the per-brand request. The parsing mirrors LoadCallback2, except that
     * brand data is not checked and the delete step depends on the mode.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            XLog.d("SerialModelByBrand Localback list->"+response);
            dismissLoadingView();
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // As in LoadCallback2, parsing and deletes run on this background thread,
                        // and the results go back to the main thread through the broadcast.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        PageBrandOrSerials page = (PageBrandOrSerials) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), new TypeToken<PageBrandOrSerials>() {
                        }.getType());

                        if (page.getModelData()!=null&&page.getModelData().size() > 0) {
                            XLog.d("SerialModelByBrandListScreen  LoadCallback2 page.getModelData().size="+page.getModelData().size());

                            itemsSerial = new ArrayList<Serial>();
                            items = new ArrayList<SerialModel>();

                            for (SerialDTO serialDTO : page.getModelData()) {
                                XLog.d("SerialModelByBrandListScreen LoadCallback2 99999999 serialDTO="+serialDTO.get_id()+","+serialDTO.getSerial());
                                if (serialDTO.getData()!= null && serialDTO.getData().length > 0) {
                                    addSerialDTO_TO_SerialList(serialDTO, true);
                                    for(ModelDTO modelDTO: serialDTO.getData()) {
                                        SerialModel serialModel = modelDTO.toSerialModel(modelDTO.get_id() , modelDTO.getModel() , modelDTO.getModelSort()
                                                , modelDTO.getColor() , serialDTO.getId(),serialDTO.getSerial());
                                        items.add(serialModel);
                                    }
                                } else {
                                    addSerialDTO_TO_SerialList(serialDTO, false);
                                }
                            }

                            // 把这些数据，从数据库里面删除
                            if (PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
                                SerialService.getInstance().deleteAll();
                                SerialModelService.getInstance().deleteAll();
                            } else {
                                // Per-brand mode removes the stored series of this brand through
                                // deleteByBrandName, before the receiver saves the new list.
                                if (itemsSerial!=null&&itemsSerial.size()>0) {
                                    for (Serial serial : itemsSerial) {
                                        SerialModelService.getInstance().listBySerialId(serial.getId());
                                        SerialService.getInstance().deleteByBrandName(brandName);
                                    }
                                }
                            }

                        }


                        // Sent whether or not the reply had series, so the receiver ends the
                        // refresh and rereads the database either way.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SERIAL_MODE_LIST_BY_BRAND_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }).start();
            } catch (Exception e) {
                XLog.d("SerialModelByBrandListScren LoadCallback="+Log.getStackTraceString(e));
                // Reached only if the thread could not be started. The error extra makes the
                // receiver ask the user to check the network connection.
                Intent intentRefresh = new Intent();
                intentRefresh.putExtra("key_state","value_state_error");
                intentRefresh.setAction(SERIAL_MODE_LIST_BY_BRAND_SCREEN_ACTION_UI_REFRESH);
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

            // As in LoadCallback2, a failed request falls back to a local read of the same type
            // and stops the refresh animation.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

}
