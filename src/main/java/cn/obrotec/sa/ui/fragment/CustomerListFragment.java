/*
 * Shows one category of customers, chosen by currentFragmentType, by reading it from the local
 * CustomerService store and refreshing that store from CustomerRemoteService. loadData sends a
 * page-0 query whose LoadCallback parses the reply on a worker thread, merges it with
 * CustomerService.sync, and stores the server time for INIT and SYNC loads. It then broadcasts an
 * action suffixed with the type. The receiver registered in initData answers with
 * showDataAsyncTask(TYPE_SYNC), which re-reads the local list and binds it to a type-specific
 * adapter. The first local read (TYPE_INIT) chains a network sync from its onFinally, and the sort
 * popup, onResume and setCurrentSort change currentSort, group and the side bars before
 * re-reading. items, adapter, listPosition, group and currentSort are shared across the UI thread,
 * the background tasks and the callbacks.
 */
package cn.obrotec.sa.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.BookingCarListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerDealListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerLoseListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerRetainListAdapter;
import cn.obrotec.sa.ui.adapter.CustomerWillingListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
import cn.obrotec.sa.ui.view.SideBarAttention;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance serves a single category; every choice of query, local list, adapter, preference
 * key and broadcast action branches on currentFragmentType, with unknown values falling back to
 * the willing list.
 */
