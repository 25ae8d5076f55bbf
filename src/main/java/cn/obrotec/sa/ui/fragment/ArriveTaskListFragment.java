/*
 * Shows the arrive tasks for one selected day or month in a pull-to-refresh list, with a date bar
 * (left and right arrows, a tappable date label) and a day/month radio switch above it. Two fields
 * hold the shared state: currentDateDate, the selected date, and isDayOrMonth, which is 0 for day
 * and 1 for month; choosedCalendar is scratch space for stepping between dates. Each date change
 * updates the label, the right-arrow image and the add button's visibility, then calls loadData.
 * loadData shows a loading dialog, requests page 1 from AddArriveTaskRemoteService, parses the
 * JSON with Gson and rebuilds the adapter. The add button is shown when the selection is the
 * current day or month and opens AddArriveTaskScreen; any result other than a cancel reloads the
 * list, and onResume reloads as well.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.AddArriveTaskInfoDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AddArriveTaskRemoteService;
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.ArriveTaskListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ArriveTaskListFragment extends StateFragment implements
        RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener, View.OnClickListener {

    public static String ARRIVE_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "arrive_task_list_fragment_action_ui_refresh";
    private static String TAG = "ZzL";
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;
    private int currentWeekPostion = 0;

    /**
     * Computed when the class loads and shared by all instances. The date pickers take
     * tommorowZero afresh before each check, so their limits follow the current day.
     */
    private static Date todayZero = DateUtil.getTodayZero();
    private static Date tommorowZero = DateUtil.getTomorrowZero();

    private Date transferDate = todayZero;
    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    private static int weeksOfMonth = 0;// 12月份的周数
    private static boolean isLeapyear = false; // 是否为闰年

    private static int selectPostion = 0;
    private static boolean isStart;
    private static String[] dayNumbers = new String[7];
    private int black;
    private int white;

    Activity activity;
    MainScreen.MyTouchListener listener;
    private XListView listView;
    private ArriveTaskListAdapter adapter;
    /**
     * Every request asks for page 1 with up to 1000 rows, so one call is meant to bring back a
     * whole day or month; onLoadMore asks for PAGE + 1, which is 2, and never advances PAGE.
     */
    private int PAGE = 1;
    private int PAGE_SIZE = 1000;
    /**
     * Latest response parsed by initData or loadData; its total feeds the "已进店N个" count text,
     * including in onLoadMore.
     */
    private AddArriveTaskInfoDTO mAddArriveTaskInfoDTO;
    private TextView mArriveTaskTotal; //已进店合计

    private LinearLayout mArriveTaskNoDataHint_layout; // 没有数据提示layout
    private TextView mArriveTaskNoDataHint_txt; // 没有数据提示text
    private Button mAddArrive; //新增到店按钮
    /**
     * Rows from the latest response, handed straight to a new adapter; it is null before the first
     * response and after a failed loadData, and getItems returns it as is, so callers must handle
     * null.
     */
    private List<AddArriveTaskInfoDTO.DataBean> mList;

    /**
     * The TextView argument is not read; the fragment is created with no arguments and takes all
     * its state from initData.
     */
    public static ArriveTaskListFragment newInstance(TextView textViewCount) {
        ArriveTaskListFragment f = new ArriveTaskListFragment();
        return f;
    }

    public List<AddArriveTaskInfoDTO.DataBean> getItems() {
        return mList;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Override
    protected int getContentView() {
        return R.layout.arrive_task_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        XLog.d("initView ArriveTaskListFragment");

        // The list reports refresh and load-more gestures back to this fragment; with pull-load
        // turned off, the pull-down gesture that calls onRefresh is the path that reloads data.
        listView = (XListView) view.findViewById(R.id.list_view_arrive_task_list_fragment); //列表
        listView.setXListViewListener(this); //上拉加载
        listView.setPullLoadEnable(false); //true有上拉加载

        mAddArrive = (Button) view.findViewById(R.id.add_arrive_task_btn);
        mAddArrive.setOnClickListener(this);

        mArriveTaskTotal = (TextView) view.findViewById(R.id.txt_arrive_task_total);

        mArriveTaskNoDataHint_layout = (LinearLayout) view.findViewById(R.id.arrive_task_no_data_hint); // 无内容空布局
        mArriveTaskNoDataHint_txt = (TextView) view.findViewById(R.id.arrive_task_no_data_hint_txt); // 无内容空文本


        white = getResources().getColor(R.color.white);
        black = getResources().getColor(R.color.black);

        // The radio group, date label and arrows are injected fields, so they must already be
        // bound when initView runs, or these listener calls fail.
        radioGroupDateChoose.setOnCheckedChangeListener(this); //日期日月单选按钮
        textViewDateContent.setOnClickListener(this); //日历点击事件-屏幕中间日期
        imageViewDateLeft.setOnClickListener(this); //日历点击事件-左箭头
        imageViewDateRight.setOnClickListener(this); //日历点击事件-右箭头

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("initData ArriveTaskListFragment");
        // The dialog stays up until one of the two callbacks below dismisses it.
        UIUtil.showLoadingDialog(getActivity()); //loadignDialog


        // Each initData call resets the selection to today's midnight with a new Calendar;
        // isDayOrMonth keeps its value, but the label is always written in day format here.
        transferDate = todayZero;

        currentDateDate = DateUtil.getTodayZero(); //当前日期（默认最新日期）
        choosedCalendar = Calendar.getInstance(); //日历显示模块中的日期

        textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd")); //日历组建“日期”

        //默认进入最新页面拉取数据
        AddArriveTaskRemoteService.getInstance().getData(PAGE, PAGE_SIZE, currentDateDate, 3 - isDayOrMonth, new AsyncCallBack<Response<String>>() {
            // Success path for the first load: the count text is set from the total, and a new
            // adapter is built in both branches, so an empty or null list still replaces any old
            // rows; unlike loadData, it does not stop the list's refresh indicators.
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                UIUtil.dismissLoadingDialog(); //取消loading控件
                XLog.e("到店任务JSON数据" + response.getData());

                // The shared Gson instance in Constants parses the raw response string into the
                // DTO; a body that is not valid JSON makes Gson throw inside this callback.
                mAddArriveTaskInfoDTO = Constants.GSON_SDF.fromJson(response.getData(), AddArriveTaskInfoDTO.class); //解析response

                //设置已进店文本
                mArriveTaskTotal.setText("已进店" + mAddArriveTaskInfoDTO.getTotal() + "个");
                mList = mAddArriveTaskInfoDTO.getData();

                //判断当前数据是否为空
                if (mList == null || mList.size() == 0) {
                    mArriveTaskNoDataHint_layout.setVisibility(View.VISIBLE);

                    adapter = new ArriveTaskListAdapter(getActivity(), mList); //列表适配器
                    listView.setAdapter(adapter); //设置列表
                } else {
                    adapter = new ArriveTaskListAdapter(getActivity(), mList); //列表适配器
                    listView.setAdapter(adapter); //设置列表
                    mArriveTaskNoDataHint_layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the previous list and count stay on screen; only the dialog is closed
                // and the error logged.
                super.onFailure(t, errorNo, strMsg);

                UIUtil.dismissLoadingDialog(); //取消loadignDialog
                XLog.e("加载失败" + errorNo + strMsg);

            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 重新加载数据
     */
    public void refreshLocal() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The posted dialog changes run only after the current message finishes,
        // while loadData below starts its request right away.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView(); //关闭 N个结果的弹框
                showLoadingView(); //显示loading动画
            }
        });
        loadData(currentDateDate); //再次加载数据

    }

    /**
     * 顶部刷新
     */
    @Override
    public void onRefresh() {

        // Reloads the selected date in the current mode; onResume and onActivityResult reuse this.
        loadData(currentDateDate);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Always requests page 2 with the current date and mode. On success the parsed rows
        // replace mList and the adapter is told to redraw, while the count text still uses the
        // total from the last full load; on failure only a log line is written.
        AddArriveTaskRemoteService.getInstance().getData(PAGE + 1, PAGE_SIZE, currentDateDate, 3 - isDayOrMonth, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                AddArriveTaskInfoDTO testDriveInfoDTO = Constants.GSON_SDF.fromJson(response.getData(), AddArriveTaskInfoDTO.class);

                //设置已进店文本
                mArriveTaskTotal.setText("已进店" + mAddArriveTaskInfoDTO.getTotal() + "个");
                mList = testDriveInfoDTO.getData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                XLog.e("加载失败" + errorNo + strMsg);
            }
        });
    }

    /**
     * Closes the loading dialog and stops both the header and footer indicators of the list;
     * loadData calls this after every response, success or failure.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();

        listView.stopRefresh();
        listView.stopLoadMore();
    }


    /**
     * 日月单选按钮
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Day mode resets the selection to the current moment (not midnight) and reloads. Month
        // mode keeps the selected date and only reformats it as yyyy-MM, so if a day three days
        // back was shown, month mode loads that day's month.
        switch (checkedId) {
            case R.id.radiobtn_arrive_task_list_fragment_day:
                radioBtnDay.setBackgroundResource(R.drawable.customer_info_bg_left_2);
                radioBtnMonth.setBackgroundResource(R.drawable.customer_history_bg_right_2);
                // isDayOrMonth must be set before chooseDateArrowState and loadData, since both
                // read it to choose formats, checks and the request mode.
                isDayOrMonth = 0;
                currentDateDate = new Date();
                textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd")); //日历组建“日期”
                chooseDateArrowState(currentDateDate); //刷新箭头

                loadData(currentDateDate);
                break;

            case R.id.radiobtn_arrive_task_list_fragment_month:

                radioBtnDay.setBackgroundResource(R.drawable.customer_info_bg_null_date_left_2);
                radioBtnMonth.setBackgroundResource(R.drawable.customer_history_bg_null_date_right_2);
                isDayOrMonth = 1;

                textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM")); //日历组建“日期”
                chooseDateArrowState(currentDateDate); //刷新箭头

                loadData(currentDateDate);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //友盟统计
        MobclickAgent.onPageStart("ArriveTaskListFragment");

        // Any refresh indicator left running is stopped first; then every return to this screen
        // reloads the selected date.
        onRefreshComplete(); //停止刷新
        onRefresh(); //顶部刷新
    }

    @Override
    public void onPause() {
        super.onPause();

        //友盟统计
        MobclickAgent.onPageEnd("ArriveTaskListFragment");
    }

    @Override
    public void onClick(View v) {

        // Every exit from this method, including the early returns below, calls onClickEventExit
        // to close this enter call.
        NBSEventTraceEngine.onClickEventEnter(v, this);

        switch (v.getId()) {
            /** 日历组建“左箭头 */

            case R.id.imageview_arrive_task_list_fragment_date_left:
                // choosedCalendar is reset from the selection before each step, so earlier taps
                // leave nothing behind. Calendar.add clamps the day of the month, so going back a
                // month from a 31st into a 30-day month lands on the 30th.
                choosedCalendar.setTime(currentDateDate);
                if (isDayOrMonth == 1) {
                    choosedCalendar.add(Calendar.MONTH, -1);

                    currentDateDate = choosedCalendar.getTime(); //设置主题显示日期

                    textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM")); //设置日期中间文本
                } else {
                    choosedCalendar.add(Calendar.DAY_OF_MONTH, -1);

                    currentDateDate = choosedCalendar.getTime(); //设置主题显示日期

                    textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd")); //设置日期中间文本
                }

                // A step back is treated as leaving the current day or month: the add button is
                // hidden and the right arrow gets its white image with no date check.
                mAddArrive.setVisibility(View.GONE);
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right); // 更改右箭头白色图片

                loadData(currentDateDate);
                break;

            /** 日历组建“日期” */
            case R.id.text_view_arrive_task_list_fragment_date_content:
                // The label tap opens the picker that matches the mode; each picker sets the
                // selection itself and reloads.
                if (isDayOrMonth == 1) {
                    showYearMonthDatePicker();
                } else {

                    showDatePicker();

                }


                break;
            /** 日历组建“右箭头 */

            case R.id.imageview_arrive_task_list_fragment_date_right:

                XLog.d("~~ 2 DateUtil.isToday(currentDateDate.getTime())=" + DateUtil.isToday(currentDateDate.getTime()) + ",isDayOrMonth=" + isDayOrMonth + ",month=" + DateUtil.dateToString(new Date(), "yyyy-MM") + ",day=" + DateUtil.format(currentDateDate, "yyyy-MM-dd"));

                choosedCalendar.setTime(currentDateDate);

                //已是最新月份或最新日期时不再后移
                if (isDayOrMonth == 1 && DateUtil.format(currentDateDate, "yyyy-MM").equals(DateUtil.format(new Date(), "yyyy-MM"))) {
                    imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); // 更改右箭头不可点图片
                    UIUtil.toastLong("已是最新月份");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else if (isDayOrMonth == 0 && DateUtil.format(currentDateDate, "yyyy-MM-dd").equals(DateUtil.format(new Date(), "yyyy-MM-dd"))) { //选择的是日
                    imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); // 更改右箭头不可点图片
                    UIUtil.toastLong("已是最新日期");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // The step forward is made on choosedCalendar; chooseDateArrowState(Calendar, int)
                // copies the result into currentDateDate, which must happen before loadData reads
                // it on the next line.
                if (isDayOrMonth == 1) {
                    choosedCalendar.add(Calendar.MONTH, 1);
                    chooseDateArrowState(choosedCalendar, isDayOrMonth); //刷新箭头
                } else {
                    choosedCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    //设置日历的日期值
                    chooseDateArrowState(choosedCalendar, isDayOrMonth); //刷新箭头
                }
                loadData(currentDateDate);
                break;

            // 新增到店
            case R.id.add_arrive_task_btn:

                // Adding needs a network connection; otherwise the user gets a toast and no screen
                // opens. The add screen opens with request code 0, and its result is handled in
                // onActivityResult.
                if (!NetUtil.goodNet()) {
                    UIUtil.toastCenter("添加到店操作需在联网条件下进行");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Intent intent = new Intent(getActivity(), AddArriveTaskScreen.class);
                startActivityForResult(intent, 0);

                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 设置右箭头状态
     *
     * @param currentDateDate
     */
    public boolean chooseDateArrowState(Date currentDateDate) {
        // The parameter hides the field of the same name. It returns false and shows the disabled
        // arrow and the add button when the date is today, or, in month mode, falls in the current
        // month; otherwise it hides the add button and returns true. Both calls in
        // onCheckedChanged ignore the returned value.
        XLog.d("~~ 1 DateUtil.isToday(currentDateDate.getTime())=" + DateUtil.isToday(currentDateDate.getTime()) + ",isDayOrMonth=" + isDayOrMonth + ",month=" + DateUtil.dateToString(new Date(), "yyyy-MM") + ",day=" + DateUtil.format(currentDateDate, "yyyy-MM-dd"));

        if (DateUtil.isToday(currentDateDate.getTime()) || (isDayOrMonth == 1 && DateUtil.dateToString(new Date(), "yyyy-MM").equals(DateUtil.format(currentDateDate, "yyyy-MM")))) {


            imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
            mAddArrive.setVisibility(View.VISIBLE);
            return false;
        } else {
            mAddArrive.setVisibility(View.GONE);
            // The arrow turns white only for dates before today's midnight; any other date that is
            // not today leaves the arrow image as it was.
            if (currentDateDate.before(DateUtil.getTodayZero())) {
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
            }
            return true;
        }

    }

    /**
     * 设置右箭头状态2
     *
     * @param choosedCalendar
     * @param isDayOrMonth
     */
    public void chooseDateArrowState(Calendar choosedCalendar, int isDayOrMonth) {
        XLog.d("999999999999999999997777777777777777");


        // Unlike the Date overload, this one writes the calendar's time into the currentDateDate
        // field and also sets the label. The isDayOrMonth parameter hides the field; a value other
        // than 0 or 1 changes only currentDateDate.
        currentDateDate = choosedCalendar.getTime(); //设置主题显示日期

        if (isDayOrMonth == 1) {

            if (DateUtil.format(currentDateDate, "yyyy-MM").equals(DateUtil.format(new Date(), "yyyy-MM"))) {
                imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); //更改右箭头为蓝色
                mAddArrive.setVisibility(View.VISIBLE);

                XLog.d("999999");
            } else {
                mAddArrive.setVisibility(View.GONE);
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right); //更改右箭头为白色
                XLog.d("888888");
            }
            textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM")); //设置日期中间文本
        }
        if (isDayOrMonth == 0) {

            if (DateUtil.format(currentDateDate, "yyyy-MM-dd").equals(DateUtil.format(new Date(), "yyyy-MM-dd"))) {
                imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); //更改右箭头为蓝色
                mAddArrive.setVisibility(View.VISIBLE);
            } else {
                mAddArrive.setVisibility(View.GONE);
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right); //更改右箭头为白色
            }

            textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd")); //设置日期中间文本
        }

    }

    @InjectView(R.id.imageview_arrive_task_list_fragment_date_left)
    ImageView imageViewDateLeft;
    @InjectView(R.id.radio_group_arrive_task_list_fragment_date)
    private RadioGroup radioGroupDateChoose; //日 月 单选按钮组
    @InjectView(R.id.radiobtn_arrive_task_list_fragment_day)
    private RadioButton radioBtnDay; //日按钮
    @InjectView(R.id.radiobtn_arrive_task_list_fragment_month)
    private RadioButton radioBtnMonth; //月按钮

    @InjectView(R.id.text_view_arrive_task_list_fragment_date_content)
    private TextView textViewDateContent; //日期
    @InjectView(R.id.imageview_arrive_task_list_fragment_date_right)
    ImageView imageViewDateRight; //日期右移
    /**
     * Scratch calendar created in initData; each arrow tap reloads it from currentDateDate with
     * setTime before adding a day or a month.
     */
    private Calendar choosedCalendar; //当前选择的日期

    /**
     * Selected date, first set in initData; the arrows, the pickers, the radio switch and the
     * refresh paths all read or replace it.
     */
    private Date currentDateDate;

    private final int colorLeft = R.drawable.customer_info_bg_left_2;
    private final int colorRight = R.drawable.customer_history_bg_null_date_right_2;
    private final int colorLeftNull = R.drawable.customer_info_bg_null_date_left_2;
    private final int colorRightNull = R.drawable.customer_history_bg_right_2;

    /**
     * Besides picking the label format and the arrow checks, it sets the request mode as 3 -
     * isDayOrMonth: 3 in day mode, 2 in month mode.
     */
    private int isDayOrMonth = 0; //判断按钮-日还是月
    private final String monthFormat = "yyyy-MM";
    private final String dayFormat = "yyyy-MM-dd";

    /**
     * 选择日期，日期和箭头状态
     */
    private void showDatePicker() {

        // The listener returns false to reject a pick and true to accept it.
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                //不选择未来时间
                tommorowZero = DateUtil.getTomorrowZero();
                if (date.after(tommorowZero)) {
                    UIUtil.toastCenter("不能选择未来的日期");
                    return false;
                }

                currentDateDate = date;

                textViewDateContent.setText(DateUtil.dateToString(date, "yyyy-MM-dd")); //设置日期中间文本

                if (currentDateDate.before(DateUtil.getTomorrowZero())) {
                    // Before tomorrow's midnight, today gets the disabled arrow and the add
                    // button, and earlier days get the white arrow without it.
                    if (DateUtil.isToday(currentDateDate.getTime())) { //选择日期为今日
                        imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); //更改右箭头为蓝色
                        mAddArrive.setVisibility(View.VISIBLE);
                    } else {
                        imageViewDateRight.setImageResource(R.drawable.common_date_white_right); //更改右箭头为白色
                        mAddArrive.setVisibility(View.GONE);
                    }
                } else {
                    imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); //更改右箭头为蓝色
                    mAddArrive.setVisibility(View.GONE);
                }

                loadData(currentDateDate);

                return true;
            }
        });
    }

    private void showYearMonthDatePicker() {
        UIUtil.dateYearMonth(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                // The month limit is whatever DateUtil.endOfThisMonth returns for tomorrow's
                // midnight; a pick after that limit is rejected with a toast.
                tommorowZero = DateUtil.getTomorrowZero();
                DateUtil.endOfThisMonth(tommorowZero);
                //不选择未来时间
                if (date.after(DateUtil.endOfThisMonth(tommorowZero))) {
                    UIUtil.toastCenter("不能选择未来的月份");
                    return false;
                }


                // The arrow and the add button are set by comparing the pick with the current
                // month as yyyy-MM strings; the selection and label follow, then the list reloads.
                if (DateUtil.format(date, "yyyy-MM").equals(DateUtil.format(new Date(), "yyyy-MM"))) {
                    imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right); //更改右箭头为蓝色
                    mAddArrive.setVisibility(View.VISIBLE);
                } else {
                    imageViewDateRight.setImageResource(R.drawable.common_date_white_right); //更改右箭头为白色
                    mAddArrive.setVisibility(View.GONE);
                }

                currentDateDate = date;

                textViewDateContent.setText(DateUtil.dateToString(date, "yyyy-MM")); //设置日期中间文本

                loadData(currentDateDate);

                return true;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_CANCELED, including custom codes, reloads the selected
        // date.
        if (resultCode != Activity.RESULT_CANCELED) {
            onRefresh();
            onRefreshComplete();
        }


    }

    /**
     * Requests use the date passed in, but the empty-hint branch below tests the currentDateDate
     * field.
     */
    public void loadData(Date date) {

        UIUtil.showLoadingDialog(getActivity());

        AddArriveTaskRemoteService.getInstance().getData(PAGE, PAGE_SIZE, date, 3 - isDayOrMonth, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                UIUtil.dismissLoadingDialog(); //取消loading控件
                XLog.e("到店任务JSON数据" + response.getData());

                mAddArriveTaskInfoDTO = Constants.GSON_SDF.fromJson(response.getData(), AddArriveTaskInfoDTO.class);
                //解析response

                //设置已进店文本
                mArriveTaskTotal.setText("已进店" + mAddArriveTaskInfoDTO.getTotal() + "个");
                mList = mAddArriveTaskInfoDTO.getData();

                //判断当前数据是否不为空
                if (mList != null && mList.size() != 0) {
                    adapter = new ArriveTaskListAdapter(getActivity(), mList); //列表适配器

                    listView.setAdapter(adapter);
                    mArriveTaskNoDataHint_layout.setVisibility(View.GONE);


                } else {

                    if (currentDateDate.before(todayZero)) {
                        mArriveTaskNoDataHint_txt.setText("暂无内容");
                    } else {
                        mArriveTaskNoDataHint_txt.setText("暂无内容");
                    }

                    adapter = new ArriveTaskListAdapter(getActivity(), mList); //列表适配器

                    listView.setAdapter(adapter); //设置列表
                    mArriveTaskNoDataHint_layout.setVisibility(View.VISIBLE);

                }

                // Called last on success so the dialog and both list indicators stop after the new
                // rows are shown.
                onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                UIUtil.dismissLoadingDialog(); //取消loginDialog

                // On failure the count shows zero and mList becomes null, with the adapter built
                // on null, so getItems returns null until the next successful load; the hint
                // layout keeps whatever visibility it had.
                UIUtil.toastCenter("请检查网络连接");
                mArriveTaskTotal.setText("已进店0个");
                mList = null;

                adapter = new ArriveTaskListAdapter(getActivity(), mList); //列表适配器
                listView.setAdapter(adapter); //设置列表
                XLog.e("加载失败" + errorNo + strMsg);

                onRefreshComplete();

            }
        });

    }

    /**
     * 监听广播
     */
    private class Time extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
