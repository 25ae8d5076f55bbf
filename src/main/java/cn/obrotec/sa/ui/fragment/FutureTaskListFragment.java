/*
 * Shows the task list for one chosen day, picked from a one-week calendar strip that swipes a week
 * at a time. newInstance fills the static calendar fields, starting from tomorrow and working out
 * that day's week number in its month. initView then builds the first week grid and uses those
 * fields. On start, local tasks are read through FutureTaskService and then synced:
 * RetouchTaskRemoteService is asked for the selected day, and LoadCallbackFuture parses the reply
 * on a background thread. It replaces the stored tasks, then sends the UI-refresh broadcast, whose
 * receiver re-reads the local store into the list. itemsFuture is written by two background paths,
 * both holding the class lock. Swipes reach this fragment only through the touch listener
 * registered with MainScreen, and only after setIsFling(true).
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.obrotec.sa.dao.FutureTask;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.contact.FutureTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.FutureDateAdapter;
import cn.obrotec.sa.ui.adapter.FutureTaskListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.SpecialCalendar;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 未来任务列表
 */
@NBSInstrumented
public class FutureTaskListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Action name shared by the broadcast sent from LoadCallbackFuture and the filter registered
     * in initData; both must keep the same value.
     */
    public static String FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "future_task_list_fragment_action_ui_refresh";

    /**
     * Taken from DateUtil.getTomorrowZero() when the class loads and again by newInstance, which
     * opens the calendar on this date. Taps on days before tomorrow are refused.
     */
    private static Date todayZero = DateUtil.getTomorrowZero();

    /**
     * Written from background threads (the local read in showDataAsyncTask and the sync thread),
     * each under the class lock, and read on the UI thread in onSuccess; volatile makes each new
     * list reference visible to the reader.
     */
    private volatile List<FutureTask> itemsFuture;
    private FutureTaskListAdapter adapterFuture;
    private XListView listView;
    /**
     * Used as the page size both for the local listOwn read and for the remote request;
     * pull-to-load-more is switched off, so only this first page is ever shown.
     */
    private int PAGE_SIZE = 2000;

    /**
     * 任务个数
     */
    private TextView textViewCount;

    @InjectView(R.id.text_view_future_task_list_fragment_mon)
    private TextView textViewMonday;

    @InjectView(R.id.text_view_future_task_list_fragment_tues)
    private TextView textViewTuesday;
    @InjectView(R.id.text_view_future_task_list_fragment_wed)
    private TextView textViewWednesday;

    @InjectView(R.id.text_view_future_task_list_fragment_thur)
    private TextView textViewThursday;

    @InjectView(R.id.text_view_future_task_list_fragment_fri)
    private TextView textViewFriday;

    @InjectView(R.id.text_view_future_task_list_fragment_sat)
    private TextView textViewSaturday;

    @InjectView(R.id.text_view_future_task_list_fragment_sun)
    private TextView textViewSunday;


    /**
     * Week-of-month index of the start date, copied from currentWeek in newInstance; comparing it
     * with currentWeek tells whether the displayed week is the starting week.
     */
    private static int weekPostion = 0;
    /**
     * Grid column (0 to 6) of the start date in the first week shown, fixed in initView and reused
     * by item clicks and right swipes to decide which weekday header to highlight.
     */
    private int currentWeekPostion = 0;
    Activity activity;
    private static String TAG = "ZzL";
    /**
     * Static, so it is shared by every instance; each initView replaces it with the view of the
     * newest layout.
     */
    private static TextView tvDate;
    /**
     * Replaced by a fresh GridView in every addGridView call, so it always refers to the most
     * recently built week grid.
     */
    private static GridView gridView = null;
    /**
     * 滑动监听器
     */
    private static GestureDetector gestureDetector = null;

    /**
     * Year, month, day and week-of-month of the start date (tomorrow), fixed by newInstance and
     * used as the reference point for the strip.
     */
    private static int year_c = 0;
    private static int month_c = 0;
    private static int day_c = 0;
    private static int week_c = 0;

    /**
     * Number of weeks in the start month, computed by getWeeksOfMonth from the fields getCalendar
     * sets.
     */
    private static int week_num = 0;
    private static int currentWeek = 0;
    private static int currentYear = 0;
    private static int currentMonth = 0;
    private static int currentDay = 0;
    /**
     * The displayed week: its year, month and week index, plus currentNum, the week count of that
     * month. getCurrent keeps these consistent after each swipe.
     */
    private static int currentNum = 0;

    /**
     * Tomorrow's date formatted with Constants.SDF_YMD; newInstance splits it on "-" into year_c,
     * month_c and day_c, so the format must keep year, month and day in that order.
     */
    private static String currentDate = "";
    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;

    private static int daysOfMonth = 0; // 某月的天数
    private static int dayOfWeek = 0; // 某月第一天是星期几
    private static int weeksOfMonth = 0;

    private static SpecialCalendar sc = null;

    private static boolean isLeapyear = false; // 是否为闰年
    /**
     * Column (0 to 6) of the selected day in the current grid; it indexes dayNumbers and the
     * adapter's year and month lookups when building the request date and the title.
     */
    private static int selectPostion = 0;
    /**
     * Day-of-month labels of the seven columns shown, refreshed from the adapter every time a new
     * FutureDateAdapter is created.
     */
    private static String[] dayNumbers = new String[7];


    /**
     * Rebuilt on every swipe for the new week; loadData reads it, so it must exist before the
     * first sync runs.
     */
    private static FutureDateAdapter dateAdapter;
    /**
     * Holds the visible week grid. A swipe adds the new grid at index 1, animates to it and
     * removes index 0, so only one grid stays attached afterwards.
     */
    private ViewFlipper flipper2 = null;
    /**
     * Swipes are ignored until a caller turns this on through setIsFling.
     */
    private boolean isFling = false;

    private static boolean isStart = false;


    public void setIsFling(boolean isFling) {
        this.isFling = isFling;
    }

    /**
     * Must run before the fragment's views are built, because initView reads the static calendar
     * fields set here. Each call resets those statics for every instance.
     */
    public static FutureTaskListFragment newInstance(TextView textViewCount) {
        FutureTaskListFragment f = new FutureTaskListFragment();
        f.setTextViewCount(textViewCount);
        // Refreshed on each call, so a fragment made on a later day starts from that day's
        // tomorrow, not the value taken when the class loaded.
        todayZero = DateUtil.getTomorrowZero();
        currentDate = Constants.SDF_YMD.format(todayZero);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;

        sc = new SpecialCalendar();
        // getCalendar must run first: getWeeksOfMonth and the week-number branches below read
        // daysOfMonth and dayOfWeek, which it sets.
        getCalendar(year_c, month_c);

        week_num = getWeeksOfMonth();

        currentNum = week_num;

        // Works out which row of the month the start day falls in. When dayOfWeek is not 7, the
        // first row holds 7 - dayOfWeek days. Example: dayOfWeek 3 gives a first row of 4 days;
        // day 10 leaves 6 past that row, 6 % 7 != 0, so the week is 6 / 7 + 2 = 2, while day 11
        // leaves 7, giving 7 / 7 + 1 = 2.
        if (dayOfWeek == 7) {
            week_c = day_c / 7 + 1;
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
        // The displayed week starts at the start date's week; getCurrent may then move it into the
        // following month.
        currentWeek = week_c;
        // When the start day lies in a month's last partial week, getCurrent shows it as week 1 of
        // the next month instead. weekPostion is copied after that, so it matches the week
        // actually displayed.
        getCurrent();
        weekPostion = currentWeek;

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Kept in a field because onFling, the sync callback and onDestroy use it later.
        activity = getActivity();
        //手势监听
        gestureDetector = new GestureDetector(activity, this);
        // The host activity passes raw touch events to this listener, which feeds the
        // GestureDetector so onFling can change weeks. The cast below requires the host to be
        // MainScreen.
        listener = new MainScreen.MyTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
            }
        };
        ((MainScreen) activity).registerMyTouchListener(listener);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.future_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        listView = (XListView) view.findViewById(R.id.list_view_future_task_list_fragment);
        listView.setXListViewListener(this);
        // Load-more is disabled; every sync asks for one PAGE_SIZE page for the selected day.
        listView.setPullLoadEnable(false);
        textViewCount = (TextView) view.findViewById(R.id.text_view_future_task_fragment_count_);

        tvDate = (TextView) view.findViewById(R.id.tv_date);

        tvDate.setText(year_c + "年" + month_c + "月" + day_c + "日");

        flipper2 = (ViewFlipper) view.findViewById(R.id.flipper2);
        // The last argument joins year, month and day of the start date without separators, and
        // currentWeek == 1 is passed as a flag. The adapter also receives the initial
        // selectPostion.
        dateAdapter = new FutureDateAdapter(getActivity(), getActivity().getResources(),
                currentYear, currentMonth, currentWeek, currentNum, selectPostion, currentWeek == 1, String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));

        // addGridView replaces the static gridView, so it must run before the adapter is attached
        // and the grid is added to the flipper.
        addGridView();
        dayNumbers = dateAdapter.getDayNumbers();

        gridView.setAdapter(dateAdapter);
        //当前tab第一次打开的时候，选中本周今天
        selectPostion = dateAdapter.getTodayPosition();
        // Moves the selection to the start date's column, as reported by the adapter.
        gridView.setSelection(selectPostion);

        flipper2.addView(gridView, 0);

        // Highlights the weekday header above the selected column.
        setSeclection(selectPostion);

        // Remembers the start date's column for later header highlighting and for right swipes.
        currentWeekPostion = selectPostion;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Posted so the loading view is shown after the current view setup finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        // Type 0 reads the local store first; its onFinally then starts the remote sync for the
        // selected day.
        showDataAsyncTask(0).execute();
        //注册广播接收器 用于UI刷新
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
        // Registered on the activity; onDestroy unregisters it through the same activity field.
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when initData did not run; that is caught and logged here.
            activity.unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }

    }

    /**
     * 加载数据 type 0:初始加载 1:刷新 2:加载更多 3:同步数据
     */
    private void loadData(int type) {

        // Type is 0 for the first load, 1 for pull-to-refresh, 2 for load-more and 3 for sync.
        // Only type 0 shows the loading view here. The type is kept in LoadCallbackFuture and only
        // matters when the request fails.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }

        // The request date is year-month-day of the selected column, built from the adapter's
        // lookups and dayNumbers, so selectPostion must be a valid column 0 to 6.
        RetouchTaskRemoteService.getInstance().finishTasks(0, PAGE_SIZE, 1,
                dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion],
                new LoadCallbackFuture(type));
        XLog.d("chenyu  " + dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion]);
    }

    /**
     * 同步任务数据
     */
    public void syncData() {
        // Type 3 means a failed request, or the refresh broadcast that follows, shows the empty or
        // error view through showDataAsyncTask(3).
        loadData(3);
    }

    /**
     * 刷新本地任务
     */
    public void refreshLocal() {
        // Only re-reads the local store. Type 5 shows no empty or error view, and unlike type 0 it
        // starts no remote sync afterwards.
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
        // Pull-to-refresh: type 1 refetches the selected day and, if the request fails, re-reads
        // the local store without an empty or error view.
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in initView; if triggered, type 2 refetches the same day like a
        // refresh.
        loadData(2);
    }

    /**
     * 刷新结束
     */
    private void onRefreshComplete() {
        // Ends both XListView indicators and any loading dialog, whichever one started the
        // request.
        UIUtil.dismissLoadingDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 刷新列表
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread after each sync attempt. A "value_state_error" value in
            // "key_state" means parsing or saving failed on the sync thread.
            dismissLoadingView();
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            // Reloads from the local store, which the sync has just replaced. Type 3 makes an
            // empty result show the no-data view with a retry.
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };

    public TextView getTextViewCount() {
        return textViewCount;
    }

    public void setTextViewCount(TextView textViewCount) {
        this.textViewCount = textViewCount;
    }

    /**
     * 刷新列表
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        // Reads own tasks from local storage in call(), off the UI thread, then updates the list,
        // the count and the result views on the UI thread.
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // Same lock as the sync thread, so this read never overlaps the delete-then-save
                // step that replaces the stored tasks.
                synchronized (FutureTaskListFragment.class) {
                    itemsFuture = FutureTaskService.getInstance().listOwn(0, PAGE_SIZE).getData();
                }
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // An empty list shows the no-data view only for type 3; other types leave the view
                // as it was, and the retry button starts loadData(0).
                if (itemsFuture == null || itemsFuture.size() == 0) {
                    final View.OnClickListener refreshListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            loadData(0);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    };
                    if (type == 3) {
                        showNoDataView(refreshListener);
                    }
                } else {
                    dismissResultView();
                }
                // The adapter is created once and then refreshed, so the list keeps the same
                // adapter for the fragment's lifetime.
                if (adapterFuture == null) {
                    adapterFuture = new FutureTaskListAdapter(activity, itemsFuture, false);
                    listView.setAdapter(adapterFuture);
                } else {
                    adapterFuture.refreshList(itemsFuture);
                    adapterFuture.notifyDataSetChanged();
                }
                // The count label is shown only when there are tasks; for example 12 tasks display
                // "共12个".
                if (itemsFuture.size() != 0) {
                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText(Html.fromHtml("共" + itemsFuture.size() + "个"));
                } else {
                    textViewCount.setVisibility(View.GONE);
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                final View.OnClickListener errorListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        loadData(0);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                };
                // Errors from the local read show the error view only for type 3; its retry also
                // calls loadData(0).
                if (type == 3) {
                    showErrorView(errorListener);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();
                dismissLoadingView();
                // After the first local read, a remote sync always follows. If nothing is stored
                // locally, a loading message stays on screen until the sync's broadcast arrives.
                if (type == 0) {
                    loadData(3);
                    if (itemsFuture == null || itemsFuture.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }
        };
        return showDataAsyncTask;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("futureTaskListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("futureTaskListFragment");
        // Swipe offset state is reset whenever the page is left.
        jumpWeek = 0;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 得到某月的周数
     */
    public static int getWeeksOfMonth(int year, int month) {
        // Counts the rows a month fills in a seven-column grid: days plus leading blanks (none
        // when the first day's value is 7), rounded up to whole weeks. Example: 31 days with
        // dayFirst 3 gives 34, so 34 / 7 + 1 = 5 weeks; 28 days with dayFirst 7 gives exactly 4.
        // Also stores the result in weeksOfMonth.
        int preMonthRelax = 0;
        int dayFirst = getWhichDayOfWeek(year, month);
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        if (dayFirst != 7) {
            preMonthRelax = dayFirst;
        }
        if ((days + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (days + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (days + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }

    /**
     * 得到某月第一天为星期几 数字（1，2，3...）
     */
    public static int getWhichDayOfWeek(int year, int month) {
        return sc.getWeekdayOfMonth(year, month);
    }

    public static int getLastDayOfWeek(int year, int month) {
        // The leap-year flag is the static isLeapyear set by the most recent getCalendar call, not
        // one computed from the year argument.
        return sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(isLeapyear, month));
    }

    public static void getCalendar(int year, int month) {
        // Fills the three statics that the no-argument getWeeksOfMonth and newInstance's week
        // arithmetic read; call it again whenever the reference month changes.
        isLeapyear = sc.isLeapYear(year);
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
        dayOfWeek = sc.getWeekdayOfMonth(year, month);
    }

    /**
     * 得到某月的周数
     */
    public static int getWeeksOfMonth() {
        int preMonthRelax = 0;
        // Same arithmetic as getWeeksOfMonth(int, int), but on the month last loaded by
        // getCalendar.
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

    /**
     * 新建显示一周七天的gridView
     */

    private void addGridView() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 新建一个gridView
        gridView = new GridView(getActivity());

        // One row of seven columns, one per day of the week, in the column order used by
        // setSeclection (0 is Sunday).
        gridView.setNumColumns(7);

        gridView.setGravity(Gravity.CENTER_VERTICAL);

        // 去除gridView边框
        gridView.setSelector(new ColorDrawable(0));
        //设置这个才会解决上下显示间隙问题
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Log.i(TAG, "day:" + dayNumbers[position]);

                // The header is reset before the date check: the start column is highlighted only
                // when the grid shows the starting week and month, otherwise no header is. This
                // happens even when the tap is then refused.
                if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }
                // The tapped day's date as year-month-day, built from the adapter's year and month
                // for that column and its day label.
                String str = dateAdapter.getCurrentYear(position) + "-" + dateAdapter.getCurrentMonth(position) + "-" + dayNumbers[position];
                Date date = DateUtil.StrToDate(str);
                XLog.d("zzzzzzzzzzzzzzzzzzzzzzzzzzzz" + "  " + str + "  Long" + "  " + date.getTime());

                // Days before tomorrow cannot be chosen. The selection, title and data stay as
                // they were.
                if (date.before(DateUtil.getTomorrowZero())) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    NBSEventTraceEngine.onItemClickExit();
                } else {
                    // On an accepted tap, the selection, grid highlight and title move to the
                    // tapped column, and syncData loads that day from the server.
                    selectPostion = position;
                    dateAdapter.setSeclection(position);
                    dateAdapter.notifyDataSetChanged();
                    tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                            + dateAdapter.getCurrentMonth(selectPostion) + "月"
                            + dayNumbers[position] + "日");
                    //重新加载当天数据
                    syncData();
                    NBSEventTraceEngine.onItemClickExit();
                }
            }
        });
        gridView.setLayoutParams(params);
    }

    public void setSeclection(int position) {
        // Column 0 is Sunday through 6 for Saturday: that header gets R.color.main and the others
        // finish_week_color. Value 7 clears all highlights, and any other value leaves the colours
        // unchanged.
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
     * Of the gesture callbacks, only onFling acts; the others return false and do nothing.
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
     * Kept so the same listener instance is the one registered with MainScreen.
     */
    MainScreen.MyTouchListener listener;

    public static void getCurrent() {
        // Moving past the month's last week wraps to week 1 of the next month, and December rolls
        // over to January of the next year. currentNum is recomputed for the new month.
        if (currentWeek > currentNum) {
            if (currentMonth + 1 <= 12) {
                currentMonth++;
            } else {
                currentMonth = 1;
                currentYear++;
            }
            currentWeek = 1;
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
        } else if (currentWeek == currentNum) {
            // A last week that does not end on weekday value 6 is partial. It is shown as week 1
            // of the next month, so the same seven days never appear as two different weeks.
            if (getLastDayOfWeek(currentYear, currentMonth) != 6) {
                if (currentMonth + 1 <= 12) {
                    currentMonth++;
                } else {
                    currentMonth = 1;
                    currentYear++;
                }
                currentWeek = 1;
                currentNum = getWeeksOfMonth(currentYear, currentMonth);
            }
        } else if (currentWeek < 1) {
            if (currentMonth - 1 >= 1) {
                currentMonth--;
            } else {
                currentMonth = 12;
                currentYear--;
            }
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
            currentWeek = getLastDayOfWeek(currentYear, currentMonth) == 6 ? currentNum : currentNum - 1;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A local that starts at 0 on every call, so the new grid is always added at index 1.
        int gvFlag = 0;//ViewFlipper的第gvFlag个子view

        // A left swipe needs more than 80 px of horizontal travel and less than 30 px of vertical
        // drift, plus isFling and MainScreen.flag == -1. It moves forward a week with no date
        // check.
        if (e1.getX() - e2.getX() > 80 && Math.abs(e1.getY() - e2.getY()) < 30 && isFling && MainScreen.flag == -1) {
            addGridView();
            currentWeek++;
            getCurrent();

            // The start column's header is highlighted only when the new week is the starting week
            // in the starting month; otherwise all headers are cleared.
            if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                setSeclection(currentWeekPostion);
            } else {
                setSeclection(7);
            }

            // The new week's adapter keeps the same selected column, so the selected day moves
            // exactly seven days forward.
            dateAdapter = new FutureDateAdapter(activity,
                    activity.getResources(), currentYear, currentMonth,
                    currentWeek, currentNum, selectPostion, currentWeek == 1, String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月"
                    + dayNumbers[selectPostion] + "日");
            gvFlag++;
            flipper2.addView(gridView, gvFlag);
            dateAdapter.setSeclection(selectPostion);
            flipper2.setInAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_left_in));
            flipper2.setOutAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_left_out));
            // The new grid slides in from the right; removing index 0 then detaches the old grid
            // so the flipper holds one child again.
            flipper2.showNext();
            flipper2.removeViewAt(0);

            // Syncs tasks for the same column in the new week.
            syncData();

            return true;
        } else if (e1.getX() - e2.getX() < -80 && Math.abs(e1.getY() - e2.getY()) < 30 && isFling && MainScreen.flag == -1) {
            String str = dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion];
            todayZero.setTime(todayZero.getTime());
            // The selected day goes through DateUtil.StrToDelayponeDate before the comparison,
            // unlike item clicks, which use DateUtil.StrToDate.
            Date date = DateUtil.StrToDelayponeDate(str);
            // A right swipe is refused when DateUtil.StrToDelayponeDate of the selected day falls
            // before tomorrow's midnight.
            if (date.before(DateUtil.getTomorrowZero())) {
                return false;
            } else {

                // Building the earlier week follows the same steps as a left swipe, except that
                // the selection is placed on currentWeekPostion, not on the old selected column.
                addGridView();
                currentWeek--;
                getCurrent();

                if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }

                // The adapter is created with selection 0, then setSeclection(currentWeekPostion)
                // below moves it to the start date's column.
                dateAdapter = new FutureDateAdapter(activity,
                        activity.getResources(), currentYear, currentMonth,
                        currentWeek, currentNum, 0, currentWeek == 1, String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
                dayNumbers = dateAdapter.getDayNumbers();
                gridView.setAdapter(dateAdapter);
                // Year and month come from the old selectPostion column and the day from
                // currentWeekPostion; selectPostion is only updated to match after this.
                tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                        + dateAdapter.getCurrentMonth(selectPostion) + "月"
                        + dayNumbers[currentWeekPostion] + "日");
                XLog.d("aaaaa" + dateAdapter.getCurrentYear(selectPostion) + "年"
                        + dateAdapter.getCurrentMonth(selectPostion) + "月"
                        + dayNumbers[currentWeekPostion] + "日");
                gvFlag++;
                flipper2.addView(gridView, gvFlag);
                dateAdapter.setSeclection(currentWeekPostion);
                flipper2.setInAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.push_right_in));
                flipper2.setOutAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.push_right_out));
                flipper2.showPrevious();
                flipper2.removeViewAt(0);
                // From here on, loads and titles use the start date's column in the earlier week.
                selectPostion = currentWeekPostion;
                syncData();
                return true;
            }
        }
        return false;
    }


    /**
     * Handles the remote response for one loadData call. The type is kept only so a failure can
     * reload the local store with the same view rules.
     */
    class LoadCallbackFuture extends AsyncCallBack<Response<String>> {
        private int type;

        public LoadCallbackFuture(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // Parsing and storage run on a new background thread, so the callback thread is not
            // blocked. Results reach the UI only through the refresh broadcast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // Shares the class lock with the local read, so readers see either the old
                    // stored tasks or the fully replaced set.
                    synchronized (FutureTaskListFragment.class) {
                    try {
                        Gson gson = Constants.GSON_SDF;
                        Type pageType = new TypeToken<Page<RetouchTaskDTO>>() {
                        }.getType();
                        Page<RetouchTaskDTO> page = (Page<RetouchTaskDTO>) NBSGsonInstrumentation.fromJson(gson, response.getData(), pageType);
                        List<FutureTask> itemsNew = new ArrayList<FutureTask>();
                        // A non-empty page replaces the stored own tasks with the mapped ones. A
                        // null or empty page clears them, then re-reads the store.
                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            List<Customer> customerNewList = new ArrayList<Customer>();
                            Map<String, Customer> customerNewMap = new HashMap<String, Customer>();
                            for (RetouchTaskDTO futureTaskDTO : page.getData()) {
                                // Tasks whose customer is missing or has a null or empty id are
                                // dropped and never stored.
                                if (futureTaskDTO.getCustomer() != null && futureTaskDTO.getCustomer().getId() != null && !"".equals(futureTaskDTO.getCustomer().getId())) {
                                    FutureTask futureTask = futureTaskDTO.toFutureTask();
                                    itemsNew.add(futureTask);
                                    // Customer lookup order: local store by remote id and sale
                                    // event id, then customers already created from earlier items
                                    // in this same reply, then a new Customer built from the DTO.
                                    Customer customer = CustomerService.getInstance().getByRemoteIdOwn(futureTaskDTO.getCustomer().getId(), futureTaskDTO.getCustomer().getSaleEventId());
                                    if (customer == null) {
                                        // This map stops two tasks for the same new remote
                                        // customer from creating duplicate Customer records in one
                                        // sync.
                                        customer = customerNewMap.get(futureTask.getRemoteCustomerId());
                                    }
                                    if (customer == null) {
                                        customer = futureTaskDTO.getCustomer().toCustomer();
                                        // A new customer with no consultant is assigned to the
                                        // logged-in user, from App.getLoginUser().
                                        if (StringUtil.isEmpty(customer.getConsultantId())) {
                                            customer.setConsultantId(App.getLoginUser().getId());
                                            customer.setConsultant(App.getLoginUser().getName());
                                        }
                                        customerNewList.add(customer);
                                        customerNewMap.put(customer.getRemoteId(), customer);
                                    }
                                    futureTask.setCustomer(customer);
                                }
                            }
                            // New customers are saved in one batch before the tasks, so tasks can
                            // then be linked to them.
                            if (customerNewList != null && customerNewList.size() > 0)
                                CustomerService.getInstance().saveLists(customerNewList);
                            // After saving, any task still without a customer id is given the
                            // matching customer from this reply's map again.
                            for (FutureTask futureTask : itemsNew) {
                                if (futureTask.getCustomerId() == null)
                                    futureTask.setCustomer(customerNewMap.get(futureTask.getRemoteCustomerId()));
                            }
                            // Delete, then save, under the lock: the stored own tasks become
                            // exactly this reply's valid tasks.
                            FutureTaskService.getInstance().deleteOwn();
                            FutureTaskService.getInstance().saveLists(itemsNew);
                            itemsFuture = itemsNew;
                        } else {
                            // An empty page clears the stored own tasks and re-reads the store, so
                            // the list goes empty as well.
                            FutureTaskService.getInstance().deleteOwn();
                            itemsFuture = FutureTaskService.getInstance().listOwn(0, FutureTaskListFragment.this.PAGE_SIZE).getData();
                        }
                        // Sent through the application context; uiRefreshReceiver picks it up and
                        // redraws from the local store.
                        Intent intentRefresh = new Intent();
                        intentRefresh.setAction(FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    } catch (Exception e) {
                        XLog.d("已完成任务刷新同步失败" + e.getMessage());
                        // Any parsing or storage error sends the same broadcast with key_state set
                        // to "value_state_error", so the receiver shows a network-check toast and
                        // still reloads local data.
                        Intent intentRefresh = new Intent();
                        intentRefresh.putExtra("key_state", "value_state_error");
                        intentRefresh.setAction(FITURE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // Shows the server's message if there is one, then falls back to whatever is already
            // stored locally for this type.
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg))
                UIUtil.toastLong(strMsg);
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

}
