/*
 * Displays the signed-in user's retouch tasks for one day picked on a week-mode calendar, with a
 * count and completion summary above the list. Picking a date or refreshing calls
 * RetouchTaskRemoteService with transferDate. RetouchLoadCallback then parses the page on a single
 * background executor, merges customers into the local store, and rewrites or checks that day's
 * tasks. It also stores total, finish and percent in preferences under keys suffixed by the day
 * string, then broadcasts RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH. The receiver runs
 * showRetouchDataAsyncTask, which reads the day back from the database and binds it, so the
 * adapter is fed only from the database. A per-phone preference holding the server timestamp
 * decides whether today's tasks are replaced or passed to the checking save.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.RetouchTaskListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.DisplayUtils;
import cn.obrotec.sa.util.PreferencesUtil;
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
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.inject.InjectView;

@NBSInstrumented
public class RetouchTaskListFragment extends StateFragment implements XListView.IXListViewListener, View.OnClickListener, OnDateSelectedListener {
    /**
     * Broadcast action sent after each processed response or processing error; the receiver
     * registered in initData reacts by reloading the list from the database.
     */
    public static String RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "retouch_task_list_fragment_action_ui_refresh";
    private XListView listView;

    private List<RetouchTask> mRetouchTaskList;

    /**
     * Message code handled by handler, which clears the stored sync timestamp and starts a new
     * sync.
     */
    private static final int RELOAD_RETOUCH_TASK = 0x1;
    /**
     * Static, so it holds the month label of the most recently initialized instance.
     */
    private static TextView tvDate;
    private static String TAG = "QmW";
    private static SpecialCalendar sc = null;
    private static String[] dayNumbers = new String[7];
    /**
     * Default-locale date format, used only by getSelectedDatesString.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    private LinearLayout mRetouchTaskNoDataHint_layout;
    Bundle savedState;

    @InjectView(R.id.calendarView)
    MaterialCalendarView widget;

    /**
     * Reads the total for the day held in transferDateStr, so the value follows whatever date the
     * last callback set. Any exception from the lookup yields null, and the cached field is
     * overwritten either way. Both null and -1 make remainderOfRetouchTask hide the count line.
     */
    public Long getTotal() {
        try{
        total = PreferencesUtil.getLong("retouch_task_total_num_total"+getTransferDateStr());
        }catch (Exception e){
            total = null ;
        }
        return total;
    }



    /**
     * Persists under the same date-suffixed key getTotal reads, so transferDateStr must already
     * name the intended day before this is called; -1 is written on failures to mark the total as
     * unknown.
     */
    public void setTotal(Long total) {
         PreferencesUtil.putLong("retouch_task_total_num_total"+getTransferDateStr(), total);
        this.total = total;
    }

    private Long total;
    public Integer getFinish() {
        return finish;
    }

    /**
     * Stores the value per day in preferences, but getFinish returns only the in-memory field, so
     * the label shows whatever the latest callback set.
     */
    public void setFinish(Integer finish) {
        PreferencesUtil.putInt("retouch_task_total_numfinish"+getTransferDateStr(), finish);
        this.finish = finish;
    }

    private Integer finish;
    public String getPercent() {
        return percent;
    }

    /**
     * Like setFinish, this persists per day while getPercent reads only the in-memory field.
     */
    public void setPercent(String percent) {
        PreferencesUtil.putString("retouch_task_total_numpercent"+getTransferDateStr(), percent);
        this.percent = percent;
    }

    private String percent;

    public Date getTime() {
        return time;
    }

    /**
     * The time is kept only while the KEY_IS_CLEAR_TASK preference is false; otherwise the call is
     * ignored and the previous value stays.
     */
    public void setTime(Date time) {
        if(!PreferencesUtil.getBoolean(Constants.KEY_IS_CLEAR_TASK)) this.time = time;
    }

    private Date time;
    public String getTransferDateStr() {
        return transferDateStr;
    }

    public void setTransferDateStr(String transferDateStr) {
        this.transferDateStr = transferDateStr;
    }

    /**
     * Day string in yyyy-MM-dd form for the load being processed. It is written on the callback's
     * background thread and used as the preference-key suffix and as the day filter for database
     * reads and deletes.
     */
    private String transferDateStr;

    private static Date todayZero = DateUtil.getTodayZero();//获取今天0点的时间
    private static String currentDate = "";
    private RetouchTaskListAdapter mRetouchTaskListAdapter;

    /**
     * Upper bound on rows read from the database for one day; nothing pages beyond it.
     */
    private int PAGE_SIZE = 2000;
    /**
     * First visible row, captured when scrolling stops. It is saved in onSaveInstanceState and
     * restored with setSelection when the adapter is rebound.
     */
    private int listPosition = 0;
    /**
     * Creates the fragment with an externally owned count label, which initView later replaces
     * with the label found in the layout. Also refreshes the static currentDate from todayZero,
     * which is computed once when the class loads.
     */
    public static RetouchTaskListFragment newInstance(TextView textViewCount) {
        RetouchTaskListFragment f = new RetouchTaskListFragment();
        f.setTextViewCount(textViewCount);
        currentDate = Constants.SDF_YMD.format(todayZero);
        return f;
    }

    public List<RetouchTask> getItems() {
        return mRetouchTaskList;
    }


    private GestureDetector gestureDetector = null;

    /**
     * Casts the host to MainScreen, so any other host activity makes this throw
     * ClassCastException. Touch events reach gestureDetector only while it is non-null.
     * listPosition is restored from the bundle before the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        activity = getActivity();

        /*把GestureDetector对象 gestureDetector加入到MainScreen类中的监听类中*/
        listener = new MainScreen.MyTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
            }
        };
        ((MainScreen) activity).registerMyTouchListener(listener);
        if (mRetouchTaskListAdapter != null) {
            mRetouchTaskListAdapter.notifyDataSetChanged();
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

    @Override
    protected int getContentView() {
        return R.layout.retouch_task_list_fragment;
    }

    /*获取MainScreen对象*/
    Activity activity;
    MainScreen.MyTouchListener listener;

    /**
     * Wires the list, the today click target, the month label and the calendar. The label adds one
     * to Calendar.MONTH because that field is zero-based, e.g. March gives 2 and shows 3月.
     * Selecting today on the widget matches the initial true value of choosedToday.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        XLog.d("initView RetouchTaskListFragment");
        listView = (XListView) view.findViewById(R.id.list_view_retouch_task_list_fragment);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        view.findViewById(R.id.text_view_retouch_task_list_fragment_today).setOnClickListener(this);
        textViewCount = (TextView) view.findViewById(R.id.text_view_retouch_task_list_fragment_count_);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDate.setText(   Calendar.getInstance().get(Calendar.YEAR)+"年"+ (   Calendar.getInstance().get(Calendar.MONTH)+1 )   +"月"  );
        mRetouchTaskNoDataHint_layout = (LinearLayout) view.findViewById(R.id.arrive_retouch_task_no_data_hint);

        // Created once and reused; onDateSelected adds them to the widget as the selection moves
        // onto or off today.
        todayWhiteDecorator=new TodayWhiteDecorator();
        todayDecorator=new TodayDecorator();
        widget.setOnDateChangedListener(this);

        final int color = getResources().getColor(R.color.main);
        widget.setArrowColor(color);
        widget.setSelectionColor(color);
         widget.setDateSelected(Calendar.getInstance(),true);
    }

    /**
     * Registers the refresh receiver before any load starts, since the first load's callback
     * reports completion only through that broadcast. Tile width divides the screen width in dp by
     * seven so a week fills the row, e.g. 1080 px at density 3 gives 360 dp and tiles of 51 dp by
     * integer division.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("initData RetouchTaskListFragment");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
        getActivity().registerReceiver(uiRefreshReceiver, uiRefreshIntent);
        widget.state()
                .edit()
                .setCalendarDisplayMode(CalendarMode.WEEKS)
                .commit();
        widget.setTopbarVisible(false);
        widget.setTileHeightDp(30);
        widget.setTileWidthDp(DensityUtil.px2dip(getActivity() , DisplayUtils.getDisplayMetricsScreenWidth(getActivity())) / 7);

        // The first network load starts half a second after setup with type 0, so a failure falls
        // back to local rows and then retries once as type 3.
        new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  loadData(0);
              }
          }, 500);

    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, e.g.
     * if initData never ran; the exception is logged instead of propagating.
     */
    @Override
      public void onDestroy() {
        super.onDestroy();
         try {
            getActivity().unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }

    }
    private int loadType = 0;
    /**
     * One static thread shared by every instance, so responses are processed one after another in
     * submission order and database writes from two loads never interleave.
     */
    private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();


    private TodayDecorator todayDecorator;
    private TodayWhiteDecorator todayWhiteDecorator;

    /**
     * The type marks the caller: 0 for the initial load or a retry, 1 for pull-to-refresh, 2 for
     * load-more, 3 for a sync after a date change or message. Only type 0 posts the loading view
     * here. The type is passed to the callback so onFailure can choose how the local fallback
     * behaves. No request is made while App.getUser(true) is null, and dismissLoadingView runs as
     * soon as the request call returns.
     */
    private void loadData(final int type) {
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
        XLog.e("选择日期 transferDate=" + DateUtil.format(transferDate, "yyyy-MM-dd HH:mm"));

        if (App.getUser(true) != null) {
            // A null transferDate, meaning no date has been picked yet, sends the current time.
            RetouchTaskRemoteService.getInstance().retouchTaskList(transferDate == null ? new Date().getTime() : transferDate.getTime(), new RetouchLoadCallback(type));
        }
        dismissLoadingView();
    }

    /**
     * Public entry for a network sync of the selected day, equivalent to loadData(3).
     */
    public void syncData() {
        loadData(3);
    }


    /**
     * Handles one request's response. It snapshots the fragment's transferDate at construction, so
     * a date picked while the request is in flight does not change which day this response is
     * stored under.
     */
    class RetouchLoadCallback extends AsyncCallBack<Response<String>> {
        private int type;
        private final Date transferDate = RetouchTaskListFragment.this.transferDate;

        public RetouchLoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // Parsing and database work leave the main thread; the UI is touched afterwards only
            // through the broadcast.
            SYNC_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    android.os.Process
                            .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Gson gson = Constants.GSON_SDF;
                        Type pageType = new TypeToken<Page<RetouchTaskDTO>>() {
                        }.getType();
                        Page<RetouchTaskDTO> page = (Page<RetouchTaskDTO>) NBSGsonInstrumentation.fromJson(gson, response.getData(), pageType);
                        List<RetouchTask> itemsNew = new ArrayList<>();
                        // Server timestamp as a millisecond string. It is set only when the
                        // response has a time and the request was for today or for no date, so for
                        // any other day it stays null.
                        String time = null;
                        boolean isReLoadRetouch = false;
                        XLog.d("BOLAN  RetouchTaskListFragment 接口返回---->  count:" + page.getTotal() + "----" + App.getLoginUser().getPhone()  );

                         transferDateStr = (transferDate == null ? DateUtil.format(new Date(), "yyyy-MM-dd") : DateUtil.format(transferDate, "yyyy-MM-dd"));
                        setTransferDateStr(transferDateStr);
                        if (page != null && page.getTotal() != null) {
                            // The preference key is built from transferDateStr, which was set
                            // above to this load's date.
                            setTotal(page.getTotal());
                            totalItemCount =  page.getTotal();

                            XLog.d("BOLAN  RetouchTaskListFragment 接口返回---->totalItemCount=" + String.valueOf(totalItemCount) +",  count:" + page.getTotal() + "----" + App.getLoginUser().getPhone()  );
                        }
                            // Only today's responses set time, which feeds the per-phone sync
                            // timestamp; past and future days never reach the checking save.
                            if (page != null && page.getTime() != null && ( transferDate == null || DateUtil.isToday(transferDate.getTime()))) {
                                setTime(page.getTime());
                            time =  page.getTime().getTime()+"";
                        }
                         if (page != null &&  page.getPercent() != null ) {
                             setPercent(page.getPercent());
                         }
                         if (page != null &&  page.getFinish() != null ) {
                            setFinish(page.getFinish());
                        }
                         final   Date requestTime= new Date();

                        if (page != null && page.getData() != null && page.getData().size() > 0) {
                            List<Customer> customerNewList = new ArrayList<>();
                            Map<String,Customer> customerNewMap = new HashMap<>();

                            // Each DTO becomes a task tagged with the day string. DTOs whose
                            // customer, or customer id, is null or empty are dropped before
                            // anything else.
                            for (RetouchTaskDTO retouchTaskDTO : page.getData()) {
                                /*添加数据有效性校验*/
                                if(retouchTaskDTO.getCustomer()==null || retouchTaskDTO.getCustomer().getId() ==null || "".equals(retouchTaskDTO.getCustomer().getId())){
                                    continue;
                                }

                                RetouchTask retouchTask = retouchTaskDTO.toRetouchTask(transferDateStr);

                                // Only today's tasks get a request time, and all of them share the
                                // single instant taken before the loop.
                                if(transferDate == null   ||  DateUtil.isToday(transferDate.getTime())) retouchTask.setRequestTime(requestTime);
                                itemsNew.add(retouchTask);
                                //如果在当前销售事件下则查询客户，同时更新本地客户数据

                                Customer customer = CustomerService.getInstance().getByRemoteIdOwn3(retouchTaskDTO.getCustomer().get_id(), retouchTaskDTO.getCustomer().getSaleEventId());
                                if(customer==null){
                                    try{
                                        customer =  retouchTaskDTO.getCustomer().toCustomer();
                                    }catch (Exception e){
                                        XLog.d("qiaomu  "+retouchTaskDTO.getId()+"     ");
                                    }

                                    if (customer!=null){
                                        if(  !StringUtil.isEmpty(customer.getConsultantId()) &&  App.getLoginUser()!=null && !customer.getConsultantId().equals(App.getLoginUser().getId()))continue;
                                        if(StringUtil.isEmpty(customer.getConsultantId())){
                                            customer.setConsultantId(App.getLoginUser().getId());
                                            customer.setConsultant(App.getLoginUser().getName());
                                        }
                                        customerNewList.add(customer);
                                        customerNewMap.put(customer.getRemoteId(), customer);
                                    }
                                }else if(transferDate==null || !transferDate.before(DateUtil.getTodayZero())){//本地已有该客户，且任务不在过去时才更新本地数据
                                    try{
                                        Customer customerTmp = retouchTaskDTO.getCustomer().toCustomer();

                                         if (StringUtil.isNotEmpty(customerTmp.getStatus())) {
                                             customer.setStatus(customerTmp.getStatus());
                                        }
                                        if (StringUtil.isNotEmpty(customerTmp.getCarType())) {
                                             customer.setCarType(customerTmp.getCarType());
                                        }
                                        if (StringUtil.isNotEmpty(customerTmp.getPhone())) {
                                            customer.setPhone(customerTmp.getPhone());
                                        }
                                        // For today, a server status of 有效客户 with level F or 战败
                                        // puts the local status back to 有效客户 without touching the
                                        // level. Otherwise a server status of 战败客户 sets level 战败,
                                        // and anything else copies the server level. E.g. status
                                        // 战败客户 with level B stores 战败, while a future day with
                                        // 有效客户 and F copies F.
                                        if (StringUtil.isNotEmpty(customerTmp.getWillingLevel())) {
                                            //今天的有效客户且意向级别为F或战败时，保持有效客户状态
                                            if ((transferDate==null || DateUtil.isToday(transferDate.getTime()))&&customerTmp.getStatus()!=null&&customerTmp.getStatus().equals("有效客户")&&( customerTmp.getWillingLevel().equals("F")|| customerTmp.getWillingLevel().equals("战败"))){
                                                customer.setStatus("有效客户");
                                            }else if(StringUtil.isNotEmpty(customerTmp.getStatus())&&customerTmp.getStatus().equals("战败客户")){
                                                customer.setWillingLevel("战败");
                                            }else {
                                                customer.setWillingLevel(customerTmp.getWillingLevel());
                                            }
                                        }
                                        customerNewList.add(customer);
                                        customerNewMap.put(customer.getRemoteId(), customer);
                                    }catch (Exception e){
                                        XLog.d("qiaomu  "+retouchTaskDTO.getId()+"     ");
                                    }

                                }
                                if(customer!=null)  retouchTask.setCustomer(customer);
                            }
                            // Customers are saved in reverse order of collection, so the first
                            // task's customer is written last.
                            if (customerNewList != null && customerNewList.size() > 0){
                                List<Customer> customerNewListReverse=new ArrayList<Customer>();
                                for(int i=customerNewList.size()-1;i>=0;i--){
                                    customerNewListReverse.add(customerNewList.get(i));
                                }
                                CustomerService.getInstance().saveLists(customerNewListReverse);
                            }
                            // Tasks whose getCustomerId() is null look up their remote customer id
                            // in customerNewMap. The map holds only customers created or merged in
                            // this pass, so a miss sets null.
                            for(RetouchTask retouchTask : itemsNew){
                               if(retouchTask.getCustomerId()==null) {
                                    retouchTask.setCustomer(customerNewMap.get(retouchTask.getRemoteCustomerId()));
                                }
                            }
                            // Chooses one of three storage paths. A past or future day replaces
                            // all local tasks for that day. For today, a server timestamp plus a
                            // non-empty stored timestamp for the user's phone sends the items
                            // through saveLists_check_branch. For today without both timestamps,
                            // the day's tasks are replaced.
                            if (transferDate!=null && !DateUtil.isToday(transferDate.getTime())) {
                                XLog.d("过去或未来 ,transferDate:" + ( transferDate == null || DateUtil.isToday(transferDate.getTime()))+",");
                                RetouchTaskService.getInstance().deleteOwnDay(transferDateStr);
                                mRetouchTaskList = itemsNew;
                                RetouchTaskService.getInstance().saveLists_new(itemsNew);

                            } else if(!StringUtil.isEmpty( time)&&!StringUtil.isEmpty(PreferencesUtil.getString(App.getLoginUser().getPhone()))){
                                XLog.d("今天 有时间戳,transferDate:" + ( transferDate == null || DateUtil.isToday(transferDate.getTime()))+",transferDate= "+(transferDate == null ? "null":transferDate.getTime()));
                                RetouchTaskService.getInstance().saveLists_check_branch(itemsNew);
                            } else{
                                XLog.d("今天 无时间戳,transferDate:" + ( transferDate == null || DateUtil.isToday(transferDate.getTime()))+",transferDateStr="+transferDateStr+",transferDate= "+(transferDate == null ? "null":transferDate.getTime()));
                                RetouchTaskService.getInstance().deleteOwnDay(transferDateStr);
                                mRetouchTaskList = itemsNew;
                                RetouchTaskService.getInstance().saveLists_new(itemsNew);

                            }
                        } else{
                          // With no tasks returned, local rows are deleted only for a past or
                          // future day. Because time is always null there, the check reduces to
                          // transferDate being set and not today. An empty response for today
                          // leaves today's rows untouched.
                          if(StringUtil.isEmpty(time) && transferDate!=null && (! DateUtil.isToday(transferDate.getTime()))) {
                              XLog.d("无时间戳则删除，无时间戳的情况是过去/未来任务 time.isEmpty="+StringUtil.isEmpty( time)+",（transferDate=null或者是今天）：="+(transferDate!=null && !DateUtil.isToday(transferDate.getTime())));
                                RetouchTaskService.getInstance().deleteOwnDay(transferDateStr);
                          }

                          XLog.d("YUNFAN  RetouchTaskListFragment page为null或者网络获取Size = 0 time---->" + time+",&&&&,"+itemsNew.size()+",transferDateStr="+transferDateStr);
                        }

                        // The list handed to the UI is re-read from the database rather than taken
                        // from itemsNew, so rows kept by the checking save appear too.
                        mRetouchTaskList = RetouchTaskService.getInstance().listOwn(0, PAGE_SIZE,transferDateStr).getData();

                        // For today, the total is replaced by the count of rows actually stored,
                        // e.g. a server total of 12 with 10 stored rows keeps 10. The server time
                        // is remembered under the phone only when it falls on today, which enables
                        // the checking save next time.
                        if (transferDateStr.equals(DateUtil.format(new Date(), "yyyy-MM-dd"))) {

                                setTotal(mRetouchTaskList == null ? 0 : Long.parseLong("" + mRetouchTaskList.size()));
                            if(mRetouchTaskList != null){
                                XLog.d("YUNFAN  今日 RetouchTaskListFragment 从本地库中获取到的 mRetouchTaskList.size = " + mRetouchTaskList.size());
                            }else{
                                XLog.d("YUNFAN  今日 RetouchTaskListFragment 从本地库中获取到的 mRetouchTaskList.size = null");
                            }
                            if(StringUtil.isNotEmpty( time)&&DateUtil.isToday(page.getTime().getTime())){
                                XLog.d("YUNFAN  今日 RetouchTaskListFragment time= "+time);
                                PreferencesUtil.putString(App.getLoginUser().getPhone(), (time + ""));
                            }


                        }
                        XLog.d("YUNFAN  RetouchTaskListFragment 最终显示数据 DB  time---->" + time+",transferDateStr="+transferDateStr+",&&&&，"+(mRetouchTaskList == null ? 0 : Long.parseLong("" + mRetouchTaskList.size())));
                        // The broadcast makes the receiver reload the list on the main thread; the
                        // message path instead clears the timestamp and syncs again.
                        if(isReLoadRetouch==false) {
                            final Intent intentRefresh = new Intent();
                             intentRefresh.setAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                            App.getApp().sendBroadcast(intentRefresh);
                        }else{
                            Message msg = new Message();
                            msg.what = RELOAD_RETOUCH_TASK;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        setTotal( -1L);
                        XLog.d("回访任务刷新同步失败" + e.getMessage());
                        final Intent intentRefresh = new Intent();
                         intentRefresh.putExtra("key_state", "value_state_error");
                         intentRefresh.setAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                        App.getApp().sendBroadcast(intentRefresh);
                    }
                }
            });

        }

        /**
         * On network failure the total is marked unknown, the server message is shown, and local
         * rows are displayed with the same type. A type-0 failure therefore makes the display
         * task's onFinally call loadData(3); if that also fails, it runs as type 3 and the chain
         * ends.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
             setTotal(-1L);
            dismissLoadingView();
            UIUtil.toastLong(strMsg);
            showRetouchDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

    /*
         * 刷新本地数据
         */
    public void refreshLocal() {
        // Shows only stored rows, with no network call. Type 5 skips the no-data hint and error
        // view, which need type 3, and the follow-up sync, which needs type 0.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

        showRetouchDataAsyncTask(5).execute();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Type 1 is only passed on to the callback; it posts no loading view.
        loadData(1);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Pull-load is turned off in initView; type 2 is handled here the same way as type 1.
        loadData(2);
    }


    /**
     * Stops both list indicators and any loading dialog; it runs after each broadcast and after a
     * network failure.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private TextView textViewCount;

    public TextView getTextViewCount() {
        return textViewCount;
    }

    public void setTextViewCount(TextView textViewCount) {
        this.textViewCount = textViewCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RetouchTaskListFragment"); //统计页面
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // listPosition is carried in outState and read back in onActivityCreated.
        super.onSaveInstanceState(outState);

        saveStateToArguments();
        outState.putInt("listPosition", listPosition);
    }
 /**
  * Clearing the per-phone timestamp before syncData makes the next successful load for today take
  * the full replace path instead of saveLists_check_branch. This runs only when the phone is
  * non-null.
  */
 private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            XLog.d("msg.what=" + msg.what);
            switch (msg.what) {
               case RELOAD_RETOUCH_TASK:
                    if(  App.getLoginUser().getPhone()!=null) {
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                        syncData();
                    }
                     break;
                default:
                    break;
            }
        }
    };
    /**
     * Reacts to each refresh broadcast by starting the type-3 display task, which reads the
     * selected day from the database and may show the no-data hint or the error view.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XLog.d("RetouchTaskListFragment uiRefreshReceiver");
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            showRetouchDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };
    private void saveStateToArguments() {
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RetouchTaskListFragment"); //统计页面
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        v.getId();
        NBSEventTraceEngine.onClickEventExit();
    }

    private Date transferDate;

    /**
     * Shows today's and expired task counts from preferences unless both are zero, in which case
     * the label keeps its previous text.
     */
    public void updateTitleLabel() {
        if(!(PreferencesUtil.getInt("key_today_task_num")==0&&PreferencesUtil.getInt("key_expired_task_num")==0)) {
            textViewCount.setText(Html.fromHtml("今日任务"+PreferencesUtil.getInt("key_today_task_num")+"个，" + "过期任务"+PreferencesUtil.getInt("key_expired_task_num")+"个"));
        }
    }
    /**
     * 查询回访任务的完成率
     */
    public void remainderOfRetouchTask(List<RetouchTask> retouchTaskItems) {
        // The first branch covers no date, today, and any instant after today's midnight, that is
        // today and the future; the else covers past days. Future days show only the total, today
        // shows the total, finished count and percent, and past days show planned, actual and
        // rate. A null or -1 total hides and clears the label, and getTotal uses the
        // transferDateStr from the last callback.
        if ((transferDate == null || DateUtil.isToday(transferDate.getTime())) || (transferDate != null && transferDate.after(DateUtil.getTodayZero()))) {
            if (getTotal() != null&&getTotal()!=-1) {
                textViewCount.setVisibility(View.VISIBLE);
                if ((transferDate != null && !DateUtil.isToday(transferDate.getTime()))) {
                    textViewCount.setText(Html.fromHtml("共" + getTotal() + "个"));
                } else {
                    textViewCount.setText(Html.fromHtml("共" + getTotal() + "个，已完成" + getFinish() + "个，当前完成率" + getPercent()));
                }
            } else {

                textViewCount.setVisibility(View.GONE);
                textViewCount.setText("");
            }
            XLog.e("9999999~~~~~~~~今天="+(transferDate == null|| DateUtil.isToday(transferDate.getTime()))+",未来="+(transferDate != null && transferDate.after(DateUtil.getTodayZero())));
        } else {
            if (transferDate != null && transferDate.before(DateUtil.getTodayZero())) {
                XLog.d("88888888~~~~~~~~过去" );
                if (getTotal() != null&&getTotal()!=-1) {

                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText(Html.fromHtml("计划完成" + getTotal() + "个，实际完成" + getFinish() + "个，完成率" + getPercent()));
                } else {

                    textViewCount.setVisibility(View.GONE);
                    textViewCount.setText("");
                }
            }

        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay calendarDay, boolean selected) {
        if(calendarDay!=null){
            XLog.d("onDateSelected 1 transferDate=" + DateUtil.format(calendarDay.getDate(), "yyyy-MM-dd HH:mm:ss")
                            + "," + DateUtil.getTodayZero().getTime()
                            + "," + calendarDay.getCalendar().getTime().getTime()
                            + "," + DateUtil.getTomorrowZero().getTime()

            );
            // Moves the chosen day's midnight forward by 22 hours so the instant stays inside that
            // day but lies strictly after its midnight. For tomorrow it is then later than
            // DateUtil.getTomorrowZero(), and the display task flags it 1 instead of 0. Today
            // instead uses the current instant.
            transferDate = new Date(calendarDay.getDate().getTime()+22*60*60*1000);
            if(DateUtil.isToday( transferDate.getTime())){
            transferDate =  new Date();
            }

            XLog.d("onDateSelected 2  calendarDay=" + DateUtil.format(calendarDay.getDate(), "yyyy-MM-dd HH:mm:ss")+",transferDate="+DateUtil.format(transferDate, "yyyy-MM-dd HH:mm:ss"));
            // CalendarDay months are zero-based, hence the plus one.
            tvDate.setText(calendarDay.getYear()+"年"+(calendarDay.getMonth()+1)+"月");
            // choosedToday tracks whether today is the selected day. Moving onto today adds the
            // decorator that paints today's number white, and moving off adds the one that paints
            // it in the main color. Decorators are added on each move and never removed here.
            if (DateUtil.isToday(calendarDay.getCalendar().getTime().getTime())&&!choosedToday){
                choosedToday=true;
                widget.addDecorator(todayWhiteDecorator);
            }else if(choosedToday){
                choosedToday=false;
                widget.addDecorator(todayDecorator);
            }

        }

         showRetouchDataAsyncTask(3);
        // Fetches the newly picked day; the list updates when the callback's broadcast arrives.
        syncData();


    }

    /**
     * Returns No Selection when the widget has no selected date, otherwise the date in FORMATTER's
     * format.
     */
    private String getSelectedDatesString() {
        CalendarDay date = widget.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return FORMATTER.format(date.getDate());
    }
    /**
     * Today is captured once in the constructor, so the match is against the day on which initView
     * built this instance.
     */
    private class TodayWhiteDecorator implements DayViewDecorator {
        private final CalendarDay today;

        public TodayWhiteDecorator() {
            today = CalendarDay.today();
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)));
        }
    }
    /**
     * Matches the same captured day as TodayWhiteDecorator but colors it with R.color.main.
     */
    private class TodayDecorator implements DayViewDecorator {
        private final CalendarDay today;

        public TodayDecorator() {
            today = CalendarDay.today();
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)));
        }
    }
