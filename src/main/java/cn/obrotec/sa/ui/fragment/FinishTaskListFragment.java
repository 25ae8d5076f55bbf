/*
 * Shows finished tasks for one chosen day beneath a one-week date strip that the user can tap, or
 * swipe a week at a time. The list is always drawn from the local store: showDataAsyncTask reads
 * it, loadData asks the server for the selected date, LoadCallback converts the reply on a
 * background thread, replaces the stored tasks and broadcasts
 * FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH, and uiRefreshReceiver then reads the store again.
 * The week being shown lives in static fields that newInstance seeds from today and getCurrent
 * rolls across month and year boundaries, so every instance of the class shares them. newInstance
 * must run before any static calendar helper, because it is where sc is created.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.dto.contact.FinishTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.contact.FinishTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.FinishDateAdapter;
import cn.obrotec.sa.ui.adapter.FinishTaskListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.SpecialCalendar;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 完成任务fragment
 */
@NBSInstrumented
public class FinishTaskListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Sent through App.getApp() when a server sync ends and received by uiRefreshReceiver; a
     * "key_state" extra of "value_state_error" marks a sync that threw.
     */
    public static String FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "finish_task_list_fragment_action_ui_refresh";

    /**
     * Computed when the class loads and refreshed by newInstance.
     */
    private static Date todayZero = DateUtil.getTodayZero();

    /**
     * Week number of today after getCurrent has normalised it; a strip week equal to this (and in
     * today's month) is the one whose header label for today stays highlighted.
     */
    private static int weekPostion = 0;

    private static String TAG = "ZzL";

    /**
     * Today's year, month and day, parsed in newInstance; they are also concatenated without
     * separators as the last argument of every FinishDateAdapter.
     */
    private static int year_c = 0;
    private static int month_c = 0;
    private static int day_c = 0;
    private static int week_c = 0;
    private static int week_num = 0;
    private static String currentDate = "";
    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    /**
     * The week the strip displays: currentWeek is its 1-based row within currentMonth and
     * currentNum is that month's row count, with getCurrent keeping currentWeek in range after
     * each swipe.
     */
    private static int currentYear;
    private static int currentMonth;
    private static int currentDay;
    private static int currentWeek;
    private static int currentNum;
    /**
     * Written only by getCalendar, for today's month, and read by the no-argument getWeeksOfMonth.
     */
    private static int daysOfMonth = 0;
    private static int dayOfWeek = 0;
    private static int weeksOfMonth = 0;// 某月的总周数
    /**
     * Null until newInstance runs; every static calendar helper calls through it.
     */
    private static SpecialCalendar sc = null;
    private static boolean isLeapyear = false;
    /**
     * Column 0–6 of the selected day in the displayed week; together with dayNumbers it forms the
     * date sent to the server. initView overwrites it with today's column.
     */
    private static int selectPostion = 0;
    private static boolean isStart;
    /**
     * Set in onActivityCreated; onDestroy unregisters the receiver through it and onFling builds
     * adapters and animations with it.
     */
    Activity activity;
    MainScreen.MyTouchListener listener;
    @InjectView(R.id.text_view_finish_task_list_fragment_sun)
    private TextView textViewSunday;
    @InjectView(R.id.text_view_finish_task_list_fragment_mon)
    private TextView textViewMonday;
    @InjectView(R.id.text_view_finish_task_list_fragment_tues)
    private TextView textViewTuesday;
    @InjectView(R.id.text_view_finish_task_list_fragment_wed)
    private TextView textViewWednesday;
    @InjectView(R.id.text_view_finish_task_list_fragment_thur)
    private TextView textViewThursday;
    @InjectView(R.id.text_view_finish_task_list_fragment_fri)
    private TextView textViewFriday;
    @InjectView(R.id.text_view_finish_task_list_fragment_sat)
    private TextView textViewSaturday;

    // 本页显示2000条记录, 相当于不分页
    private int PAGE_SIZE = 2000;
    private XListView listView;
    private FinishTaskListAdapter adapter;
    /**
     * Volatile because SafeAsyncTask.call and the LoadCallback thread write it while onSuccess
     * reads it on the UI thread; both writers hold the class lock.
     */
    private volatile List<FinishTask> items;

    private TextView textViewCount;
    private static TextView tvDate;
    /**
     * Today's column, set once in initView; a forward swipe selects this same column in the new
     * week.
     */
    private int currentWeekPostion = 0;
    /**
     * Seven day-of-month strings for the displayed week, replaced each time a new
     * FinishDateAdapter is built.
     */
    private static String[] dayNumbers = new String[7];

    private FinishDateAdapter dateAdapter;

    /**
     * Holds a single grid at rest; each swipe adds a new grid, animates to it and removes the old
     * one at index 0.
     */
    private ViewFlipper flipper1 = null;
    private GridView gridView = null;

    /**
     * onFling ignores every swipe while this flag is false, so the owner must set it to enable
     * week paging.
     */
    public void setIsFling(boolean isFling) {
        this.isFling = isFling;
    }

    /**
     * Created in onActivityCreated and fed by the touch listener registered on MainScreen.
     */
    private GestureDetector gestureDetector = null;
    private boolean isFling = false;

    public FinishTaskListFragment() {

    }

    /**
     * Seeds the static calendar state from today, works out which week row of the month today
     * falls in, normalises it with getCurrent and records it as weekPostion. The passed count view
     * is replaced later by the one initView finds in the layout.
     */
    public static FinishTaskListFragment newInstance(TextView textViewCount) {
        FinishTaskListFragment f = new FinishTaskListFragment();
        f.setTextViewCount(textViewCount);

        /**
         * 日历处理
         */
        todayZero = DateUtil.getTodayZero();
        // Relies on the format giving year, month and day separated by hyphens in that order; any
        // other shape makes parseInt throw.
        currentDate = Constants.SDF_YMD.format(todayZero);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;
        sc = new SpecialCalendar();
        // getCalendar must run first, because the no-argument getWeeksOfMonth reads the
        // daysOfMonth and dayOfWeek it stores.
        getCalendar(year_c, month_c);
        week_num = getWeeksOfMonth();// 本月有几周
        currentNum = week_num;// 本月有几周
        // The first row holds 7 - dayOfWeek days (all 7 when dayOfWeek is 7), and later rows hold
        // 7 each. Example: dayOfWeek 3, day_c 10 gives 10 - 4 = 6, not a multiple of 7, so 6 / 7 +
        // 2 = 2; day_c 11 gives 7, a multiple, so 7 / 7 + 1 = 2; day_c 12 gives 8 / 7 + 2 = 3.
        if (dayOfWeek == 7) {
            week_c = (day_c - 1) / 7 + 1;
        } else {
            if (day_c <= (7 - dayOfWeek)) {
                week_c = 1;
            } else {
                if ((day_c - (7 - dayOfWeek)) % 7 == 0) {
                    week_c = (day_c - (7 - dayOfWeek)) / 7 + 1;
                } else {
                    week_c = (day_c - (7 - dayOfWeek)) / 7 + 2;
                }
            }
        }
        currentWeek = week_c;//本星期是本月的第几个星期
        // If today sits in a partial last row, getCurrent turns it into week 1 of the next month,
        // so weekPostion holds that normalised value rather than week_c.
        FinishTaskListFragment.getCurrent();
        weekPostion = currentWeek;
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast below requires the host activity to be MainScreen; all touch events it passes
        // to the registered listener go to the gesture detector, which is how onFling is reached.
        activity = getActivity();
        gestureDetector = new GestureDetector(activity, this);
        listener = new MainScreen.MyTouchListener() {

            @Override
            public void onTouchEvent(MotionEvent event) {
                // 将手势事件传递给 GestureDetector 对象.
                gestureDetector.onTouchEvent(event);

            }
        };
        ((MainScreen) activity).registerMyTouchListener(listener);

        super.onActivityCreated(savedInstanceState);
    }

    public List<FinishTask> getItems() {
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentView() {
        return R.layout.finish_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (XListView) view.findViewById(R.id.list_view_finish_task_list_fragment);
        listView.setXListViewListener(this);
        // Pull-to-load is switched off; PAGE_SIZE already covers every record in one request.
        listView.setPullLoadEnable(false);
        // Replaces any view given to newInstance, so the count always shows in this layout's own
        // view.
        textViewCount = (TextView) view.findViewById(R.id.text_view_finish_task_fragment_count_);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDate.setText(year_c + "年" + month_c + "月" + day_c + "日");

        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // Arguments are the displayed week, the prior selection, whether the week is the month's
        // first, and today's unpadded date digits.
        dateAdapter = new FinishDateAdapter(getActivity(), getActivity().getResources(), currentYear, currentMonth,
                currentWeek, currentNum, selectPostion, currentWeek == 1, String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
        addGridView();
        // dayNumbers and the today position can only be read after the adapter has been built.
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);

        selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);

        flipper1.addView(gridView, 0);
        // Highlights today's weekday label in the header and records today's column for later
        // forward swipes.
        setSeclection(selectPostion);
        currentWeekPostion = selectPostion;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Posted so the view switch runs after initData returns rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FinishTaskListFragment.this.dismissResultView();
                FinishTaskListFragment.this.showLoadingView();
            }
        });
        // Type 0 shows whatever is stored first; its onFinally then starts the server sync.
        showDataAsyncTask(0).execute();

        // 注册广播接收此页面的数据改变后的ui刷新
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(FinishTaskListFragment.FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
        // Registered on the activity and unregistered in onDestroy through the activity field.
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure here, such as the receiver never having been registered, is only logged.
        try {
            activity.unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Type 0 is the first load, 1 pull-to-refresh, 2 load-more, 3 a sync after the date changes.
     * Type 0 also switches to the loading view. The reply goes to LoadCallback, which keeps the
     * type for its failure fallback.
     */
    @SuppressWarnings("boxing")
    private void loadData(int type) {
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FinishTaskListFragment.this.dismissResultView();
                    FinishTaskListFragment.this.showLoadingView();

                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        // The date is year-month-day taken from the selected column: year and month from the
        // adapter at selectPostion, day from dayNumbers at the same index.
        RetouchTaskRemoteService.getInstance().finishTasks(0, PAGE_SIZE, 3, (dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion]), new LoadCallback(type));
        XLog.d("devuser  " + (dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion]));
    }

    /**
     * The result reaches the screen only through the broadcast that LoadCallback sends.
     */
    public void syncData() {
        loadData(3);
    }

    /**
     * Type 5 re-reads the store without contacting the server and never shows the no-data or error
     * view.
     */
    public void refreshLocal() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FinishTaskListFragment.this.dismissResultView();
                FinishTaskListFragment.this.showLoadingView();
            }
        });
        showDataAsyncTask(5).execute();
    }

    /**
     * Pull-to-refresh re-fetches the selected day from the server.
     */
    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    /**
     * Runs after every server round trip ends, from the receiver on success or from onFailure, so
     * the list's refresh and load-more indicators always stop.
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

    /**
     * Reads the whole stored list regardless of the selected date; because each sync deletes and
     * replaces the stored tasks, that is the last day fetched. The type decides whether empty or
     * failing reads show the no-data or error view, and whether a server sync follows.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // Same monitor as the LoadCallback thread, so this read never lands between
                // deleteOwn and saveLists.
                synchronized (FinishTaskListFragment.class) {
                    items = FinishTaskService.getInstance().listOwn(0, PAGE_SIZE).getData();
                }
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);

                // Only type 3 shows the no-data view; its retry starts a full load with type 0.
                if (items == null || items.size() == 0) {
                    if (type == 3) {
                        FinishTaskListFragment.this.showNoDataView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                } else {
                    FinishTaskListFragment.this.dismissResultView();
                }

                // The first result creates the adapter and attaches it; later results are pushed
                // into the existing adapter.
                if (adapter == null) {
                    adapter = new FinishTaskListAdapter(activity, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
                // The count is shown only for a non-empty list and hidden otherwise.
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

                // As with empty data, only type 3 shows the error view with a retry.
                if (type == 3) {
                    FinishTaskListFragment.this.showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Loading indicators are cleared on every outcome before the type 0 chain
                // continues.
                UIUtil.dismissLoadingDialog();
                FinishTaskListFragment.this.dismissLoadingView();
                if (type == 0) {
                    loadData(3);
                    // An empty store leaves this loading message up until the sync's broadcast
                    // reaches the receiver, which dismisses it.
                    if (items == null || items.size() == 0) {
                        FinishTaskListFragment.this.showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }
        };
        return showDataAsyncTask;
    }

    /**
     * Holds the load type so that a failed request falls back to a local read of the same type.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // JSON parsing and database writes run on a new background-priority thread; the UI
            // learns the outcome only through the broadcast, never by touching views here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    synchronized (FinishTaskListFragment.class) {
                    try {

                        // Parses the response body as a page of FinishTaskDTO.
                        Page<FinishTaskDTO> pageReponse = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<FinishTaskDTO>>() {
                        }.getType());

                        List<FinishTask> itemsNew = new ArrayList<FinishTask>();
                        // A null page, null data or an empty list falls to the else branch, which
                        // clears the stored tasks so the chosen day shows as empty.
                        if (pageReponse != null && pageReponse.getData() != null && pageReponse.getData().size() > 0) {

                            // 客户
                            List<Customer> customerNewList = new ArrayList<Customer>();
                            // 内存中转多次,以免过多查询本地数据库
                            Map<String, Customer> customerNewMap = new HashMap<String, Customer>();

                            // 接口数据模型转为本地数据模型
                            for (FinishTaskDTO finishTaskDTO : pageReponse.getData()) {
                                // 更改带进客户数据;
                                if (finishTaskDTO.getCustomer() == null || finishTaskDTO.getCustomer().getId() == null || "".equals(finishTaskDTO.getCustomer().getId())) {
                                    // Tasks without a customer id are dropped from the result
                                    // entirely.
                                    continue;
                                }
                                FinishTask finishTask = finishTaskDTO.toFinishTask();
                                itemsNew.add(finishTask);
                                if (finishTask.getIsReassign() != null && finishTask.getIsReassign()) {
                                    // Reassigned tasks are kept in the list but get no customer
                                    // lookup or creation.
                                    continue;
                                }

                                // The stored customer is matched on both its remote id and sale
                                // event id.
                                Customer customer = CustomerService.getInstance().getByRemoteIdOwn(finishTaskDTO.getCustomer().getId(), finishTaskDTO.getCustomer().getSaleEventId());
                                // 获取到服务端的任务,其未标记为分配,但本地无其客户信息,必须做下面处理
                                if (customer == null) {
                                    // Prevents creating two customers when several tasks in one
                                    // reply share a customer; the lookup uses the task's remote
                                    // customer id, while entries are stored under the customer's
                                    // remote id.
                                    customer = customerNewMap.get(finishTask.getRemoteCustomerId());
                                }
                                if (customer == null) {
                                    customer = finishTaskDTO.getCustomer().toCustomer();
                                    if (StringUtil.isEmpty(customer.getConsultantId())) {
                                        // A new customer without a consultant is assigned to the
                                        // logged-in user.
                                        customer.setConsultantId(App.getLoginUser().getId());
                                        customer.setConsultant(App.getLoginUser().getName());
                                    }

                                    // 设置客户
                                    customerNewList.add(customer);
                                    // New customers are saved in one batch after the loop rather
                                    // than one per task.
                                    customerNewMap.put(customer.getRemoteId(), customer);
                                }
                                finishTask.setCustomer(customer);
                            }

                            // 批量保存本地新增的客户
                            if (customerNewList != null && customerNewList.size() > 0) {
                                CustomerService.getInstance().saveLists(customerNewList);
                            }
                            //逐个检测任务的客户
                            for (FinishTask finishTask : itemsNew) {
                                // Tasks whose customer id is still null are given their customer
                                // again from the map once the batch save has run; a remote id
                                // missing from the map sets null.
                                if (finishTask.getCustomerId() == null) {
                                    finishTask.setCustomer(customerNewMap.get(finishTask.getRemoteCustomerId()));
                                }
                            }
                            // 批量保存服务器刷新下来的已完成任务
                            FinishTaskService.getInstance().deleteOwn();
                            // Together with the deleteOwn just above, this replaces the stored
                            // finished tasks wholesale with this reply.
                            FinishTaskService.getInstance().saveLists(itemsNew);
                            items = itemsNew;
                        } else {
                            FinishTaskService.getInstance().deleteOwn();
                            // Re-reads after the delete, so items reflects the cleared store.
                            items = FinishTaskService.getInstance().listOwn(0, PAGE_SIZE).getData();
                        }

                        // Sent in both branches, so the receiver always re-reads the store after a
                        // successful reply.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(FinishTaskListFragment.FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception e) {
                        XLog.d("已完成任务刷新同步失败" + e.getMessage());

                        // Any exception during conversion or saving still notifies the receiver,
                        // with the error extra added.
                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(FinishTaskListFragment.FINISH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            // No broadcast follows a failed request, so this path clears loading itself and shows
            // whatever is stored.
            FinishTaskListFragment.this.dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            // Falls back to the local store with the original type, so only type 3 shows the error
            // or no-data view.
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /**
     * Runs on every sync broadcast: re-reads the store as type 3 and stops the list's refresh
     * indicators.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FinishTaskListFragment.this.dismissLoadingView();
            // Only the error marker added in LoadCallback's catch block triggers this toast.
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            // Type 3 means an empty result shows the no-data view with a retry.
            showDataAsyncTask(3).execute();

            onRefreshComplete();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Analytics page tracking is opened here and closed in onPause.
        MobclickAgent.onPageStart("finishTaskListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("finishTaskListFragment");
        jumpWeek = 0;
    }

    @Override
    public void onClick(View view) {
    }

    // 某年某月的总周数
    public static int getWeeksOfMonth(int year, int month) {
        // Row count for any month: days plus the leading blank cells (the first weekday, with 7
        // counting as 0), rounded up to whole weeks. Example: 31 days starting at 3 gives 34, so
        // 34 / 7 + 1 = 5; starting at 7 gives 31, also 5. Also writes the static weeksOfMonth.
        int preMonthRelax = 0;
        int dayFirst = getWhichDayOfWeek(year, month);
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        if (dayFirst != 7) {
            preMonthRelax = dayFirst;
        }
        // An exact multiple of 7 needs no extra partial row.
        if ((days + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (days + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (days + preMonthRelax) / 7 + 1;
        }

        return weeksOfMonth;
    }

    // 某月第一天为星期几
    public static int getWhichDayOfWeek(int year, int month) {
        // Weekday of the first day, as returned by sc; 7 is treated as no leading blanks by the
        // row-count code.
        return sc.getWeekdayOfMonth(year, month);
    }

    public static int getLastDayOfWeek(int year, int month) {
        // Weekday of the month's last day; the month length comes from the isLeapyear field set by
        // getCalendar, not from the year argument.
        return sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(isLeapyear, month));
    }

    public static void getCalendar(int year, int month) {
        // Stores the leap flag, month length and first weekday that the no-argument
        // getWeeksOfMonth and getLastDayOfWeek read.
        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
    }

    public static int getWeeksOfMonth() {// 某月的总周数
        // Same formula as the two-argument version, but applied to the month stored by
        // getCalendar.
        int preMonthRelax = 0;
        if (dayOfWeek != 7) {
            preMonthRelax = dayOfWeek;
        }
        if ((daysOfMonth + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7 + 1;
        }

        return weeksOfMonth;
    }

    // 创建一周日期的 gridView
    private void addGridView() {
        // Builds a fresh seven-column grid each time and leaves it in the gridView field; callers
        // must set its adapter and add it to the flipper themselves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "day:" + dayNumbers[position]); // 这一天的阳历

                // Today's header label stays highlighted only while the strip shows today's week
                // in today's month; otherwise every label is cleared.
                if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }

                // 点击响应天
                String dayNum = dateAdapter.getCurrentYear(position) + "-" + dateAdapter.getCurrentMonth(position) + "-" + dayNumbers[position];
                // Rebuilds the tapped day as a date so it can be compared with the start of today.
                Date choiceDate = DateUtil.StrToDate(dayNum);

                XLog.d("zzzzzzzzzzzzzzzzzzzzzzzzzzzz  " + dayNum + "  Long  " + choiceDate.getTime());

                // Today itself passes, because only dates strictly after today's midnight are
                // refused.
                if (choiceDate.after(DateUtil.getTodayZero())) {
                    UIUtil.toastLong("不能选择今日之后的日期！");
                } else {
                    // The selection, adapter highlight and title change only for an accepted day,
                    // and then that day is fetched from the server.
                    selectPostion = position;
                    dateAdapter.setSeclection(position);
                    dateAdapter.notifyDataSetChanged();
                    tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年" + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[position] + "日");
                    syncData();
                }
            }
        });

        gridView.setLayoutParams(params);
    }

    /**
     * Columns 0 to 6 run from Sunday to Saturday, and the chosen column's label gets the main
     * colour while the rest get the week colour. Position 7 clears all seven, and any other value
     * leaves the colours unchanged.
     */
    public void setSeclection(int position) {
        switch (position) {
            case 0:
                textViewSunday.setTextColor(getResources().getColor(R.color.main));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 1:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.main));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 2:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.main));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 3:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.main));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 4:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.main));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 5:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.main));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
            case 6:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.main));
                break;
            case 7:
                textViewSunday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewMonday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewTuesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewWednesday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewThursday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewFriday.setTextColor(getResources().getColor(R.color.finish_week_color));
                textViewSaturday.setTextColor(getResources().getColor(R.color.finish_week_color));
                break;
        }
    }

    /**
     * The other gesture callbacks do nothing, so onFling is the only gesture that acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Moves the displayed week across month boundaries after currentWeek is stepped by one. A
     * partial last row of a month is shown as week 1 of the next month. Example: with 5 rows,
     * stepping to week 5 when the last day is not in column 6 goes to the next month, week 1;
     * stepping past 5 does the same.
     */
    public static void getCurrent() {
        if (currentWeek > currentNum) {
            if (currentMonth + 1 <= 12) {
                currentMonth = currentMonth + 1;
            } else {
                currentMonth = 1;
                currentYear = currentYear + 1;
            }
            currentWeek = 1;
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
        } else if (currentWeek == currentNum) {
            // A last day in column 6 fills the final row, so that row stays in this month.
            if (getLastDayOfWeek(currentYear, currentMonth) == 6) {

            } else {
                if (currentMonth + 1 <= 12) {
                    currentMonth = currentMonth + 1;
                } else {
                    currentMonth = 1;
                    currentYear = currentYear + 1;
                }
                currentWeek = 1;
                currentNum = getWeeksOfMonth(currentYear, currentMonth);
            }
        } else if (currentWeek < 1) {
            // Stepping below week 1 goes to the previous month, wrapping December into the prior
            // year.
            if (currentMonth - 1 >= 1) {
                currentMonth = currentMonth - 1;
            } else {
                currentMonth = 12;
                currentYear = currentYear - 1;
            }
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
            // Skips the previous month's partial last row, since that row is the current month's
            // week 1.
            currentWeek = getLastDayOfWeek(currentYear, currentMonth) == 6 ? currentNum : currentNum - 1;
        }
    }


    /**
     * A swipe counts only when the horizontal travel exceeds 80 pixels, the vertical drift stays
     * under 30, isFling is true and MainScreen.flag is -1. Example: a start x of 400 and an end x
     * of 250 give 150, which pages forward. Each accepted swipe rebuilds the adapter, swaps grids
     * in the flipper and fetches the new selected day.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            int gvFlag = 0;
            // A leftward swipe pages forward one week.
            if (e1.getX() - e2.getX() > 80.0F && Math.abs(e1.getY() - e2.getY()) < 30.0F && isFling && MainScreen.flag == -1) {

                addGridView();
                // Saved so a refused forward swipe can restore the week exactly.
                int lastYear = currentYear, lastMonth = currentMonth, lastWeek = currentWeek, lastNum = currentNum;
                currentWeek++; // 往后去一个星期
                getCurrent();

                // Built from the old adapter and old dayNumbers before they are replaced: the year
                // and month at selectPostion, and the day in today's column.
                String dayNum = dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[currentWeekPostion];
                Date choiceDate = DateUtil.StrToPostponeDate(dayNum);

                // 不能翻到今日之后的星期
                if (choiceDate.after(DateUtil.getTodayZero())) {
                    // A week after today is refused: the week counters go back to their saved
                    // values and the swipe reports not handled.
                    currentYear = lastYear;
                    currentMonth = lastMonth;
                    currentWeek = lastWeek;
                    currentNum = lastNum;
                    return false;
                }
                // Forward paging keeps the selection on today's column.
                selectPostion = currentWeekPostion;

                // Checked against the old adapter, before the new one replaces it.
                if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }

                dateAdapter = new FinishDateAdapter(activity, activity.getResources(), currentYear, currentMonth, currentWeek, currentNum, selectPostion, currentWeek == 1, String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
                dayNumbers = dateAdapter.getDayNumbers();
                gridView.setAdapter(dateAdapter);
                tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年" + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[currentWeekPostion] + "日");
                // gvFlag starts at 0 on each call, so the new grid always goes in at index 1,
                // after the current one.
                gvFlag++;
                flipper1.addView(gridView, gvFlag);

                // Going forward keeps the highlight on today's column. Going back selects column 0
                // and selectPostion matches the highlight in both directions.
                dateAdapter.setSeclection(currentWeekPostion);

                flipper1.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
                flipper1.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
                flipper1.showNext();
                // Removing the old grid after the animation starts keeps the flipper at one child.
                flipper1.removeViewAt(0);

                syncData();
                return true;
            } else if (e1.getX() - e2.getX() < -80.0F && Math.abs(e1.getY() - e2.getY()) < 30.0F && isFling && MainScreen.flag == -1) {

                addGridView();
                // Paging backward has no date check, so earlier weeks are always reachable.
                currentWeek--; // 往前去一个星期

                getCurrent();
                // Also reads the old adapter's month at the old selectPostion, since the adapter
                // is replaced only afterwards.
                if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }

                // A backward page starts the new week with column 0 selected, and the title shows
                // that column's date.
                dateAdapter = new FinishDateAdapter(activity, activity.getResources(), currentYear, currentMonth, currentWeek, currentNum, 0, currentWeek == 1, String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
                dayNumbers = dateAdapter.getDayNumbers();
                gridView.setAdapter(dateAdapter);
                tvDate.setText(dateAdapter.getCurrentYear(0) + "年" + dateAdapter.getCurrentMonth(0) + "月" + dayNumbers[0] + "日");
                gvFlag++;
                flipper1.addView(gridView, gvFlag);

                dateAdapter.setSeclection(0);

                flipper1.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
                flipper1.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
                flipper1.showPrevious();
                flipper1.removeViewAt(0);
                // Updated after the adapter is built, so syncData fetches column 0 of the new
                // week.
                selectPostion = 0;
                syncData();
                return true;
            }
        }
        // Null events or a motion that meets neither swipe test is left unhandled.
        return false;
    }
}