@NBSInstrumented
@SuppressLint("HandlerLeak")
@SuppressWarnings("rawtypes")
public class CustomerListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * The list last read from the local store or returned by CustomerService.sync; it is assigned
     * on background threads in call() and LoadCallback, and read on the UI thread for the adapter,
     * the count and the scroll restore.
     */
    private List<Customer> items;
    /**
     * Created on the first non-empty local read by setListData, then reused through refreshList so
     * a sort change only re-sorts the existing adapter.
     */
    private CustomerListAdapter<?> adapter;
    private XListView listView;
    private TextView textViewCount, textViewSort;
    private SideBar sideBar;
    private SideBarAttention sideBarAttention;
    /**
     * Every remote query asks for offset 0 with this many rows; pull-to-load is disabled in
     * initView, so one page is all the list requests.
     */
    private int PAGE_SIZE = 2000;//查询条数
    private PopupWindow popupWindowGroup;//排序弹出框
    private ListView listViewPopupWindowGroup;//分组选择列表
    /**
     * Popup entries, filled once when the popup is first built; GroupAdapter and the item click
     * handler both index this same list by position.
     */
    private List<String> listPopupWindowGroups = new ArrayList<String>();//分组集合
    private View viewPopupWindowGroup;//分组弹出的view
    private LinearLayout linearLayout;
    /**
     * Arrow icons for the sort label: up while the popup is open, down after it is dismissed.
     */
    Drawable drawableDown, drawableUp;

    /**
     * Label of the active sort, handed to every adapter and refreshList call; group holds the
     * popup entry to highlight, and the two can differ (picking "按字母" in type 1 stores "默认" here).
     */
    private String currentSort;
    //在构造数据时确定
    private int currentFragmentType;
    /**
     * 按照  fragment的类型来刷新界面
     */
    public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH = "customer_list_fragment_action_ui_refresh";
    /**
     * Server total for the willing list, taken from page.getTotalCount in LoadCallback and shown
     * in the count when it exceeds the local row count.
     */
    private long willingCustomerNum;

    // 列表项发来 what == 6 的消息时重新刷新
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 6) {
                XLog.e("6666666666666666666666666666666");
                onRefresh();
            }
        }
    };

    /**
     * Sets type and sort before the fragment is attached, so initView can pick the label and side
     * bar from them.
     */
    public static CustomerListFragment newInstance(int fragmentType, TextView textViewCount, String sort) {
        CustomerListFragment f = new CustomerListFragment();
        f.currentFragmentType = fragmentType;
        f.currentSort = sort;
        return f;
    }

    public List<Customer> getItems() {
        return items;
    }

    /**
     * Empty until a sort is chosen; GroupAdapter fills in a per-type default the first time it
     * draws a row.
     */
    private String group = "";

    /**
     * Starts the remote fetch before super runs and restores the saved scroll row, which
     * showDataAsyncTask's onFinally applies once data is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        loadData(TYPE_INIT);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("listPosition", 0);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty input is ignored; otherwise both currentSort and group are set so the popup highlights
     * the same entry, the list returns to the top and the local data is re-read and re-sorted.
     * textViewSort must already exist, so this only works after initView.
     */
    public void setCurrentSort(String currentSort) {
        if (StringUtil.isNotEmpty(currentSort)) {
            XLog.d("有看板跳到意向客户 ，排序是=" + currentSort);
            this.currentSort = currentSort;
            this.group  = currentSort;
            textViewSort.setText(currentSort);
            listPosition = 0;
            showDataAsyncTask(TYPE_REFRESH).execute();
        }
    }

    public String getCurrentSort() {
        return currentSort;
    }

    @Override
    protected int getContentView() {
        return R.layout.customer_list_fragment;
    }

    /**
     * Binds the list and labels, prepares the arrow drawables and wires both side bars to jump to
     * the first row of a touched letter, then picks label and side-bar visibility from
     * currentSort.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (XListView) view.findViewById(R.id.list_view_customer_list_fragment);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);

        textViewCount = (TextView) view.findViewById(R.id.text_view_customer_list_fragment_count);
        drawableUp = getResources().getDrawable(R.drawable.customer_fragment_sort_up);
        // setCompoundDrawables draws with the drawable's current bounds, so without these bounds
        // the arrows would have zero size.
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
        drawableDown = getResources().getDrawable(R.drawable.customer_fragment_sort_down);
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());

        textViewSort = (TextView) view.findViewById(R.id.text_view_customer_list_fragment_sort);
        sideBar = (SideBar) view.findViewById(R.id.side_bar_customer_list_fragment);
        sideBar.setTextView((TextView) view.findViewById(R.id.text_view_customer_list_fragment_letter));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // getPositionForSection returns -1 when no row starts with that letter, and
                    // the list then stays where it is.
                    int position = adapter.getPositionForSection(s);
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
        sideBarAttention = (SideBarAttention) view.findViewById(R.id.side_bar_willcustomer_list_fragment);
        sideBarAttention.setTextView((TextView) view.findViewById(R.id.text_view_customer_list_fragment_letter));
        sideBarAttention.setOnTouchingLetterChangedListener_will(new SideBarAttention.OnTouchingLetterChangedListener_will() {

            @Override
            public void onTouchingLetterChanged_will(String s) {
                if (adapter != null) {
                    int position = adapter.getPositionForSection(s);
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
        textViewSort.setOnClickListener(this);
        textViewSort.setVisibility(View.VISIBLE);
        // Only the letter sort shows SideBar and only "默认" shows SideBarAttention; every other
        // label, including a null currentSort, hides both.
        if ("建卡时间".equals(currentSort)) {
            textViewSort.setText("建卡时间");
            sideBar.setVisibility(View.GONE);
            sideBarAttention.setVisibility(View.GONE);
        } else if ("按字母".equals(currentSort)) {
            textViewSort.setText("按字母");
            sideBar.setVisibility(View.VISIBLE);
            sideBarAttention.setVisibility(View.GONE);
        } else if ("默认".equals(currentSort)) {
            textViewSort.setText("默认");
            sideBar.setVisibility(View.GONE);
            sideBarAttention.setVisibility(View.VISIBLE);
        }  else if ("战败日期".equals(currentSort)) {
            textViewSort.setText("战败日期");
            sideBar.setVisibility(View.GONE);
            sideBarAttention.setVisibility(View.GONE);
        }else if ("订车日期".equals(currentSort)) {
            textViewSort.setText("订车日期");
            sideBar.setVisibility(View.GONE);
            sideBarAttention.setVisibility(View.GONE);
        }else if ("购车日期".equals(currentSort)) {
            textViewSort.setText("购车日期");
            sideBar.setVisibility(View.GONE);
            sideBarAttention.setVisibility(View.GONE);
        }else {
            textViewSort.setText("最近联系");
            sideBar.setVisibility(View.GONE);
            sideBarAttention.setVisibility(View.GONE);
        }
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        //只有意向--0(1)  订车--3(4)  战败--2(3) 保有--4(5)才显示排序
        if (currentFragmentType == 1 || currentFragmentType == 4 || currentFragmentType == 2 || currentFragmentType == 5 ||currentFragmentType == 3) {

        } else {
            textViewSort.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            lp.setMargins(0, 80, 0, 0);
            listView.setLayoutParams(lp);
        }
    }

    /**
     * The attention side bar belongs to the willing list (type 1) only; every other type hides it.
     */
    protected void setWillCustomerListDefaultSort() {
        if (currentFragmentType == 1) {
            sideBarAttention.setVisibility(View.VISIBLE);
        } else {
            sideBarAttention.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view, starts the local read and registers the receiver for this type's
     * refresh action, which onDestroy removes.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Posted so the view changes run after the current message, once the content view is in
        // place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        // TYPE_INIT makes onFinally follow the local read with loadData(TYPE_SYNC), so cached rows
        // appear before the network answer.
        showDataAsyncTask(TYPE_INIT).execute();
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH + currentFragmentType);
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when initData did not run; the exception is only logged.
        try {
            getActivity().unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 接收到其他fragment中的 网络请求回到，则本fragment执行单独的界面刷新即可
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            //保错提示
            String stateRefreshError = intent.getStringExtra("key_state");
            // The error extra is set only by LoadCallback's catch block; the local list is re-read
            // either way, so cached rows stay visible after a failed sync.
            if ("value_state_error".equals(stateRefreshError)) {
                UIUtil.toastLong("请检查网络连接");
            }
            // TYPE_SYNC lets showDataAsyncTask show the no-data view on an empty result and the
            // error view on an exception.
            showDataAsyncTask(TYPE_SYNC).execute();
            onRefreshComplete();
        }
    };

    @Override
    public void onRefresh() {
        CustomerRemoteService.getInstance().sync();//在客户界面下拉时给服务器发送
        if (currentFragmentType == 1) {
            PreferencesUtil.putLong("sp_customer_list_query_time_willing_key", 0L);
        }
        if (currentFragmentType == 4) {
            PreferencesUtil.putLong("sp_customer_list_query_time_booking_key", 0L);
        }
        if (currentFragmentType == 3) {
            PreferencesUtil.putLong("sp_customer_list_query_time_lose_key", 0L);
        }
        loadData(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        loadData(TYPE_LOAD_MORE);
    }

    /**
     * INIT is the first display, REFRESH a pull or sort change, LOAD_MORE a list-end request and
     * SYNC a background sync. INIT and SYNC save the server time in LoadCallback, SYNC alone shows
     * no-data and error views, and INIT alone chains a SYNC load from onFinally.
     */
    static final int TYPE_INIT = 0;
    static final int TYPE_REFRESH = 1;
    static final int TYPE_LOAD_MORE = 2;
    static final int TYPE_SYNC = 3;

    /**
     * Clears every progress indicator at once: the dialog and both header and footer spinners of
     * the list.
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
        this.textViewCount = textViewCount;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the sort label opens the popup, anchored to linearLayout so the popup takes that
        // view's width.
        switch (v.getId()) {
            case R.id.text_view_customer_list_fragment_sort:
                showGroupSelectVindow(linearLayout);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 弹出选择分组的dialog
     */
    private void showGroupSelectVindow(View view) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (popupWindowGroup == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewPopupWindowGroup = mLayoutInflater.inflate(R.layout.popup_window, null);
            listViewPopupWindowGroup = (ListView) viewPopupWindowGroup.findViewById(R.id.lv_pop);

            // A local adapter for the popup rows, separate from the customer list adapter field.
            GroupAdapter adapter = null;
            if (currentFragmentType == 4) {
                listPopupWindowGroups.add("按字母");
                listPopupWindowGroups.add("订车日期");
                listPopupWindowGroups.add("预计交车");
                listPopupWindowGroups.add("预订车型");
                listPopupWindowGroups.add("多次留资");
            } else if(currentFragmentType==1){
                listPopupWindowGroups.add("默认");
                listPopupWindowGroups.add("最近联系");
                listPopupWindowGroups.add("建卡时间");
                listPopupWindowGroups.add("意向车系");
                listPopupWindowGroups.add("成交指数");
                listPopupWindowGroups.add("多次留资");
            }else if(currentFragmentType==3) {
                listPopupWindowGroups = new ArrayList<String>();
                listPopupWindowGroups.add("按字母");
                listPopupWindowGroups.add("战败日期");
                listPopupWindowGroups.add("最近联系");
                listPopupWindowGroups.add("多次留资");
            }else{
                listPopupWindowGroups = new ArrayList<String>();
                listPopupWindowGroups.add("按字母");
                listPopupWindowGroups.add("购车日期");
                listPopupWindowGroups.add("最近联系");
                listPopupWindowGroups.add("多次留资");
            }
            // The adapter wraps the same list object the click handler reads by position, so a
            // tapped row always maps to the label it shows.
            if (listPopupWindowGroups != null && listPopupWindowGroups.size() > 0) {
                adapter = new GroupAdapter(listPopupWindowGroups);
            } else {
                if (currentFragmentType == 4) {
                    listPopupWindowGroups.add("按字母");
                    listPopupWindowGroups.add("订车日期");
                    listPopupWindowGroups.add("预计交车");
                    listPopupWindowGroups.add("预订车型");
                    listPopupWindowGroups.add("多次留资");
                } else if (currentFragmentType == 1) {
                    listPopupWindowGroups = new ArrayList<String>();
                    listPopupWindowGroups.add("默认");
                    listPopupWindowGroups.add("最近联系");
                    listPopupWindowGroups.add("建卡时间");
                    listPopupWindowGroups.add("意向车系");
                    listPopupWindowGroups.add("成交指数");
                    listPopupWindowGroups.add("多次留资");
                }else if(currentFragmentType==3) {
                    listPopupWindowGroups = new ArrayList<String>();
                    listPopupWindowGroups.add("按字母");
                    listPopupWindowGroups.add("战败日期");
                    listPopupWindowGroups.add("最近联系");
                    listPopupWindowGroups.add("多次留资");
                } else {
                    listPopupWindowGroups = new ArrayList<String>();
                    listPopupWindowGroups.add("按字母");
                    listPopupWindowGroups.add("购车日期");
                    listPopupWindowGroups.add("最近联系");
                    listPopupWindowGroups.add("多次留资");
                 }
            }
            listViewPopupWindowGroup.setAdapter(adapter);
            // The width comes from the anchor's current width, so the anchor must already be laid
            // out when the popup is first built.
            popupWindowGroup = new PopupWindow(viewPopupWindowGroup, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindowGroup.setFocusable(true);
        popupWindowGroup.setOutsideTouchable(true);
        // Without a background drawable the popup does not react to outside touches, so it would
        // not close on a tap elsewhere.
        popupWindowGroup.setBackgroundDrawable(new BitmapDrawable());
        popupWindowGroup.showAsDropDown(view, 0, 0);
        textViewSort.setCompoundDrawables(null, null, drawableUp, null);
        popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textViewSort.setCompoundDrawables(null, null, drawableDown, null);
            }
        });
        // Maps the chosen entry to a sort: "按字母" or "默认" becomes "默认" with the attention side bar
        // in type 1, and "按字母" with SideBar in other types; any other entry hides both bars and
        // becomes the sort as is.
        listViewPopupWindowGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                group = listPopupWindowGroups.get(position);
                UIUtil.showLoadingDialog(getActivity());
                if ("按字母".equals(group) || "默认".equals(group)) {
                    if (currentFragmentType == 1) {
                        sideBar.setVisibility(View.GONE);
                        sideBarAttention.setVisibility(View.VISIBLE);
                        currentSort = "默认";
                        textViewSort.setText("默认");
                    } else {
                        sideBar.setVisibility(View.VISIBLE);
                        sideBarAttention.setVisibility(View.GONE);
                        currentSort = "按字母";
                        textViewSort.setText("按字母");
                    }
                } else {
                    sideBarAttention.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    currentSort = group;
                    textViewSort.setText(group);
                }
                XLog.d("zhangxidddddddddddddddd" + currentSort + "E");
                // Blocks a second pick while the reload runs; onFinally of the task started below
                // turns the label back on.
                textViewSort.setEnabled(false);
                if(currentFragmentType==2){
                    // The argument 0 equals TYPE_INIT, so for deal and retain lists a successful
                    // reply also stores a fresh query time before the broadcast re-reads the list.
                    CustomerRemoteService.getInstance().queryDeal(0, PAGE_SIZE, null,0,new LoadCallback(0));
                }
                if(currentFragmentType==5){
                    CustomerRemoteService.getInstance().queryRetain(0, PAGE_SIZE, null,0,new LoadCallback(0));
                }
                // 重新设置listView的位置
                listPosition = 0;
                // TYPE_REFRESH re-sorts the local rows without showing the no-data view when they
                // are empty.
                showDataAsyncTask(TYPE_REFRESH).execute();
                // 关闭下拉
                popupWindowGroup.dismiss();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    //根据不同的类型查询不同的数据并加载到列表中
    private void loadData(int type) {
        if (type == TYPE_INIT) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        switch (currentFragmentType) {
            case 1:
                XLog.d("~~~~~~~~1~~~loadData FRAGMENT_TYPE_WILLING");
                XLog.d("在意向客户中刷新战败");
                // LoadCallback2 writes the lose page into the local store as category 3 and sends
                // no broadcast; the willing query below is the one that updates this screen.
                CustomerRemoteService.getInstance().queryLose(0, PAGE_SIZE, null, 0,
                        new LoadCallback2(type));//刷新本地   战败客户中 仍是意向的客户
                // Runs only for the willing list and only when the network check passes.
                deleteLocalCreatedByOtherAssitant();//本地库中的已被其他 服务顾问录入   这部分数据的删除 并反馈 到手机界面
                CustomerRemoteService.getInstance().queryWilling(0, PAGE_SIZE, null, 0,
                        new LoadCallback(type));
                break;
            case 2:
                XLog.d(" %%%%%%%%**3********** loadData 成交客户 远程加载数据loadData FRAGMENT_TYPE_DEAL type=" + type + ",马上调用LoadCallback");
                CustomerRemoteService.getInstance().queryDeal(0, PAGE_SIZE, null, 0,
                        new LoadCallback(type));
                break;
            case 3:
                XLog.d("~~~~~~~5~~loadData FRAGMENT_TYPE_LOSE");
                CustomerRemoteService.getInstance().queryLose(0, PAGE_SIZE, null, 0,
                        new LoadCallback(type));
                break;
            case 4:
                XLog.d("~~~~~~~~2~~~loadData FRAGMENT_TYPE_BOOKING");
                XLog.d("在订车客户中刷新战败");
                // The booking list gets the same extra lose sync as the willing list before its
                // own query.
                CustomerRemoteService.getInstance().queryLose(0, PAGE_SIZE, null, 0,
                        new LoadCallback2(type));
                CustomerRemoteService.getInstance().queryBooking(0, PAGE_SIZE, null, 0,
                        new LoadCallback(type));
                break;
            case 5:
                XLog.d("~~~~~~~~4~~~loadData FRAGMENT_TYPE_RETAIN");
                CustomerRemoteService.getInstance().queryRetain(0, PAGE_SIZE, null, 0,
                        new LoadCallback(type));
                break;
            // Any type outside 1 to 5 loads the willing list, matching the defaults in
            // showDataAsyncTask and setListData.
            default:
                XLog.d("~~~~~~6~~~loadData default");
                CustomerRemoteService.getInstance()
                        .queryWilling(0, PAGE_SIZE, null, 0, new LoadCallback(type));
                break;
        }
    }

    //根据 当前类型 渐渐一推进哪个时间戳
    public void syncTime(long time) {
        switch (currentFragmentType) {
            case 1:
                PreferencesUtil.putLong("sp_customer_list_query_time_willing_key", time);
                break;
            case 2:
                PreferencesUtil.putLong("sp_customer_list_query_time_deal_key", time);
                break;
            case 3:
                PreferencesUtil.putLong("sp_customer_list_query_time_lose_key", time);
                break;
            case 4:
                PreferencesUtil.putLong("sp_customer_list_query_time_booking_key", time);
                break;
            case 5:
                PreferencesUtil.putLong("sp_customer_list_query_time_retain_key", time);
                break;
            default:
                break;
        }
    }

    //获取 旧集合中多余的 新集合中没有的数据
    public List<Customer> removeDuplicate(List<Customer> oldList, List<Customer> newList) {
        List<Customer> deleteList = new ArrayList<>();
        for (Customer oldCustomer : oldList) {
            //被覆盖的数据
            boolean flag = false;
            for (Customer newCustomer : newList) {
                if (oldCustomer.getRemoteId().equals(newCustomer.getRemoteId())) {
                    flag = true;
                    break;
                }
            }
            //旧集合中多余的数据
            if (!flag) {
                deleteList.add(oldCustomer);
            }
        }
        return deleteList;
    }

    /**
     * Only builds the task; callers must call execute(). call() fills items from the local store
     * off the UI thread, and the callbacks then update the list, count and views on it.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        XLog.e("~~~~~~~~~~~~~~~~~~~showDataAsyncTask 又更新页面了= type" + type + ",currentFragmentType=" + currentFragmentType + ",currentSort=" + currentSort);
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                switch (currentFragmentType) {
                    case 1:
                        // Each case reads the rows "own" to this list from CustomerService, and
                        // the chosen list replaces items outright.
                        items = CustomerService.getInstance().listWillingOwn();
                        XLog.d("~~意向客户 item.size=" + items.size() + " time=" + new Date().getTime());
                        XLog.e("**********showDataAsyncTask call() FRAGMENT_TYPE_WILLING  items.size=" + items.size());
                        break;
                    case 2:
                        items = CustomerService.getInstance().listDealOwn();
                        XLog.e("**********showDataAsyncTask call() zhangxizhangxizhangxaaaai  items.size=" + items.size());
                        break;
                    case 3:
                        items = CustomerService.getInstance().listLoseOwn();
                        XLog.e("**********showDataAsyncTask call() FRAGMENT_TYPE_LOSE  items.size=" + items.size());
                        break;
                    case 4:
                        items = CustomerService.getInstance().listBookingOwn();
                        XLog.e("**********showDataAsyncTask call() FRAGMENT_TYPE_BOOKING  items.size=" + items.size());
                        break;
                    case 5:
                        items = CustomerService.getInstance().listRetainOwn();
                        XLog.e("**********showDataAsyncTask call() FRAGMENT_TYPE_RETAIN  items.size=" + items.size());
                        break;
                    default:
                        items = CustomerService.getInstance().listWillingOwn();
                        XLog.e("**********showDataAsyncTask call() default type=" + type + "items.size=" + items.size());
                        break;
                }
                // The returned string carries nothing; the result is left in the items field.
                return "";
            }

            @Override
            protected void onSuccess(String text) throws Exception {
                super.onSuccess(text);
                XLog.e("**********showDataAsyncTask onSuccess()");
                // A null or empty read is replaced with an empty list so the adapter and the
                // scroll restore in onFinally have a list to work with.
                if (items == null || items.size() == 0) {
                    XLog.e("**********showDataAsyncTask onSuccess() items为空,currentFragmentType=" + currentFragmentType);
                    items = new ArrayList<Customer>(); // 如果items为空则使用个空list不显示任何数据
                    setListData();
                    textViewCount.setVisibility(View.GONE);
                    // 显示无数据界面 错误界面--目前无数据界面
                    if (type == TYPE_SYNC) {
                        showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                loadData(TYPE_INIT);
                                NBSEventTraceEngine.onClickEventExit();
                            }

                        });
                    }
                } else {
                    XLog.e("**********showDataAsyncTask onSuccess() items不为空:=" + items.size() + ",currentFragmentType=" + currentFragmentType);
                    // The first non-empty read creates the adapter; later reads reuse it with the
                    // current sort so a changed sort takes effect.
                    if (adapter == null) {
                        setListData();
                    } else {
                        XLog.d("@@@@@@@@@@@ refreshList 页面刷新*** currentSort=" + currentSort);
                        adapter.refreshList(items, currentSort);
                        adapter.notifyDataSetChanged();// 更新listView显示状态
                    }
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissResultView();
                            showLoadingView();
                            UIUtil.dismissLoadingDialog();
                        }
                    });

                    if (items.size() != 0) {
                        textViewCount.setVisibility(View.VISIBLE);
                        // Customers whose attention flag is null count as not followed.
                        int attention = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getAttention() != null && items.get(i).getAttention() == true) {
                                attention++;
                            }
                        }
                        // For the willing list the larger of the server total and the local row
                        // count is shown: a total of 120 with 95 rows shows 120, a total of 80
                        // with 95 rows shows 95, and 3 followed rows append ",关注3个".
                        if (currentFragmentType == 1) {//是意向客户
                            long customerCount = willingCustomerNum;
                            if (willingCustomerNum <= items.size()) {
                                customerCount = items.size();
                            }
                            textViewCount.setText(Html.fromHtml("共" + customerCount + "个" + (attention > 0 ? ",关注" + attention + "个" : "")));
                        } else {
                            textViewCount.setText(Html.fromHtml("共" + items.size() + "个"));
                        }
                    } else {
                        textViewCount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                e.printStackTrace();
                XLog.e(Log.getStackTraceString(e));
                XLog.wr("CustomerListFragment showDataAsyncTask  currentFragmentType=" + currentFragmentType);
                XLog.wr("CustomerListFragment showDataAsyncTask =" + Log.getStackTraceString(e));

                // 显示错误界面--目前无数据界面
                if (type == TYPE_SYNC) {
                    showErrorView(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            loadData(TYPE_INIT);
                            NBSEventTraceEngine.onClickEventExit();
                        }

                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                textViewSort.setEnabled(true);
                dismissLoadingView();
                if (type == TYPE_INIT) {
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }

                    XLog.e("\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026  showDataAsyncTask  onFinally \u8981\u8fdb\u5165loadData(TYPE_SYNC)\u55bd");
                    loadData(TYPE_SYNC);
                }
                if (adapter != null && listView != null) {     // 恢复listView的原始位置
                    XLog.d("showDataAsyncTask onFinally listPosition=" + listPosition);
                    // The saved row is applied only when it still exists, e.g. a saved row 40 is
                    // skipped when only 30 customers are loaded.
                    if (listPosition < items.size()) {
                        listView.setSelection(listPosition);
                    }
                }
            }
        };
        return showDataAsyncTask;
    }

    /**
     * Changed only by the willing list's scroll listener when scrolling stops, reset to 0 on a
     * sort change, and kept across recreation through the saved-state bundle.
     */
    private int listPosition = 0;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onActivityCreated.
        outState.putInt("listPosition", listPosition);

    }

    /**
     * Creates the adapter for this type from the current items and sort and attaches it; the
     * willing list also gets the follow callback and the scroll tracker, while the default case
     * builds a willing adapter without a follow callback.
     */
    public void setListData() {
        switch (currentFragmentType) {
            case 1:
                adapter = new CustomerWillingListAdapter(getActivity(), items, currentSort, this.mHandler, new CustomerWillingListAdapter.AttentionListener() {
                    @Override
                    public void attention(final Customer customer) {
                        // The reply must be a JSON object with an integer "status"; 0 means
                        // success. Messages follow the state before the toggle: null or false
                        // means a follow, true an unfollow.
                        CustomerRemoteService.getInstance().attention(customer, new AsyncCallBack<Response<String>>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                super.onSuccess(response);
                                UIUtil.dismissLoadingDialog();
                                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.getData());
                                int status = jsonObject.get("status").getAsInt();
                                if (status == 0) {
                                    if (customer.getAttention() == null) {
                                        UIUtil.toastCenter("关注成功");
                                    } else if (customer.getAttention()) {
                                        UIUtil.toastCenter("取消关注成功");
                                    } else {
                                        UIUtil.toastCenter("关注成功");
                                    }

                                    // A null flag becomes true and a set flag is inverted, e.g.
                                    // true becomes false; the change is saved locally before the
                                    // list is redrawn.
                                    if (customer.getAttention() == null) {
                                        customer.setAttention(true);
                                    } else {
                                        customer.setAttention(!customer.getAttention());
                                    }

                                    CustomerService.getInstance().save(customer);

                                    if (items != null && items.size() > 0) {
                                        // Redraws with the existing sort, because this overload
                                        // takes no sort label.
                                        adapter.refreshList(items);
                                    }
                                } else {
                                    UIUtil.toastCenter(customer.getAttention() != null && customer.getAttention() ? "取消关注失败" : "关注失败");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                            }
                        });
                    }
                });
                // Tracks the first visible row only after scrolling settles, which is what
                // showDataAsyncTask restores.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            listPosition = listView.getFirstVisiblePosition();

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
                break;
            case 2:
                adapter = new CustomerDealListAdapter(getActivity(), items, currentSort);
                break;
            case 3:
                adapter = new CustomerLoseListAdapter(getActivity(), items, currentSort);
                break;
            case 4:
                adapter = new BookingCarListAdapter(getActivity(), items, currentSort);
                break;
            case 5:
                adapter = new CustomerRetainListAdapter(getActivity(), items, currentSort);
                break;
            default:
                adapter = new CustomerWillingListAdapter(getActivity(), items, currentSort, this.mHandler, null);
                break;
        }
        listView.setAdapter(adapter);
    }

    /**
     * Sends the locally unsynced customers to the server, which answers with a "newPhones" array
     * of id, phone and name. For each entry the local history, retouch tasks and customer with
     * that id are removed, and a message names the owner of each phone.
     */
    public void deleteLocalCreatedByOtherAssitant() {
        if (NetUtil.goodNet()) {
            List<Customer> unSyncWillingCustomerList = CustomerService.getInstance().listUnSync();
            if (unSyncWillingCustomerList != null && unSyncWillingCustomerList.size() > 0) {
                for (Customer c : unSyncWillingCustomerList) {
                    XLog.d("deleteLocalCreatedByOtherAssitant 客户 信息 c.name=" + c.getName() + "," + c.getConsultantId());
                }
            } else {
                XLog.d("deleteLocalCreatedByOtherAssitant unSyncWillingCustomerList==null 或者 长度为 0");
            }
            if (unSyncWillingCustomerList != null && unSyncWillingCustomerList.size() > 0) {
                CustomerRemoteService.getInstance().getHasCreatedByOtherPhoneArray(unSyncWillingCustomerList, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> t) {
                        super.onSuccess(t);
                        if (t.getData() != null) {
                            JsonObject jsonObject = (JsonObject) new JsonParser().parse(t.getData());
                            if (jsonObject != null) {
                                JsonArray jsonObjectArr = jsonObject.getAsJsonArray("newPhones");
                                if (jsonObjectArr != null && jsonObjectArr.size() > 0) {
                                    StringBuilder sb = new StringBuilder("");
                                    int i = 0;
                                    try {
                                        for (; i < jsonObjectArr.size(); i++) {
                                            // A missing field throws inside the loop and ends it;
                                            // e.g. if the second of two entries has no "name", the
                                            // first is already deleted, the loop stops at i = 1
                                            // and no alert is shown.
                                            Long idTmp = jsonObjectArr.get(i).getAsJsonObject().get("id").getAsLong();
                                            String phoneTmp = jsonObjectArr.get(i).getAsJsonObject().get("phone").getAsString();
                                            String ownerName = jsonObjectArr.get(i).getAsJsonObject().get("name").getAsString();

                                            // Related history and retouch tasks go before the
                                            // customer record itself.
                                            HistoryService.getInstance().deleteByCustomerId(idTmp);
                                            RetouchTaskService.getInstance().deleteByCustomerId(idTmp);
                                            {
                                                CustomerService.getInstance().delete(idTmp);
                                            }
                                            if (StringUtil.isNotEmpty(phoneTmp)) {
                                                sb.append("客户" + phoneTmp + "是");
                                            }
                                            // A null or empty owner name is shown with the generic
                                            // wording.
                                            if (ownerName == null) {
                                                sb.append("他人的客户,");
                                            } else if (ownerName.equals("")) {
                                                sb.append("他人的客户,");
                                            } else {
                                                sb.append(ownerName + "的客户,");
                                            }

                                        }
                                    } catch (Exception e) {
                                        XLog.d("解析远端数据有误 或者是删除本地库有误");
                                    } finally {
                                        if (sb.toString() != null) {
                                            sb.append("无法建卡上传。断网时填写的所有信息都将删除");
                                            // 全部解析成功才提示
                                            if (i == jsonObjectArr.size()) {
                                                UIUtil.alert(getActivity(), sb.toString());
                                            }
                                        }
                                    }
                                }
                            }


                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.d("~~~~~~~~~~CustomerListFragment~~deleteLocalCreatedByOtherAssitant~~failure errorNo=" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));

                    }
                });
            }
        }
    }

    /**
     * A sync load, so a successful reply also saves the server time for this type.
     */
    public void syncData() {
        loadData(TYPE_SYNC);
    }

    /**
     * false runs a REFRESH load, which updates the data but leaves the saved query time unchanged.
     */
    public void syncData(boolean isSynTime) {
        if (isSynTime) {
            loadData(TYPE_SYNC);
        } else {
            loadData(TYPE_REFRESH);
        }
    }

    /**
     * 根据筛选条件更新数据
     */
    public void reloadDataWithSort(String sort) {
        currentSort = sort;
        textViewSort.setText(currentSort);
    }

    @Override
    public void onResume() {
        super.onResume();
        XLog.e("~~~~~~~~~~ onResume currentFragmentType:=" + currentFragmentType + "，CustomerFragment.selectType=" + CustomerFragment.selectType);

        if ((currentFragmentType == 2) || (currentFragmentType == 5) || (currentFragmentType == 3)) {
            CustomerRemoteService.getInstance().sync();
        }
        if (currentFragmentType == 1 && CustomerFragment.selectType == 2) {
            // An empty sort falls back to "默认" for the willing list, while an existing sort is
            // kept.
            if (StringUtil.isEmpty(getCurrentSort())) {
                group = "默认";
                currentSort = "默认";
            }
            textViewSort.setText(currentSort);
            showDataAsyncTask(TYPE_SYNC).execute();
            //警用一次后 变更为默认
            CustomerFragment.selectType = -1;
            XLog.e("################ onResume case 1 意向");
        } else if (currentFragmentType == 4 && CustomerFragment.selectType == 1) {
            group = "订车日期";
            currentSort = "订车日期";
            textViewSort.setText(currentSort);
            showDataAsyncTask(TYPE_SYNC).execute();
            //订车用一次后 变更为默认
            CustomerFragment.selectType = -1;
            XLog.e("################ onResume case 4 订车");
        } else if ((currentFragmentType == 5 && CustomerFragment.selectType == 15) || (currentFragmentType == 2 && CustomerFragment.selectType == 3)) {
            group = "购车日期";
            currentSort = "购车日期";
            textViewSort.setText(currentSort);
            showDataAsyncTask(TYPE_SYNC).execute();
            //保有用一次后 变更为默认
            CustomerFragment.selectType = -1;
            XLog.e("################ onResume case 5 保有");
        } else {
            XLog.d("################ onResume case other~~~");
            // With no pending request, the willing list only re-reads the local store, while every
            // other list runs a full network sync.
            if (currentFragmentType == 1) {
                showDataAsyncTask(TYPE_SYNC).execute();
            } else {
                loadData(TYPE_SYNC);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rows of the sort popup; the row whose label equals group is drawn in blue with its check
     * marker shown.
     */
    class GroupAdapter extends BaseAdapter {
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
         * Reuses convertView with a ViewHolder kept in its tag, so the row views are found once
         * per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.customer_list_group_select_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.tvContentItem = (TextView) convertView
                        .findViewById(R.id.text_view_dashboard_fragment_group_list_item);
                holder.tvChoosedStated = (TextView) convertView
                        .findViewById(R.id.text_view_dashboard_fragment_choosed_state_list_item);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String s = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";

            // Fills in a per-type default for an empty group, and this changes the group field
            // itself. Type 5 and any type not listed keep "", and for those row 0 is highlighted.
            if (currentFragmentType == 1 && "".equals(group))
                group = "默认";
            else if (currentFragmentType == 4 && "".equals(group))
                group="订车日期";
            else if (currentFragmentType == 3 && "".equals(group))
                group = "战败日期";
            else if (currentFragmentType == 2 && "".equals(group))
                group = "购车日期";
            if (position == 0 && "".equals(group)) {
                String s1 = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
                holder.tvContentItem.setText(Html.fromHtml(s1));
                holder.tvChoosedStated.setVisibility(View.VISIBLE);
            } else if (listPopupWindowGroups.get(position).equals(group)) {
                String s1 = "<font color=\"#33b5e5\">" + mGroups.get(position) + "</font>";
                holder.tvContentItem.setText(Html.fromHtml(s1));
                holder.tvChoosedStated.setVisibility(View.VISIBLE);
            } else {
                holder.tvContentItem.setText(mGroups.get(position));
                holder.tvChoosedStated.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the label and check-marker views of one popup row so getView skips findViewById on
     * reuse.
     */
    static class ViewHolder {
        TextView tvContentItem;
        TextView tvChoosedStated;
    }

    /**
     * Handles the extra lose query sent with the willing and booking loads: it only merges the
     * page into the local store as category 3, with no broadcast and no saved time.
     */
    class LoadCallback2 extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallback2(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            XLog.d("customer list LoadCallback2->" + response);
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //设置线程的优先级，不会因为刷新而降低应用的体验
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                            // Parse or store errors are logged and dropped, so this screen keeps
                            // showing what its own query produced.
                            Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            CustomerService.getInstance().sync(page.getData(), 3);
                        } catch (Exception e) {
                            XLog.d("客户刷新同步失败" + e.getMessage());
                        }
                    }


                });
                thread.start();
            } catch (Exception e) {
                XLog.d("客户刷新同步战败客户失败" + e.getMessage());
            }
        }


        /**
         * Same recovery as LoadCallback: shows the server message if any, re-reads the local list
         * with the original load type and stops the refresh spinners.
         */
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

    /**
     * Handles the main query for this type: parsing and merging run on a background-priority
     * worker thread, and the screen is updated through the broadcast rather than from the
     * callback.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //设置线程的优先级，不会因为刷新而降低应用的体验
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                            Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            if (currentFragmentType == 1) {
                                try {
                                    // 复制给成员变量用来更新页面数据
                                    willingCustomerNum = Long.parseLong(page.getTotalCount() + "");
                                } catch (Exception e) {
                                    XLog.d("ooooooooooooooooooooooooooooooo getTotalCount=" + page.getTotalCount());
                                }
                            }
                            if (1 == currentFragmentType) {
                            }
                            // CustomerService.sync both stores the page and returns the list that
                            // becomes items, keyed by this fragment's type.
                            items = CustomerService.getInstance().sync(page.getData(), currentFragmentType);
                            // 把当前页面的type作为key来指定
                            Intent intentRefresh = new Intent();
                            intentRefresh.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH + currentFragmentType);
                            // Sent through the application context; the receiver registered in
                            // initData gets it on the main thread and re-reads the local list.
                            App.getApp().sendBroadcast(intentRefresh);
                            XLog.e("^^^^^^^^^^^^^^^^^^^^ LoadCallback onSuccess 发送页面刷新广播了***** currentFragmentType=" + currentFragmentType + ", items.size=" + items.size());
                            if (type == TYPE_INIT || type == TYPE_SYNC) {
                                // The server's page time, in milliseconds, becomes the saved query
                                // time for this type.
                                syncTime(page.getTime().getTime());
                                XLog.d("HAILANG LoadCallback~~~~~~~~~~~ type == TYPE_INIT:" + (type == TYPE_INIT) + ",type == TYPE_SYNC:" + (type == TYPE_SYNC));
                            } else {
                                XLog.d("HAILANG LoadCallback~~~~~~~~~~~ type!=TYPE_INIT,and type != TYPE_SYNC");
                            }
                        } catch (Exception e) {
                            XLog.d("客户刷新同步失败" + Log.getStackTraceString(e));
                            XLog.wr("客户刷新同步失败,刷新类别 currentFragmentType=" + currentFragmentType);
                            XLog.wr("客户刷新同步失败 exception=" + Log.getStackTraceString(e));
                            // A failed parse or merge still broadcasts, with an error marker, so
                            // the receiver shows a network toast and redraws from the local store.
                            Intent intentRefresh = new Intent();
                            intentRefresh.putExtra("key_state", "value_state_error");
                            intentRefresh.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH + currentFragmentType);
                            App.getApp().sendBroadcast(intentRefresh);
                        }
                    }


                });
                thread.start();
            } catch (Exception e) {
                XLog.d("客户刷新同步失败" + Log.getStackTraceString(e));
                UIUtil.toastLong("请检查网络连接");
            }
        }


        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            // Re-reads with the original type, so a failed SYNC load with an empty local store
            // shows the no-data view.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }
}
