/*
 * Shows the logged-in user's sale leads in a pull-to-refresh list, with a count label and a sort
 * picker, and keeps a local store in step with the server. Every list fill goes through
 * showDataAsyncTask, which reads the store and then updates the adapter, the count and the state
 * views; a type number picks which side effects run. A first fill calls loadData, whose
 * LoadCallback parses the server page on a worker thread, replaces the store and sends the refresh
 * broadcast; the registered receiver then refills from the store. The items field is written by
 * both the async task and the worker thread, and the adapter reads it.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.SaleLeadDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.adapter.SaleLeadListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾问线索列表
 *
 */
public class SaleLeadListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Broadcast action that links the LoadCallback worker thread and onResume to
     * uiRefreshReceiver; an intent with the extra key_state = value_state_error marks a failed
     * sync.
     */
    public static String SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH = "sale_lead_list_fragment_action_ui_refresh";

    /**
     * Number of leads asked for in the single request made by loadData; only page 0 is ever
     * requested.
     */
    private int PAGE_SIZE = 2500;

    private SaleLeadListAdapter adapter;
    private XListView listView;
    /**
     * Current list contents, replaced as a whole by the async task or by the sync worker thread
     * and handed to the adapter; it can be null when no user is logged in and nothing has loaded
     * yet.
     */
    private List<SaleLead> items;
    /**
     * Static, so every instance shares it; initView replaces the view given to newInstance with
     * the one from this fragment's layout, and the static setTextViewCount(int) writes to
     * whichever view was set last.
     */
    private static TextView textViewCount;
    /**
     * Reused by onResume for each refresh broadcast; it is created in initData, so onResume relies
     * on initData having run first.
     */
    private Intent intentRefresh_;

    /**
     * Sort label handed to the adapter on every fill; it starts as "是否联系" and is replaced with the
     * label picked in the popup.
     */
    private String currentSort = "是否联系";
    private TextView textViewSort;

    /**
     * Stores the given label in the shared static field before the fragment has a view; initView
     * later overwrites it with the layout's own count view.
     */
    public static SaleLeadListFragment newInstance(TextView textViewCount) {
        SaleLeadListFragment sf = new SaleLeadListFragment();

        sf.setTextViewCount(textViewCount);
        return sf;
    }

    public List<SaleLead> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.salelead_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        XLog.d("initView SaleLeadListFragment");

        listView = (XListView) view.findViewById(R.id.list_view_salelead_task_list_fragment);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);

        textViewCount = (TextView) view.findViewById(R.id.text_view_salelead_task_list_fragment_count_);

        textViewSort = (TextView) view.findViewById(R.id.list_view_salelead_task_list_fragment_sort);
        textViewSort.setOnClickListener(this);
        textViewSort.setVisibility(View.VISIBLE);

        // Restores the sort label on a rebuilt view; any other value, such as "多次留资", keeps the
        // layout's default text.
        if ("创建时间".equals(currentSort)) {
            textViewSort.setText("创建时间");
        } else if ("是否联系".equals(currentSort)) {
            textViewSort.setText("是否联系");
        }

        rlTotalSort = (LinearLayout) view.findViewById(R.id.rl_total_sort);
        // The arrow drawables get explicit bounds because setCompoundDrawables draws nothing for a
        // drawable with empty bounds; the up arrow shows while the sort popup is open and the down
        // arrow after it closes.
        drawableUp = getResources().getDrawable(R.drawable.customer_fragment_sort_up);
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
        drawableDown = getResources().getDrawable(R.drawable.customer_fragment_sort_down);
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        XLog.d("initData SaleLeadListFragment");

        // Posted so the loading view is switched on after the current pass of the main loop, not
        // in the middle of setup.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        intentRefresh_ = new Intent();

        // Type 0 fills the list from the local store first; its onFinally then starts the server
        // sync through loadData(3).
        showDataAsyncTask(0).execute();

        IntentFilter uiRefreshIntent = new IntentFilter();

        uiRefreshIntent.addAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);
        // Registered here and unregistered in onDestroy; from now on every refresh broadcast
        // refills the list from the store.
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    /**
     * onReceive runs on the main thread, so the sync worker thread can hand results to the UI by
     * broadcast. Each broadcast refills from the store with type 3, so an empty result shows the
     * no-data view, and it ends any refresh animation.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {// 建立新的广播接受对象
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();

            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // initData did not run, so the failure is logged and teardown does not crash.
            getActivity().unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * type is carried through LoadCallback: 0 for first entry, 1 for pull refresh, 2 for load more
     * and 3 for background sync; on a network failure it decides how the local fallback fill
     * behaves.
     */
    private void loadData(final int type) {
        if (type == 0) {// 首次进入
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }

        // Asks for page 0 with PAGE_SIZE rows; the answer arrives in LoadCallback, never directly
        // here.
        SaleLeadRemoteService.getInstance().saleLead(0, PAGE_SIZE, 2, new LoadCallback(type));
    }

    public void syncData() {
        this.loadData(3);
    }

    /**
     * Refills from the store without contacting the server; type 5 matches none of the special
     * cases, so an empty store neither shows the no-data view nor starts a sync.
     */
    public void refreshLocal() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        showDataAsyncTask(5).execute();
    }

    @Override
    public void onRefresh() {
        this.loadData(1);
    }

    @Override
    public void onLoadMore() {
        this.loadData(2);
    }

    /**
     * Shared end step for the receiver and the failure callback: it clears the loading dialog and
     * stops both the header and the footer animations of the list.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public TextView getTextViewCount() {
        return textViewCount;
    }

    public void setTextViewCount(TextView textViewCount) {
        SaleLeadListFragment.textViewCount = textViewCount;
    }

    /**
     * Example: setTextViewCount(12) shows "共12个" in the shared label; it throws if no view was
     * ever set.
     */
    public static void setTextViewCount(int textViewCount) {
        SaleLeadListFragment.textViewCount.setText(Html.fromHtml("共" + textViewCount + "个"));
    }

    /**
     * type changes only the side effects: 3 shows the no-data and error views with a retry that
     * calls loadData(0), 0 starts the server sync in onFinally, and any other value just redraws.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        return new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // With no logged-in user, items keeps its previous value, which may be null.
                if (App.getLoginUser() != null) {
                    items = SaleLeadService.getInstance().loadAllByUserId(App.getLoginUser().getId());
                }
                return "";
            }

            @Override
            protected void onSuccess(String str) throws Exception {
                super.onSuccess(str);

                XLog.d("showDataAsyncTask  type =" + type);

                if (items != null && items.size() != 0) {
                    dismissResultView();
                } else {
                    textViewCount.setVisibility(View.GONE);
                    if (type == 3) {
                        //只用于后台刷新，加载页即可
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                }

                // The adapter is built once and is then fed the new list and sort, so a sort
                // change re-sorts the same adapter in place.
                if (adapter == null) {
                    adapter = new SaleLeadListAdapter(getActivity(), items, currentSort);
                    listView.setAdapter(adapter);
                } else {
                    XLog.d("showDataAsyncTask currentSort= " + currentSort);
                    adapter.refreshList(items, currentSort);
                    adapter.notifyDataSetChanged();
                }
                // Example: 37 loaded leads show "共37个"; an empty or null list hides the label
                // rather than showing zero.
                if (items != null && items.size() != 0) {
                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText(Html.fromHtml("共" + items.size() + "个"));
                } else {
                    textViewCount.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (type == 3) {
                    //只用于后台刷新，加载页即可
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();

                // Re-enables the sort label that onItemClick disabled, so a second sort pick waits
                // until this fill finishes.
                textViewSort.setEnabled(true);
                dismissLoadingView();

                // Only the first-entry fill starts a server sync; the type 3 fill that the sync's
                // broadcast triggers does not, so the chain ends there. If the store was empty,
                // the loading view stays up with a sync message until the broadcast arrives.
                if (type == 0) {//首次进入
                    loadData(3);
                    if(items == null || items.size() == 0){
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }
        };
    }

    /**
     * Receives the server answer for loadData; success is handled on a worker thread and reported
     * back only through the refresh broadcast, while failure falls back to the local store.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallback(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);

            /* 异步线程处理数据 */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Background priority keeps the JSON parsing and the database writes from
                    // competing with the main thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Gson gson = Constants.GSON_SDF;

                        // The response body is JSON for one page of lead DTOs, parsed with the
                        // shared Gson instance from Constants.
                        Page<SaleLeadDTO> page = gson.fromJson(response.getData(), new TypeToken<Page<SaleLeadDTO>>() {
                        }.getType());

                        List<SaleLead> itemsNew = new ArrayList<SaleLead>();

                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            SaleLead userTemp = null;
                            for (SaleLeadDTO adminDTO : page.getData()) {
                                userTemp = adminDTO.toSaleLead();
                                itemsNew.add(userTemp);
                            }

                            // The store is cleared and rewritten in one pass, so leads removed on
                            // the server also disappear locally; items then points to the same
                            // list that was saved.
                            SaleLeadService.getInstance().deleteAll();
                            SaleLeadService.getInstance().saveLists(itemsNew);

                            items = itemsNew;
                        } else {
                            // An empty or missing page still clears the store, and items is read
                            // again from the cleared store for the logged-in user.
                            SaleLeadService.getInstance().deleteAll();
                            if (App.getLoginUser() != null) {
                                items = SaleLeadService.getInstance().loadAllByUserId(App.getLoginUser().getId());
                            }
                        }

                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        // 发送广播
                        App.getApp().sendBroadcast(intentRefresh);

                    } catch (Exception e) {
                        // Any parse or store error is reported through the same broadcast with the
                        // error extra, so the receiver shows the network toast and refills from
                        // whatever the store holds.
                        XLog.d("57.\t获取顾问线索列表刷新同步失败" + e.toString());

                        Intent intentRefresh = new Intent();

                        intentRefresh.putExtra("key_state", "value_state_error");

                        intentRefresh.setAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);

                        // 发送广播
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
            // On failure the list is refilled from the store with the same type, so a first entry
            // (type 0) tries loadData(3) again from its onFinally.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SaleLeadListFragment"); // 统计页面
        // Sending the refresh action here makes the receiver refill from the store each time the
        // fragment comes back to the foreground.
        intentRefresh_.setAction(SALE_LEAD_LIST_FRAGMENT_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh_);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SaleLeadListFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_view_salelead_task_list_fragment_sort:
                /**
                 * 排序
                 */
                showGroupSelectVindow(rlTotalSort);
                break;
            default:
                break;
        }

    }

    /**
     * Type 0 both refills the list with currentSort and starts a new server sync.
     */
    public void reloadDataWithSort() {
        XLog.d("SaleLeadListFragment reloadDataWithSort");
        showDataAsyncTask(0).execute();
    }

    private PopupWindow popupWindowGroup;
    private View viewPopupWindowGroup;
    private ListView listViewPopupWindowGroup;
    private List<String> listPopupWindowGroups = new ArrayList<String>();
    private String group = "";

    private LinearLayout rlTotalSort;
    Drawable drawableUp;
    Drawable drawableDown;

    /**
     * The popup is anchored under view and sized to its width; the popup and its three labels are
     * built on the first call only, so later calls reuse them without adding duplicate labels.
     */
    @SuppressWarnings("deprecation")
    private void showGroupSelectVindow(View view) {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // 加载popupWindow的布局文件
        if (popupWindowGroup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewPopupWindowGroup = layoutInflater.inflate(R.layout.popup_window, null);

            listViewPopupWindowGroup = (ListView) viewPopupWindowGroup.findViewById(R.id.lv_pop);

            GroupAdapter groupAdapter = null;

            listPopupWindowGroups.add("是否联系");
            listPopupWindowGroups.add("创建时间");
            listPopupWindowGroups.add("多次留资");

            if (listPopupWindowGroups != null && listPopupWindowGroups.size() > 0) {
                groupAdapter = new GroupAdapter(listPopupWindowGroups);
            } else {
                listPopupWindowGroups = new ArrayList<String>();
                listPopupWindowGroups.add("是否联系");
                listPopupWindowGroups.add("创建时间");
                listPopupWindowGroups.add("多次留资");
            }

            listViewPopupWindowGroup.setAdapter(groupAdapter);

            int width = view.getWidth();
            popupWindowGroup = new PopupWindow(viewPopupWindowGroup, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        }

        popupWindowGroup.setFocusable(true);
        popupWindowGroup.setOutsideTouchable(true);
        // 必须写，不然无法触发
        popupWindowGroup.setBackgroundDrawable(new BitmapDrawable());

        // The popup is shown before the up arrow is swapped in; the dismiss listener puts the down
        // arrow back however the popup closes.
        popupWindowGroup.showAsDropDown(view, 0, 0);

        textViewSort.setCompoundDrawables(null, null, drawableUp, null);

        popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textViewSort.setCompoundDrawables(null, null, drawableDown, null);
            }
        });

        // Example: tapping row 2 sets group and currentSort to "多次留资", disables the sort label,
        // refills with type 1 and closes the popup; row 0 always maps to "是否联系".
        listViewPopupWindowGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (position == 0) {
                    group = "是否联系";
                } else
                    group = listPopupWindowGroups.get(position);
                UIUtil.showLoadingDialog(getActivity());


                if ("是否联系".equals(group)) {
                    currentSort = "是否联系";
                    textViewSort.setText("是否联系");
                } else {
                    currentSort = group;
                    textViewSort.setText(group);
                }

                XLog.d("testerdddddddddddddddd" + currentSort + "E");
                textViewSort.setEnabled(false);

                showDataAsyncTask(1).execute();

                popupWindowGroup.dismiss();
            }
        });

    }

    /**
     * 自定义的二级内容适配器
     */
    class GroupAdapter extends BaseAdapter {
        /**
         * Labels shown in the popup; this is the same list object as listPopupWindowGroups, which
         * getView also reads by position.
         */
        private List<String> mGroups;

        GroupAdapter(List<String> groups) {
            mGroups = groups;
        }

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses CustomerListFragment.ViewHolder for its two text views. Every row starts in blue;
         * the row whose label equals group also shows the chosen marker, and the other rows are
         * redrawn in plain text with the marker hidden. Example: with group "创建时间", row 1 is blue
         * and marked while rows 0 and 2 are plain; before any pick, while group is empty, row 0
         * stays blue.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CustomerListFragment.ViewHolder childViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.customer_list_group_select_item, null);
                childViewHolder = new CustomerListFragment.ViewHolder();
                convertView.setTag(childViewHolder);
                childViewHolder.tvContentItem = (TextView) convertView
                        .findViewById(R.id.text_view_dashboard_fragment_group_list_item);
                childViewHolder.tvChoosedStated = (TextView) convertView
                        .findViewById(R.id.text_view_dashboard_fragment_choosed_state_list_item);
            } else {
                childViewHolder = (CustomerListFragment.ViewHolder) convertView.getTag();
            }
            String text = "<font color=\"" + "#33b5e5" + "\">"
                    + mGroups.get(position) + "</font>";
            childViewHolder.tvContentItem.setText(Html.fromHtml(text));
            if (position == 0 && "".equals(group)) {
                text = "<font color=\"" + "#33b5e5" + "\">"
                        + mGroups.get(position) + "</font>";
                childViewHolder.tvContentItem.setText(Html.fromHtml(text));
            } else if (listPopupWindowGroups.get(position).equals(group)) {
                text = "<font color=\"" + "#33b5e5" + "\">"
                        + mGroups.get(position) + "</font>";
                childViewHolder.tvContentItem.setText(Html.fromHtml(text));
                childViewHolder.tvChoosedStated.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.tvContentItem.setText(mGroups.get(position));
                childViewHolder.tvChoosedStated.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


}
