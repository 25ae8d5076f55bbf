/*
 * Shows one category of dashboard notices, picked by the "noticeFlag" intent extra, as a
 * pull-to-refresh list backed by a local store, and lets the user delete read notices one at a
 * time or in batches. Loading runs in two stages. loadData asks the remote service for the
 * category, and LoadCallback replaces the local copy on a worker thread and then broadcasts a
 * refresh action. The receiver then runs showDataAsyncTask, which reads the store into items and
 * readedTypeSize and rebinds the adapter. The task's type argument picks side effects: 0 chains a
 * network load, 1 stops the refresh indicator, and 3 allows the error and empty views. Checked
 * state lives in the adapter's map and is copied into checkedMap before each deletion.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.obrotec.sa.ui.adapter.DashboardNoticeByTypeListAdapter;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Activity for one notice category; the lifecycle overrides at the bottom only forward events to
 * the tracing hooks around the base calls.
 */
@NBSInstrumented
public class DashboardNoticeAuditListScreen extends StateScreen implements View.OnClickListener, XListView.IXListViewListener, TraceFieldInterface {
    /**
     * Pull-to-refresh list; initView turns off its load-more footer, so each load replaces the
     * whole category.
     */
    private XListView listView;
    private Context context;
    /**
     * Notices of the current category as last read from the local store; each showDataAsyncTask
     * run replaces the list wholesale, and dealDashboardNoticeTypeListAdapter hands it to the
     * adapter.
     */
    private List<DashboardNotice> items;
    /**
     * Base screen title; showDataAsyncTask appends the unread count in brackets.
     */
    private String title;

    /**
     * Image and text for the empty view; these defaults hold only when initData matches none of
     * its category codes.
     */
    private int noResultImg;
    private String noRltMsg;

    /**
     * Batch operation bar; its visibility also serves as the edit-mode flag that the textview_del
     * click toggles.
     */
    @InjectView(R.id.linear_lead_operate)
    private LinearLayout linear_operate;
    @InjectView(R.id.checkBox_pub_msg_list_choose_all)
    private CheckBox checkBoxChooseAll;
    @InjectView(R.id.textview_del)
    private TextView textviewDel;
    @InjectView(R.id.textview_title_list)
    private TextView textviewTitleList;

    private DashboardNoticeByTypeListAdapter adapter;
    /**
     * Action shared by the sender and the receiver of refresh broadcasts: LoadCallback and hasRead
     * send it through App.getApp(), and uiRefreshReceiver, registered in initData, reacts to it.
     */
    private static final String DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH = "dashboard_notice_audit_list_screen_action_ui_refresh";

    @InjectView(R.id.btn_del)
    private Button btnDel;
    @InjectView(R.id.textview_choosed_num)
    private TextView textviewChoosedNum;
    /**
     * Notice id to checked flag, taken from the adapter before each deletion and pruned of deleted
     * ids on success; only entries holding true count as selected.
     */
    private Map<String, Boolean> checkedMap;

    /**
     * Category code from the intent extra; many places call equals on it, so the screen needs the
     * extra to be present.
     */
    private String noticeFlag = "";
    @InjectView(R.id.view_title_seperator)
    private View viewSeperator;