private Long totalItemCount=0l;
    private int flagInit = 0;
    /**
     * Builds a task without starting it; callers must call execute(). call() re-reads the selected
     * day in the background and onSuccess binds it. Type 3 enables the no-data hint and error
     * view, and type 0 triggers a network sync in onFinally.
     */
    private SafeAsyncTask<String> showRetouchDataAsyncTask(final int type) {
        XLog.d("RetouchTashListFragment showRetouchDataAsyncTask type="+type);
        SafeAsyncTask<String> showRetouchDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                // Derived from transferDate at run time, not from transferDateStr, so it reflects
                // the latest pick even if a callback for another day has just finished.
                String date = (transferDate == null ? DateUtil.format(new Date(), "yyyy-MM-dd") : DateUtil.format(transferDate, "yyyy-MM-dd"));
                mRetouchTaskList = RetouchTaskService.getInstance().listOwn(0, PAGE_SIZE,date).getData();
                // An empty local list for today clears the per-phone timestamp, which forces the
                // next response for today into the full replace path.
                if( date.equals(DateUtil.format(new Date(),
                        "yyyy-MM-dd"))&&(mRetouchTaskList==null || mRetouchTaskList.size() == 0) ){
                    PreferencesUtil.putString(App.getLoginUser().getPhone(), "");
                }
                XLog.e("RetouchTaskListFragment showRetouchDataAsyncTask mRetouchTaskList ="+mRetouchTaskList.size());
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // The hint is hidden whenever rows exist but shown only for type 3; other types
                // leave it as it was.
                if (mRetouchTaskList != null && mRetouchTaskList.size() != 0) {
                    dismissResultView();
                    mRetouchTaskNoDataHint_layout.setVisibility(View.GONE);
                } else {
                    if (type == 3) {
                        mRetouchTaskNoDataHint_layout.setVisibility(View.VISIBLE);
                    }

                }
                // Flag passed to the adapter: -1 before today's midnight, 1 after tomorrow's
                // midnight, 0 for today or no date. The 22-hour offset from onDateSelected keeps
                // tomorrow out of 0.
                int flagRetouchTask = 0;
                if (transferDate != null) {
                    if (transferDate.before(DateUtil.getTodayZero())) {
                        flagRetouchTask = -1;
                    } else if (transferDate.after(DateUtil.getTomorrowZero())) {
                        flagRetouchTask = 1;
                    } else {
                        flagRetouchTask = 0;
                    }
                }
                // The first bind creates the adapter and a scroll listener that records the first
                // visible row when scrolling stops. Later binds reuse the adapter, update its flag
                // and rows, and jump back to listPosition.
                if (mRetouchTaskListAdapter == null) {
                    XLog.d("YUNFAN RetouchTaskListFragment 1 mRetouchTaskListAdapter == null flagRetouchTask=" + flagRetouchTask);
                    mRetouchTaskListAdapter = new RetouchTaskListAdapter(getActivity(), mRetouchTaskList, true, flagRetouchTask);
                    listView.setAdapter(mRetouchTaskListAdapter);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                listPosition = listView.getFirstVisiblePosition();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                        }
                    });

                } else {
                    XLog.d("YUNFAN RetouchTaskListFragment 2 flagRetouchTask=" + flagRetouchTask + ",mRetouchTaskList.size=" + (mRetouchTaskList == null ? "null" : mRetouchTaskList.size()));
                    mRetouchTaskListAdapter.setFlagRetouchTask(flagRetouchTask);
                    listView.setAdapter(mRetouchTaskListAdapter);
                    listView.setSelection(listPosition);
                    mRetouchTaskListAdapter.refreshList(mRetouchTaskList);
                    mRetouchTaskListAdapter.notifyDataSetChanged();
                }

                remainderOfRetouchTask(mRetouchTaskList);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only type 3 shows the error view. Its retry clears the per-phone timestamp when
                // the last callback's day is today and nothing is loaded, then starts a type-0
                // load.
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            if(transferDateStr!=null && transferDateStr.equals(DateUtil.format(new Date(),
                                    "yyyy-MM-dd"))&&(mRetouchTaskList==null || mRetouchTaskList.size() == 0) ){
                                PreferencesUtil.putString(App.getLoginUser().getPhone(), "");
                            }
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

                if (type == 0) { //type ==0，本地加载显示后，如果列表数据为0，则刷新网络，显示loading状态等待
                    loadData(3);
                    if (mRetouchTaskList==null||mRetouchTaskList.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }
            }
        };
        return showRetouchDataAsyncTask;
    }

    /**
     * Starts true because initView selects today on the widget.
     */
    private boolean choosedToday = true;
}