    @Override
    protected void initView() {
        setContentView(R.layout.pub_msg_list_screen);
        // Reports the app start to the push agent for this screen.
        PushAgent.getInstance(this).onAppStart();

        // Defaults, overwritten by initData for the category codes 2 to 6.
        noResultImg = R.drawable.dashboard_no_pub_msg;
        noRltMsg = "暂无内容";
        title = "通知";

        registerTitleBack(this);

        // Keeps the activity as a Context for the anonymous listeners below, where this refers to
        // the listener.
        context = this;

        listView = (XListView) findViewById(R.id.list_view_pub_msg_list_screen);
        // No paging: every load fetches and stores the whole category.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // 点击批量删除
        btnDel.setOnClickListener(this);
        //全选
        checkBoxChooseAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The checkbox has already toggled by the time onClick runs, so its new state is
                // forwarded to the adapter; nothing happens before the adapter exists.
                if (adapter != null) {
                    if (checkBoxChooseAll.isChecked()) {
                        adapter.setAllChoosed(true);
                    }

                    if (!checkBoxChooseAll.isChecked()) {
                        adapter.setAllChoosed(false);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //删除
        textviewDel.setOnClickListener(this);
        //点击列表按钮
        textviewTitleList.setOnClickListener(this);

        // A long press deletes one notice, but only a read one; on an unread notice the handler
        // shows nothing and returns.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                XLog.d("DashboardNoticeAuditListScreen onItemLongClick position=" + position + "，items.size=" + items.size());
                if (items != null) {
                    // Adapter position p maps to items index p - 1, so the row at position 1 is
                    // items.get(0).
                    if (items.get(position - 1) != null) {

                        final JsonArray ids = new JsonArray();
                        final List<String> idArray = new ArrayList<String>();

                        // Keeps the adapter's map so the success callback can drop the deleted id
                        // from the same map the adapter uses.
                        checkedMap = adapter.getCheckedMap();

                        // The id is built twice: as a JSON array for the server request and as a
                        // plain list for the local store delete.
                        ids.add(new JsonPrimitive(items.get(position - 1).getId()));
                        idArray.add(items.get(position - 1).getId());

                        if (items.get(position - 1).getIsRead()) {
                            UIUtil.confirmExit(context, "温馨提示", "确认要将所选内容删除？",
                                    "center", "确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            HideSoftInputUtil.toggleInput(context);
                                            dialog.dismiss();

                                            // The server delete runs first; the local store
                                            // changes only in onSuccess, so a failed request
                                            // leaves the notice both in the store and on screen.
                                            DashboardRemoteService.getInstance().deleteMsgType(noticeFlag, ids, new AsyncCallBack<Response<String>>() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    super.onSuccess(response);
                                                    UIUtil.dismissLoadingDialog();
                                                    UIUtil.toastLong("删除成功");

                                                    DashboardNoticeService.getInstance().deleteByIds(idArray);
                                                    for (String id : idArray) {
                                                        checkedMap.remove(id);
                                                    }
                                                    // Reloads from the store with type 1, which stops
                                                    // the refresh indicator and shows the empty view if
                                                    // the last notice was removed.
                                                    showDataAsyncTask(1).execute();

                                                    // Leaves edit mode, whether or not the user was in
                                                    // it, so the bar and checkboxes are hidden after a
                                                    // delete.
                                                    textviewDel.setText("删除");
                                                    linear_operate.setVisibility(View.GONE);
                                                    if (adapter != null) {
                                                        adapter.setShowCheckBox(false);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                    super.onFailure(t, errorNo, strMsg);
                                                    UIUtil.dismissLoadingDialog();
                                                    UIUtil.toastLong("删除失败");
                                                }
                                            });
                                        }
                                    },
                                    "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                        }
                    }
                }
                // Reports the long press as not consumed.
                return false;
            }
        });

        super.initView();
    }
    @Override
    protected void initData() {
        super.initData();
        // Posted to the main looper, so it runs only after initData has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
            }
        });

        // Every later equals call depends on this value being present in the intent.
        noticeFlag = getIntent().getStringExtra("noticeFlag");
        XLog.d("DashboardNoticeAuditListScreen noticeFlag=" + noticeFlag);

        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
        // Must be registered before the first network load, because LoadCallback reports
        // completion only by this broadcast; onDestroy unregisters it.
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);

        // Codes 2, 3 and 5 hide the history link and separator; codes 4 and 6 show them with their
        // own label, and onClick picks the target screen from the same codes.
        if (noticeFlag.equals("2")) {//审批
            title = "审批";
            noResultImg = R.drawable.dashboard_no_audit_msg;
            noRltMsg = "暂无审批";

            viewSeperator.setVisibility(View.GONE);
            textviewTitleList.setVisibility(View.GONE);

        } else if (noticeFlag.equals("3")) {//奖励
            title = "奖励";
            noResultImg = R.drawable.dashboard_no_rewards_msg;
            noRltMsg = "暂无审批";

            viewSeperator.setVisibility(View.GONE);
            textviewTitleList.setVisibility(View.GONE);

        } else if (noticeFlag.equals("4")) {//客户
            title = "客户";
            noResultImg = R.drawable.dashboard_no_pub_msg;
            noRltMsg = "暂无公告";

            viewSeperator.setVisibility(View.VISIBLE);
            textviewTitleList.setVisibility(View.VISIBLE);

            textviewTitleList.setText("历史客户");

        } else if (noticeFlag.equals("5")) {//待办
            title = "待办";
            noResultImg = R.drawable.dashboard_no_task_msg;
            noRltMsg = "暂无任务";

            viewSeperator.setVisibility(View.GONE);
            textviewTitleList.setVisibility(View.GONE);

        } else if (noticeFlag.equals("6")) {//评价
            title = "评价";
            noResultImg = R.drawable.dashboard_no_comment_msg;
            noRltMsg = "暂无评论";

            viewSeperator.setVisibility(View.VISIBLE);
            textviewTitleList.setVisibility(View.VISIBLE);

            textviewTitleList.setText("评价记录");
        }

        setScreenTitle(title);
        // Type 0 shows cached notices first, and its onFinally then starts the network load with
        // loadData(3).
        showDataAsyncTask(0).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showDataAsyncTask(1).execute();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a failure is logged rather than allowed to break onDestroy.
        try {
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e("DashboardNoticeAuditListScreen onDestroy e=" + Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    /**
     * 展示数据
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        // Builds a fresh task per call: call() reads the category's notices and the read count
        // from the store, and onFinally does all the view work. Type 0 is the first load, 1 a
        // reload after refresh, deletion, resume or network failure, and 3 the reload after a
        // network round.
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                //按标签名字获取的所有通知列表
                items = DashboardNoticeService.getInstance().loadAllByNoticeFlag(noticeFlag);

                //按标签名字获取的所有 已读通知列表
                readedTypeSize = DashboardNoticeService.getInstance().getAllReadByNoticeFlagSize(noticeFlag);
                // The result is unused; call() hands its data on through the items and
                // readedTypeSize fields.
                return null;
            }

            @Override
            protected void onSuccess(final String s) throws Exception {
                super.onSuccess(s);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a broadcast-driven reload (type 3) shows the error view; its retry restarts
                // the network load with the loading view.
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
                // onFinally runs after success and after failure alike, so the loading indicators
                // always close.
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();

                // loadData(3) skips the loading view, so the cached list stays visible while the
                // network request runs.
                if (type == 0) {
                    loadData(3);
                }

                if (type == 1) {
                    listView.stopRefresh();
                }

                // On an empty list only types 1 and 3 show the empty view, so an empty cache on
                // the first pass does not show it before the network has answered.
                if (items == null || items.size() == 0) {

                    XLog.d("~~~~~DashboardNoticeAuditListScreen 2 type=" + type);

                    if (type == 3 || type == 1) {
                        showNoContentView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                XLog.d("~~~~~DashboardNoticeAuditListScreen 2");
                                checkBoxChooseAll.setChecked(false);
                                loadData(0);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        }, noResultImg);
                    }

                    textviewDel.setVisibility(View.GONE);

                } else {

                    dismissResultView();

                    // Title shows unread notices as total minus read, e.g. 10 items with 7 read
                    // gives the title plus "(3)"; with all read the plain title is restored.
                    if (readedTypeSize < items.size()) {
                        setScreenTitle(title + "(" + (items.size() - readedTypeSize) + ")");
                    } else {
                        setScreenTitle(title);
                    }

                    // Only read notices can be deleted, so the delete link needs at least one.
                    if (readedTypeSize > 0) {
                        textviewDel.setVisibility(View.VISIBLE);
                        textviewDel.setText("删除");
                    } else {
                        textviewDel.setVisibility(View.GONE);
                    }
                }

                // The adapter is created on the first pass and fed the new list on later passes.
                dealDashboardNoticeTypeListAdapter();

                // The handler runs setNoticeDelShowOrGone, which derives the delete link's
                // visibility from items again and adjusts the header layout for codes 4 and 6.
                handler.sendEmptyMessage(0);
            }
        };

        return showDataAsyncTask;
    }

    /**
     * 消息列表刷新
     */
    public void dealDashboardNoticeTypeListAdapter() {
        // The first call creates the adapter with its listeners; later calls hand it the current
        // list and selection map without replacing it.
        if (adapter == null) {
            // Adapter callbacks: checkbox changes go to DashboadNoticeCheckedStateListView, read
            // taps to hasRead, and birthday taps to getBirthday.
            adapter = new DashboardNoticeByTypeListAdapter(DashboardNoticeAuditListScreen.this, noticeFlag, items, new DashboadNoticeCheckedStateListView(), new DashboardNoticeByTypeListAdapter.HasReadNoticeListener() {
                @Override
                public void havReadNotice(String mid) {
                    hasRead(mid);
                }
            }, new DashboardNoticeByTypeListAdapter.BirthdayListener() {
                @Override
                public void birthday(String mid) {
                    getBirthday(mid);
                }
            });

            listView.setAdapter(adapter);
        } else {
            // refreshList always gets a non-null map and list, empty ones when no deletion or load
            // has filled them.
            if (checkedMap == null) {
                checkedMap = new HashMap<String, Boolean>();
            }


            XLog.d("dealDashboardNoticeTypeListAdapter ");

            if (items == null) {
                items = new ArrayList<DashboardNotice>();
            }

            adapter.refreshList(items, checkedMap);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        switch (v.getId()) {

            case R.id.textview_del:
                // A hidden bar means edit mode is off: the click enters it, shows checkboxes and
                // clears choose-all; otherwise it leaves edit mode and hides them.
                if (linear_operate.getVisibility() == View.GONE) {
                    textviewDel.setText("取消");
                    linear_operate.setVisibility(View.VISIBLE);

                    if (adapter != null)
                        adapter.setShowCheckBox(true);

                    checkBoxChooseAll.setChecked(false);
                } else {
                    textviewDel.setText("删除");
                    linear_operate.setVisibility(View.GONE);

                    if (adapter != null)
                        adapter.setShowCheckBox(false);

                }
                break;
            case R.id.textview_title_list:

                // initData shows this link only for codes 4 and 6, so only those two open a
                // screen.
                if (noticeFlag.equals("4")) {//客户
                    XLog.e("lllllllllllllll");
                    Intent intent = new Intent(context, MeHistoryCustomerDetailScreen.class);
                    context.startActivity(intent);

                } else if (noticeFlag.equals("6")) {//评价
                    Intent intent = new Intent(context, DashboardCommentListScreen2.class);
                    context.startActivity(intent);
                }

                break;
            case R.id.btn_del:
                // The network check comes before any selection is collected, so offline only the
                // toast appears.
                if (NetUtil.goodNet()) {
                    final JsonArray ids = new JsonArray();
                    final List<String> idArray = new ArrayList<String>();

                    // Only ids mapped to true are sent, e.g. {a=true, b=false, c=true} yields [a,
                    // c].
                    checkedMap = adapter.getCheckedMap();
                    if (checkedMap != null && checkedMap.size() > 0) {
                        for (String s : checkedMap.keySet()) {

                            if (checkedMap.get(s)) {
                                ids.add(new JsonPrimitive(s));
                                idArray.add(s);
                            }

                        }
                    }

                    // No dialog and no request when nothing is selected.
                    if (ids.size() > 0) {
                        UIUtil.confirmExit(context, "温馨提示", "确认要将所选内容删除？",
                                "center", "确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        HideSoftInputUtil.toggleInput(context);
                                        dialog.dismiss();

                                        DashboardRemoteService.getInstance().deleteMsgType(noticeFlag, ids, new AsyncCallBack<Response<String>>() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                super.onSuccess(response);
                                                UIUtil.dismissLoadingDialog();
                                                UIUtil.toastLong("删除成功");

                                                // Same success path as the long-press delete, and it
                                                // also resets the selection counter text.
                                                DashboardNoticeService.getInstance().deleteByIds(idArray);
                                                for (String id : idArray) {
                                                    checkedMap.remove(id);
                                                }
                                                showDataAsyncTask(1).execute();

                                                textviewDel.setText("删除");
                                                textviewChoosedNum.setText("全选");
                                                linear_operate.setVisibility(View.GONE);
                                                if (adapter != null) {
                                                    adapter.setShowCheckBox(false);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                super.onFailure(t, errorNo, strMsg);
                                                UIUtil.dismissLoadingDialog();
                                                UIUtil.toastLong("删除失败");
                                            }
                                        });
                                    }
                                },
                                "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                } else {
                    UIUtil.toastCenter("请在联网条件下删除");
                }
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //网络数据加载
    private void loadData(final int type) {
        // Only type 0 clears the result view and shows the loading view; pull-to-refresh and
        // chained loads keep the current content.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        //获取消息列表
        DashboardRemoteService.getInstance().dashboardNoticeMessage(noticeFlag, new LoadCallback(type));
    }

    /**
     * Network result handler: on success it rewrites the store on a worker thread and broadcasts;
     * on failure it falls back to cached data.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<DashboardNoticeDTO>>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<Page<DashboardNoticeDTO>> response) {
            super.onSuccess(response);
            dismissLoadingView();
            try {
                // The store rewrite runs on its own thread at background priority, and the main
                // thread hears of the result through the handler and the broadcast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        Intent intentFinish = new Intent();
                        try {
                            List<DashboardNotice> loaded = new ArrayList<DashboardNotice>();

                            Page<DashboardNoticeDTO> page = response.getData();
                            // Each DTO is turned into a stored notice tagged with the current
                            // category code.
                            for (DashboardNoticeDTO mDashboardNoticeDTO : page.getData()) {
                                loaded.add(mDashboardNoticeDTO.toDashboardNotice(noticeFlag));
                            }

                            // Delete then save replaces the category as a whole, so notices the
                            // server no longer returns drop out; in the other order the new rows
                            // would be deleted too.
                            DashboardNoticeService.getInstance().deleteAllByNoticeFlag(noticeFlag);
                            DashboardNoticeService.getInstance().saveLists(loaded);
                            readedTypeSize = DashboardNoticeService.getInstance().getAllReadByNoticeFlagSize(noticeFlag);
                        } catch (Exception e) {
                            XLog.e(Log.getStackTraceString(e));
                            // Marks the broadcast so the receiver shows the network toast.
                            intentFinish.putExtra("key_state", "value_state_error");
                        }
                        // The handler message and broadcast are sent whether or not the store
                        // update worked, so the screen always leaves its loading state.
                        handler.sendEmptyMessage(0);

                        intentFinish.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentFinish);
                    }
                }).start();

            } catch (Exception e) {
                // Falls back to sending the same two signals directly if starting the thread
                // fails.
                handler.sendEmptyMessage(0);
                Intent intentFinish = new Intent();
                intentFinish.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentFinish);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();

            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            handler.sendEmptyMessage(0);
            showDataAsyncTask(1).execute();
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

    /**
     * Stops both list indicators; uiRefreshReceiver calls it after every network round.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onResume() {
        // Reloads from the store each time the screen returns, so read or delete changes made
        // elsewhere show up.
        super.onResume();
        showDataAsyncTask(1).execute();

    }

    /**
     * Created with the activity on the main thread; messages can come from LoadCallback's worker
     * thread, and the work runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setNoticeDelShowOrGone();
                }
            });

        }
    };


    /**
     * End point of every network load and read update; reloads from the store with type 3 so the
     * error and empty views may appear.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            String state = intent.getStringExtra("key_state");
            // Set only when LoadCallback's store update threw.
            if ("value_state_error".equals(state)) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();

        }
    };

    /**
     * 删除通知
     */
    private void deleteNotice(final DashboardNotice dashboardNotice) {
        // Deletes one notice on the server, then from the store, then reloads from the network; a
        // failure shows the message and reloads as well.
        DashboardRemoteService.getInstance().delete(dashboardNotice.getId(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                DashboardNoticeService.getInstance().delete(dashboardNotice);

                UIUtil.dismissLoadingDialog();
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

    /**
     * 点击已读
     *
     * @param id
     */
    private void hasRead(final String id) {
        // Offline, only a toast appears and the notice stays unread in the store and on the
        // server.
        if (NetUtil.goodNet()) {
            DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // The store changes only after the server accepts, and the broadcast then
                    // reloads the list and lowers the unread count in the title.
                    DashboardNoticeService.getInstance().updateNoticeReadedState(id);

                    try {
                        // Read back for logging only; the catch also covers a load that finds no
                        // notice.
                        XLog.d("hasRead 更新已读的状态" + DashboardNoticeService.getInstance().load(id).getIsRead());
                    } catch (Exception e) {
                        XLog.d("hasRead 更新已读的状态 失败");
                    }
                    // 发送广播，刷新列表
                    Intent intentFinish = new Intent();
                    intentFinish.setAction(DASHBOARD_CUSTOMER_USERMESSAGES_SCREEN_ACTION_UI_REFRESH);

                    App.getApp().sendBroadcast(intentFinish);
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

    private void getBirthday(String id) {
        // Fetches customers for a birthday notice and opens the SMS screen with parallel name and
        // phone lists, where index i of both belongs to one customer; an empty page still opens
        // the screen with empty lists.
        DashboardRemoteService.getInstance().birthday(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                Gson gson = Constants.GSON_SDF;
                // TypeToken keeps the generic Page<CustomerDTO> type at runtime so Gson can fill
                // the page's elements.
                Type pageType = new TypeToken<Page<CustomerDTO>>() {
                }.getType();
                // The response data is a JSON string parsed with the shared Gson instance from
                // Constants.
                Page<CustomerDTO> page = (Page<CustomerDTO>) NBSGsonInstrumentation.fromJson(gson, response.getData(), pageType);
                ArrayList<String> name = new ArrayList<String>();
                ArrayList<String> phone = new ArrayList<String>();

                if (page.getData() != null && page.getData().size() > 0) {
                    for (CustomerDTO customerDTO : page.getData()) {
                        name.add(customerDTO.getName());
                        phone.add(customerDTO.getPhone());
                    }
                }
                Intent intent = new Intent(DashboardNoticeAuditListScreen.this, SMSSendScreen.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("key_customer_name_list", name);
                bundle.putStringArrayList("key_customer_phone_list", phone);
                intent.putExtras(bundle);
                startActivity(intent);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * The adapter calls refreshList when a checkbox changes; it recounts the selection and syncs
     * the choose-all box.
     */
    private class DashboadNoticeCheckedStateListView implements DashboardNoticeByTypeListAdapter.CheckedStateListView {
        @Override
        public void refreshList() {
            checkedMap = adapter.getCheckedMap();
            int len = 0;
            boolean isChoosedAll = false;
            if (checkedMap != null && checkedMap.size() > 0) {
                for (String s : checkedMap.keySet()) {
                    if (checkedMap.get(s)) {
                        len++;
                    }
                }
            }
            // With 2 checked the label reads "全选      选中2条"; with none only "全选" stays.
            if (len > 0) {
                textviewChoosedNum.setText("全选      选中" + len + "条");
            } else {
                textviewChoosedNum.setText("全选");
            }

            // Choose-all is ticked when the checked count equals readedTypeSize, since only read
            // notices are deletable, e.g. 5 items with 3 read and 3 checked.
            if (len > 0 && items != null && items.size() > 0 && len == readedTypeSize) {
                isChoosedAll = true;
            } else {
                isChoosedAll = false;
            }
            checkBoxChooseAll.setChecked(isChoosedAll);
        }
    }

    private void setNoticeDelShowOrGone() {
        // The delete link is visible only when at least one loaded notice is read; the loop stops
        // at the first one.
        int isVisible = View.GONE;
        if (items != null && items.size() > 0) {
            for (DashboardNotice item : items) {
                if (item.getIsRead()) {
                    isVisible = View.VISIBLE;
                    break;
                }
            }
        }
        textviewDel.setVisibility(isVisible);
        XLog.d("setNoticeDelShowOrGone isVisible =" + isVisible);

        // Codes 2, 3 and 5 change no layout; 4 and 6 move the history link to fit the delete link.
        if (noticeFlag.equals("2") || noticeFlag.equals("3")) {//审批 奖励

        } else if (noticeFlag.equals("4")) {//客户
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textviewTitleList.getLayoutParams();
            if (isVisible == View.GONE) {
                // With no delete link the history link is aligned to the right edge; otherwise it
                // sits left of the separator.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textviewTitleList.setLayoutParams(params);

                viewSeperator.setVisibility(isVisible);
                textviewDel.setVisibility(View.GONE);

            } else {
                // Puts the link beside the separator, ahead of the delete link.
                params.addRule(RelativeLayout.LEFT_OF, R.id.view_title_seperator);
                textviewTitleList.setLayoutParams(params);

                viewSeperator.setVisibility(isVisible);
                textviewDel.setVisibility(View.VISIBLE);
            }


        } else if (noticeFlag.equals("5")) {//待办

        } else if (noticeFlag.equals("6")) {//评价
            // For code 6 the separator follows the delete link's visibility, and the history link
            // moves the same way as for code 4.
            viewSeperator.setVisibility(isVisible);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textviewTitleList.getLayoutParams();
            if (isVisible == View.GONE) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textviewTitleList.setLayoutParams(params);

            } else {
                params.addRule(RelativeLayout.LEFT_OF, R.id.view_title_seperator);
                textviewTitleList.setLayoutParams(params);
            }

        }
    }

    /**
     * Number of read notices in the current category, written by showDataAsyncTask and
     * LoadCallback, and used for the title count, the delete link and the choose-all check.
     */
    int readedTypeSize = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Each of these overrides reports the lifecycle event to the tracing hooks before calling
        // the base method.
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

}
