/*
 * Shows the test-drive agreements for one chosen day or month, fetched from
 * TestDriveAgreementRemoteService, and lets the user move the date with left and right arrows, day
 * and month pickers, a one-week day grid and horizontal flings over that grid. newInstance fills
 * the static calendar fields (today's year, month, day, its week row and the month's row count)
 * before any view exists, and initView builds the first week grid from them. initData sends the
 * first query; onResume, onActivityResult and pull-to-refresh go through onRefresh and loadData,
 * which re-query for currentDateDate. Every query passes 3 - isDayOrMonth as its period argument,
 * so day mode sends 3 and month mode sends 2. The calendar fields are static, so every instance of
 * the class shares them, and flings reach the fragment only through a touch listener registered on
 * the host, which must be a MainScreen.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.TestDriveInfoDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.TestDriveAgreementRemoteService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.TestDriveImgLoadScreen;
import cn.obrotec.sa.ui.adapter.RetouchDateAdapter;
import cn.obrotec.sa.ui.adapter.TestDriveAgreementListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.SpecialCalendar;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 试驾协议Fragment
 */
public class TestDriveListFragment extends StateFragment implements RadioGroup.OnCheckedChangeListener,
        XListView.IXListViewListener, View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Log tag used only by the grid's item-click log line.
     */
    private static String TAG = "ZzL";

    private ImageButton title_back_btn;
    /**
     * 日期选择默认为当天，因此默认为当天开始时间
     */
    private static Date todayZero = DateUtil.getTodayZero();

    /**
     * Pull-to-refresh list whose adapter is rebuilt on each successful or failed load.
     */
    private XListView mListView;
    private Button mAddTestDrive;
    /**
     * Empty-state hint, made visible when a response carries a null or empty data list.
     */
    private LinearLayout hint_txt;
    /**
     * 左边日期按钮
     */
    @InjectView(R.id.imageview_test_drive_list_fragment_date_left)
    ImageView imageViewDateLeft;
    /**
     * 右边日期按钮
     */
    @InjectView(R.id.imageview_test_drive_list_fragment_date_right)
    ImageView imageViewDateRight;
    /**
     * 天单选按钮
     */
    @InjectView(R.id.radiobtn_test_drive_list_fragment_day)
    private RadioButton radioBtnDay;
    /**
     * 月单选按钮
     */
    @InjectView(R.id.radiobtn_test_drive_list_fragment_month)
    private RadioButton radioBtnMonth;
    /**
     * 已试驾总数量
     */
    private TextView mTestDriveTotal;

    /**
     * Rows from the most recent response; loadData's failure path sets it to null.
     */
    private List<TestDriveInfoDTO.DataBean> mList;
    /**
     * Replaced by a new adapter on every load, so notifyDataSetChanged in onLoadMore acts on
     * whichever adapter was built last.
     */
    private TestDriveAgreementListAdapter mTestDriveAgreementListAdapter;
    /**
     * Last parsed response; handed to each new list adapter, including the one the failure path
     * builds with a null list.
     */
    private TestDriveInfoDTO testDriveInfoDTO;
    private int white;
    private int black;
    /**
     * Static title over the week grid, showing the grid's selected date as year 年 month 月 day 日;
     * set first in initView from today's parts.
     */
    private static TextView tvDate;

    /**
     * Date of the last grid-cell tap, or today's midnight from initData; onLoadMore queries with
     * it, while onRefresh uses currentDateDate instead.
     */
    private Date transferDate;
    /**
     * Static fields are set when the class loads. This and todayZero are recomputed in
     * newInstance and before each date check, so they follow the current day.
     */
    private static Date tommorowZero = DateUtil.getTomorrowZero();
    /**
     * 选中的日期
     */
    private Date currentDateDate;
    /**
     * Scratch calendar the arrow buttons step forward or back; it is reset to currentDateDate
     * before every step and only created in initData, so the arrows need initData to have run.
     */
    private Calendar choosedCalendar;

    // ************************日期Grid控制开始*****************************************

    private static int year_c = 0;
    /**
     * With year_c and day_c, today's month as parsed from currentDate in newInstance; the grid
     * compares month_c with the adapter's month to decide whether the shown week is today's.
     */
    private static int month_c = 0;
    private static int day_c = 0;
    private static int week_c = 0;
    private static int week_num = 0;
    private static String currentDate = "";
    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;

    private static int daysOfMonth = 0; // 某月的天数
    private static int dayOfWeek = 0; // 具体某一天是星期几
    private static int weeksOfMonth = 0; // 一个月的第几周

    /**
     * Created in newInstance; the static calendar helpers below all dereference it, so newInstance
     * must run before any of them.
     */
    private static SpecialCalendar sc = null;
    private static boolean isLeapyear = false; // 是否为闰年

    /**
     * Flings are ignored while this is false, which is its default; the host turns it on through
     * setIsFling.
     */
    private boolean isFling = false;

    /**
     * Host activity, cached in onActivityCreated and used by onFling to build adapters and load
     * animations.
     */
    Activity activity;
    /**
     * Forwards every touch the MainScreen dispatches to the gesture detector, because the flipper
     * does not cover the whole screen.
     */
    MainScreen.MyTouchListener listener;
    /**
     * Holds the visible week grid; each fling adds the new grid at index 1, animates to it, then
     * removes index 0 so only one grid stays.
     */
    private ViewFlipper flipper3 = null;
    /**
     * Replaced by a fresh GridView on every addGridView call; the field always names the newest
     * grid.
     */
    private GridView gridView = null;
    /**
     * Grid position (0 to 6) of the selected cell; the adapter's year and month are read at this
     * position when building titles and dates.
     */
    private static int selectPostion = 0;

    /**
     * Created in onActivityCreated; the forwarding listener checks it for null before use.
     */
    private GestureDetector gestureDetector = null;
    /**
     * The week shown in the grid: year, month and 1-based row within that month; getCurrent keeps
     * them consistent after currentWeek changes by one.
     */
    private static int currentYear;
    private static int currentMonth;
    private static int currentWeek;
    /**
     * Number of week rows in currentMonth; a row shared with the next month counts here but is
     * shown as week 1 of that month.
     */
    private static int currentNum;
    private static int currentDay;
    private RetouchDateAdapter dateAdapter;
    /**
     * Day-of-month strings of the shown week, indexed by grid position 0 to 6, refreshed from each
     * new adapter.
     */
    private static String[] dayNumbers = new String[7];
    /**
     * Today's week row after newInstance normalised it; when currentWeek equals it, the grid is
     * showing today's week and today's header column is highlighted.
     */
    private static int weekPostion = 0;
    /**
     * Grid position of today, taken from the first adapter in initView; flings use it as the
     * column for the title's day number.
     */
    private int currentWeekPostion = 0;
    /**
     * 试驾协议列表页码
     */
    private int PAGE = 1;
    /**
     * One page of 1000 rows, so a single request normally holds the whole day or month.
     */
    private int PAGE_SIZE = 1000;

    // 获取左右滑动的事件
    protected MotionEvent mLastOnDownEvent = null;


    /**
     * Radio-button backgrounds: day mode applies colorLeft and colorRightNull, month mode applies
     * colorLeftNull and colorRight; go by the drawable each field holds.
     */
    private final int colorLeft = R.drawable.customer_info_bg_left_2;
    private final int colorRight = R.drawable.customer_history_bg_null_date_right_2;
    private final int colorLeftNull = R.drawable.customer_info_bg_null_date_left_2;
    private final int colorRightNull = R.drawable.customer_history_bg_right_2;
    /**
     * 日期按钮是否选中'月'，默认为0：不选中'月'，选中'日'。
     */
    private int isDayOrMonth = 0;

    /**
     * Lets the host enable or disable week switching by fling.
     */
    public void setIsFling(boolean isFling) {
        this.isFling = isFling;
    }

    /**
     * Must run before the fragment is shown, because it sets the static calendar state that
     * initView and onFling read. The TextView argument is not used.
     */
    public static TestDriveListFragment newInstance(TextView textViewCount) {
        TestDriveListFragment fragment = new TestDriveListFragment();
        todayZero = DateUtil.getTodayZero();
        tommorowZero = DateUtil.getTomorrowZero();
        currentDate = Constants.SDF_YMD.format(todayZero);
        // currentDate is split on "-" and read as year, month and day, so Constants.SDF_YMD must
        // put those three numbers first in that order.
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);


        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;

        // getCalendar needs sc and fills daysOfMonth, dayOfWeek and isLeapyear, which
        // getWeeksOfMonth() then reads.
        sc = new SpecialCalendar();
        getCalendar(year_c, month_c);

        // 计算周数
        week_num = getWeeksOfMonth();
        // Row count of today's month, e.g. 31 days with 3 leading cells gives 34 cells, so 5 rows.
        currentNum = week_num;

        if (dayOfWeek == 7) {
            week_c = ((day_c - 1) / 7) + 1;
        } else if (day_c <= (7 - dayOfWeek)) {
            // With n = dayOfWeek leading cells, row 1 holds days 1 to 7 - n; a dayOfWeek of 7
            // means no leading cells and takes the branch above.
            week_c = 1;
        } else if ((day_c - (7 - dayOfWeek)) % 7 == 0) {
            week_c = ((day_c - (7 - dayOfWeek)) / 7) + 1;
        } else {
            // Rows after the first are counted from day 7 - n + 1. With n = 3 the first row holds
            // days 1 to 4; day 11 leaves 7, divisible by 7, so row 7/7 + 1 = 2; day 12 leaves 8,
            // so row 8/7 + 2 = 3.
            week_c = ((day_c - (7 - dayOfWeek)) / 7) + 2;
        }

        currentWeek = week_c;

        // If today lies in the month's last row and that row also opens the next month, this
        // renames it as week 1 of the next month, which is how the adapter and flings number it.
        getCurrent();

        // Taken after getCurrent so it compares directly with currentWeek during flings.
        weekPostion = currentWeek;

        return fragment;
    }

    /**
     * Sets up gesture handling before super runs, then casts the host to MainScreen; any other
     * host throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        activity = getActivity();
        gestureDetector = new GestureDetector(activity, this);
        // 因为mFlipper3没有占满全屏，尤其是顶部有菜单条，所以需要把TouchEvent通过activity分发给GestureDetector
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
        return R.layout.test_drive_list_fragment;
    }

    /**
     * Binds the list, add button, empty hint and date controls, then builds the first week grid
     * for today from the static fields set by newInstance.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        XLog.d("initView TestDriveListFragment");
        mListView = (XListView) view.findViewById(R.id.list_view_test_drive_list_fragment);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setVerticalScrollBarEnabled(false);
        mAddTestDrive = (Button) view.findViewById(R.id.add_test_drive_btn);
        mAddTestDrive.setOnClickListener(this);
        hint_txt = (LinearLayout) view.findViewById(R.id.hint_text_test_drive_screen);

        // tvDate is static, so each newly created view overwrites the reference the other methods
        // use.
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDate.setText(year_c + "年" + month_c + "月" + day_c + "日");

        flipper3 = (ViewFlipper) view.findViewById(R.id.flipper3);

        // Besides the week's year, month, row and row count, the adapter receives whether this is
        // week 1 and today's key, built by joining year, month and day without separators or zero
        // padding.
        dateAdapter = new RetouchDateAdapter(this.getActivity(), this.getActivity()
                .getResources(), currentYear, currentMonth, currentWeek, currentNum, selectPostion,
                (currentWeek == 1) ? true : false, String.valueOf(year_c) + String.valueOf(month_c) + String
                .valueOf(day_c));

        // addGridView creates the gridView field, so it has to run before setAdapter and addView
        // below.
        addGridView();

        dayNumbers = dateAdapter.getDayNumbers();

        gridView.setAdapter(dateAdapter);

        // The adapter reports which cell is today; that cell starts selected.
        selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);
        flipper3.addView(gridView, 0);

        // Highlights the weekday header of today's column.
        setSeclection(selectPostion);

        currentWeekPostion = selectPostion;
        mTestDriveTotal = (TextView) view.findViewById(R.id.txt_test_drive_total);

        white = getResources().getColor(R.color.white);
        black = getResources().getColor(R.color.black);

        //设置日期按钮的点击监听
        radioGroupDateChoose.setOnCheckedChangeListener(this);
        // The date-content text opens a day or month picker; the two arrows step the date; see
        // onClick.
        textViewDateContent.setOnClickListener(this);
        imageViewDateLeft.setOnClickListener(this);
        imageViewDateRight.setOnClickListener(this);

    }


    /**
     * First load: shows a loading dialog and queries page 1 for today in the current mode.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("initData TestDriveListFragment");

        // The dialog is dismissed by both callbacks below.
        UIUtil.showLoadingDialog(this.getActivity());
        // transferDate starts at today's midnight so onLoadMore has a date even before any grid
        // tap.
        transferDate = todayZero;
        currentDateDate = DateUtil.getTodayZero();
        choosedCalendar = Calendar.getInstance();
        textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd"));

        // On an empty result only the hint is shown and the list keeps its previous adapter,
        // unlike loadData which always sets a new one.
        TestDriveAgreementRemoteService.getInstance().getData(PAGE, PAGE_SIZE, transferDate, 3 - isDayOrMonth, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                XLog.e("试驾协议JSON数据" + response.getData());
                UIUtil.dismissLoadingDialog();
                // The response body is a JSON string parsed with the shared Gson instance.
                testDriveInfoDTO = Constants.GSON_SDF.fromJson(response.getData(), TestDriveInfoDTO.class);
                mTestDriveTotal.setText("已试驾" + testDriveInfoDTO.getTotal() + "个");
                mList = testDriveInfoDTO.getData();
                if (mList == null || mList.size() == 0) {
                    hint_txt.setVisibility(View.VISIBLE);
                } else {
                    hint_txt.setVisibility(View.GONE);
                    mTestDriveAgreementListAdapter = new TestDriveAgreementListAdapter(getActivity(),
                            mList, testDriveInfoDTO);
                    mListView.setAdapter(mTestDriveAgreementListAdapter);
                }

            }
            // Failure only closes the dialog and logs; the list and totals keep what they showed.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                XLog.e("加载失败" + errorNo + strMsg);
            }
        });
    }

    /**
     * Called after TestDriveImgLoadScreen (request code 0) or any other started activity returns;
     * reloads the current date.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onRefreshComplete runs straight after the request is sent, so it closes the dialog
        // loadData just opened and stops the list headers; loadData's callbacks call it again when
        // the answer arrives.
        onRefresh();
        onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Pull-to-refresh reloads currentDateDate, the arrow or picker date, not the last grid tap.
     */
    @Override
    public void onRefresh() {
        loadData(currentDateDate);
    }


    /**
     * initView turns pull-load off, so the list does not offer this; when run it fetches PAGE + 1
     * for transferDate, replaces mList and notifies the current adapter.
     */
    @Override
    public void onLoadMore() {
        TestDriveAgreementRemoteService.getInstance().getData(PAGE + 1, PAGE_SIZE, transferDate, 3 - isDayOrMonth, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                TestDriveInfoDTO testDriveInfoDTO = Constants.GSON_SDF.fromJson(response.getData(), TestDriveInfoDTO.class);
                mTestDriveTotal.setText("已进店" + testDriveInfoDTO.getTotal() + "个");
                mList = testDriveInfoDTO.getData();
                mTestDriveAgreementListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                XLog.e("加载失败" + errorNo + strMsg);
            }
        });
    }

    /**
     * 停止刷新
     */
    private void onRefreshComplete() {
        // Also closes any loading dialog, so it is safe to call whether or not a request is
        // running.
        UIUtil.dismissLoadingDialog();
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Starts the analytics page, clears leftover loading state, then reloads the current date on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TestDriveListFragment");
        onRefreshComplete();
        onRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TestDriveListFragment");
    }


    /**
     * Handles the date arrows, the date text and the add button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //日期左按钮
            case R.id.imageview_test_drive_list_fragment_date_left:
                // Any earlier day or month is in the past, where the add button stays hidden.
                mAddTestDrive.setVisibility(View.GONE);
                // Steps by one month in month mode (isDayOrMonth 1), otherwise by one day, from
                // currentDateDate.
                choosedCalendar.setTime(currentDateDate);
                if (isDayOrMonth == 1) {
                    choosedCalendar.add(Calendar.MONTH, -1);
                    currentDateDate = choosedCalendar.getTime();
                    textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM"));
                } else {
                    choosedCalendar.add(Calendar.DATE, -1);
                    currentDateDate = choosedCalendar.getTime();
                    textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd"));
                }

                // Stepping back always leaves room to step forward again, so the right arrow is
                // shown enabled.
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
                loadData(currentDateDate);
                break;
            //日期中间内容
            case R.id.text_view_test_drive_list_fragment_date_content:
                // The date text opens the month picker in month mode, the day picker otherwise.
                if (isDayOrMonth == 1) {
                    showYearMonthDatePicker();
                } else {
                    showDatePicker();
                }
                break;
            //日期右按钮
            case R.id.imageview_test_drive_list_fragment_date_right:
                // Forward steps stop at the current month or the current day, compared as
                // formatted strings against the device clock.
                choosedCalendar.setTime(currentDateDate);
                if (isDayOrMonth == 1 && DateUtil.format(currentDateDate, "yyyy-MM").equals(DateUtil.format(new Date(), "yyyy-MM"))) {
                    imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                    UIUtil.toastLong("已是最新月份");
                    break;
                }
                //日期不能超过当前日期
                if (isDayOrMonth == 0 && DateUtil.format(currentDateDate, "yyyy-MM-dd").equals(DateUtil.format(new Date(), "yyyy-MM-dd"))) {
                    // Already on today in day mode: show the disabled arrow and a toast, and do
                    // not load.
                    imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                    UIUtil.toastLong("已是最新日期");
                    break;
                }
                // chooseDateArrowState writes the stepped date into currentDateDate and updates
                // the arrow, add button and date text; e.g. from yesterday it lands on today,
                // disables the arrow and shows the add button.
                if (isDayOrMonth == 1) {
                    choosedCalendar.add(Calendar.MONTH, 1);
                    chooseDateArrowState(choosedCalendar, isDayOrMonth);
                } else {
                    choosedCalendar.add(Calendar.DATE, 1);
                    chooseDateArrowState(choosedCalendar, isDayOrMonth);
                }
                // Loads the date chooseDateArrowState just stored.
                loadData(currentDateDate);
                break;

			/*
             * 添加按钮的点击监听
			 */
            case R.id.add_test_drive_btn:
                // The login user's flag is tri-state: true opens the upload screen, false shows a
                // toast asking the manager to finish setup, null is only logged.
                Boolean isSetTryCarInfo = App.getLoginUser().getIsSetTryCarInfo();
                XLog.e("试驾业务是否开放" + isSetTryCarInfo);
                if (isSetTryCarInfo != null) {
                    if (isSetTryCarInfo) {
                        Intent intent = new Intent(getActivity(), TestDriveImgLoadScreen.class);
                        // Request code 0; the returning result triggers onActivityResult, which
                        // reloads the list.
                        startActivityForResult(intent, 0);
                    } else {
                        UIUtil.toastCenter("经理尚未提交企业信息，快提醒经理到“基础设置-试乘试驾”进行设置吧~~~");
                    }
                } else {
                    XLog.e("判断企业信息字段可能为空，请查找原因！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the down event so onFling can use it when the detector passes a null first event.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        mLastOnDownEvent = e;
        System.err.println("ondown");
        return true;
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
     * 左右滑动切换周
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Always becomes 1 before use, so new grids are added at index 1.
        int gvFlag = 0;
        // A null start event falls back to the last onDown event; with neither, the fling is
        // ignored.
        if (e1 == null) {
            e1 = mLastOnDownEvent;
        }
        if (e1 == null || e2 == null) {
            return false;
        }
        // A left fling needs more than 80 px horizontal travel, less than 30 px vertical drift,
        // isFling on and MainScreen.flag at -1; the right branch mirrors it.
        if (e1.getX() - e2.getX() > 80 && Math.abs(e1.getY() - e2.getY()) < 30 && isFling
                && MainScreen.flag == -1) {
            // 向左滑动，切换到下一周
            addGridView();
            // Saved so the week change can be undone when the check below rejects it.
            int prevYear = currentYear;
            int prevMonth = currentMonth;
            int prevWeek = currentWeek;
            int prevNum = currentNum;
            // getCurrent turns a week past the month's end into week 1 of the next month, crossing
            // into January of the next year from December.
            currentWeek++;
            getCurrent();
            // Year and month come from the adapter still showing the old week, read at
            // selectPostion, and the day from dayNumbers at currentWeekPostion;
            // DateUtil.StrToPostponeDate turns this string into the date tested below.
            String scheduleTime = dateAdapter.getCurrentYear(selectPostion) + "-"
                    + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[currentWeekPostion];
            // The new week is rejected when its day in today's column falls after today's
            // midnight. The previous year, month, week and row count are restored before returning.
            Date transferDate = DateUtil.StrToPostponeDate(scheduleTime);
            todayZero = DateUtil.getTodayZero();
            if (transferDate.after(todayZero)) {
                // 不能切换到今日之后的周
                currentYear = prevYear;
                currentMonth = prevMonth;
                currentWeek = prevWeek;
                currentNum = prevNum;
                return false;
            }
            // Today's header column is highlighted only when the new week is today's row and
            // month_c matches the adapter's month; otherwise case 7 clears all headers.
            if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                setSeclection(currentWeekPostion);
            } else {
                setSeclection(7);
            }
            // The new adapter keeps selectPostion; dayNumbers and the title are rebuilt from it.
            dateAdapter = new RetouchDateAdapter(activity, activity.getResources(), currentYear, currentMonth,
                    currentWeek, currentNum, selectPostion, currentWeek == 1,
                    String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[currentWeekPostion] + "日");
            // Adds the new grid after the current one, animates it in from the right, then drops
            // the old grid at index 0.
            gvFlag++;
            flipper3.addView(gridView, gvFlag);
            flipper3.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
            flipper3.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
            flipper3.showNext();
            flipper3.removeViewAt(0);
            return true;
        } else if (e1.getX() - e2.getX() < -80 && Math.abs(e1.getY() - e2.getY()) < 30 && isFling
                && MainScreen.flag == -1) {
            // 向右滑动，切换到上一周
            String scheduleTime = dateAdapter.getCurrentYear(selectPostion) + "-"
                    + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[currentWeekPostion];
            todayZero.setTime(todayZero.getTime());
            // Stepping back has no lower bound; getCurrent moves a week below 1 to the previous
            // month's last row not shown as the next month's week 1.
            addGridView();
            currentWeek--;
            getCurrent();
            if (weekPostion == currentWeek && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                setSeclection(currentWeekPostion);
            } else {
                setSeclection(7);
            }
            // The previous week's adapter is built with position 0 selected, while selectPostion
            // itself becomes currentWeekPostion afterwards.
            dateAdapter = new RetouchDateAdapter(activity, activity.getResources(), currentYear, currentMonth,
                    currentWeek, currentNum, 0, currentWeek == 1,
                    String.valueOf(year_c) + String.valueOf(month_c) + String.valueOf(day_c));
            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[currentWeekPostion] + "日");
            XLog.d("aaaaa" + dateAdapter.getCurrentYear(selectPostion) + "年"
                    + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[currentWeekPostion] + "日");
            gvFlag++;
            flipper3.addView(gridView, gvFlag);
            flipper3.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
            flipper3.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
            // Goes back to the newly added child with the right-push animations, then drops the
            // old grid at index 0.
            flipper3.showPrevious();
            flipper3.removeViewAt(0);
            // Done after the title is built, so the title above still read the adapter at the old
            // selectPostion.
            selectPostion = currentWeekPostion;
            return true;
        }
        return false;
    }


    /**
     * ******************************************日期Grid控制开始*************************************
     */

    /**
     * 初始化GridView
     */
    private void addGridView() {

        // Full width, wrapped height, so the single week row sizes the grid.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // A new grid every time: one is needed for each fling transition, since the flipper holds
        // the old and new grids at once.
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        // A tap loads that day's records, refusing future days; currentDateDate is not changed
        // here, so a later refresh or arrow press works from the arrow or picker date.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Log.i(TAG, "day:" + dayNumbers[position]);
                // Header highlight follows the same today's-week test as onFling, made before the
                // tap is checked.
                if (weekPostion == currentWeek
                        && month_c == dateAdapter.getCurrentMonth(selectPostion)) {
                    setSeclection(currentWeekPostion);
                } else {
                    setSeclection(7);
                }

                // Builds an unpadded year-month-day string from the tapped cell's own year and
                // month, so cells spilling into a neighbouring month get that month.
                String scheduleTime = dateAdapter.getCurrentYear(position) + "-" + dateAdapter.getCurrentMonth(position) + "-"
                        + dayNumbers[position];
                // 日程时间
                transferDate = DateUtil.StrToDate(scheduleTime);
                XLog.d("zzzzzzzzzzzzzzzzzzzzzzzzzzzz  " + scheduleTime + "  Long  " + transferDate.getTime());
                // Today's midnight is recomputed so the check follows the date if the app stays
                // open past midnight.
                todayZero = DateUtil.getTodayZero();
                // Past days load and hide the add button; a day after today's midnight only toasts
                // and returns without changing the selection; the cell equal to today's midnight
                // loads and shows the add button.
                if (transferDate.before(todayZero)) {
                    mAddTestDrive.setVisibility(View.GONE);
                    loadData(transferDate);
                } else if (transferDate.after(todayZero)) {
                    UIUtil.toastCenter("不能选择今日之后的日期");
                    return;
                } else {
                    //今天的日期
                    loadData(transferDate);
                    mAddTestDrive.setVisibility(View.VISIBLE);
                }
                // Runs only for accepted taps, then moves the adapter's highlight and the title to
                // the tapped cell.
                selectPostion = position;
                dateAdapter.setSeclection(position);
                dateAdapter.notifyDataSetChanged();

                tvDate.setText(dateAdapter.getCurrentYear(selectPostion) + "年" + dateAdapter.getCurrentMonth(selectPostion) + "月"
                        + dayNumbers[position] + "日");

            }

        });

        gridView.setLayoutParams(params);
    }

    /**
     * 设置日期的TextView的颜色
     *
     * @param position
     */

    public void setSeclection(int position) {
        // Positions 0 to 6 colour that weekday header (0 Sunday to 6 Saturday) with R.color.main
        // and the other six with finish_week_color; 7 resets all seven; any other value changes
        // nothing.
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

            default:
                break;
        }

    }

    // ******************************获取具体某一天的年、月、周数、周日开始*****************************

    public static void getCurrent() {

        // Normalises currentYear, currentMonth, currentWeek and currentNum after currentWeek has
        // moved by one. Past the last row, it becomes week 1 of the next month. On the last row it
        // does the same, unless the month's last day is weekday 6. December wraps to January of
        // the next year. Below 1, it moves to the previous month's last row not shown as week 1
        // of the month after: currentNum when its last day is weekday 6, else currentNum - 1.
        if (currentWeek > currentNum) {
            // Example of the backward branch below: a previous month with 5 rows whose last day is
            // not weekday 6 gets currentWeek 4, because its fifth row is already shown as the
            // current month's week 1.
            if (currentMonth + 1 <= 12) {
                currentMonth = currentMonth + 1;
            } else {
                currentMonth = 1;
                currentYear = currentYear + 1;
            }
            currentWeek = 1;

            currentNum = getWeeksOfMonth(currentYear, currentMonth);

        } else if (currentWeek == currentNum) {

            // Weekday 6 on the last day means the last row holds no days of the next month, so it
            // stays in this month.
            if (getLastDayOfWeek(currentYear, currentMonth) != 6) {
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
            if (currentMonth - 1 >= 1) {
                currentMonth = currentMonth - 1;
            } else {
                currentMonth = 12;
                currentYear = currentYear - 1;
            }

            currentNum = getWeeksOfMonth(currentYear, currentMonth);

            // Same numbering rule as the forward branches, so stepping back then forward returns
            // to the same row.
            currentWeek = getLastDayOfWeek(currentYear, currentMonth) == 6 ? currentNum : currentNum - 1;
        }

    }

    // 得到某月一共有多少周
    public static int getWeeksOfMonth(int year, int month) {
        // Same cell count as getWeeksOfMonth() below, but for any year and month; it also
        // overwrites the shared static weeksOfMonth.
        int preMonthRelax = 0;
        // Leading cells equal this weekday value, except 7, which means none.
        int dayFirst = getWhichDayOfWeek(year, month);
        // The leap-year test is made for the given year, so February gets the right length here.
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);

        if (dayFirst != 7) {
            preMonthRelax = dayFirst;
        }

        // Ceiling of cells over 7: e.g. 28 days with no leading cells fill exactly 4 rows, 30 days
        // with 6 leading cells make 36 cells and 6 rows.
        if ((days + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (days + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (days + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }

    /**
     * Weekday of the month's last day; getCurrent uses 6 to tell whether the last row belongs to
     * this month only. The day count uses the leap flag from the last getCalendar call, not the
     * year passed in.
     */
    public static int getLastDayOfWeek(int year, int month) {
        return sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(isLeapyear, month));
    }

    // 计算每月多少周
    public static int getWeeksOfMonth() {
        // Reads daysOfMonth and dayOfWeek, so getCalendar must have run for the wanted month;
        // newInstance calls it for today's month.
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

    /**
     * 计算每月第一天是星期几
     *
     * @param year  某年
     * @param month 某月
     * @return dayIndex 第一天是星期几
     */
    public static int getWhichDayOfWeek(int year, int month) {
        // Delegates to sc, so newInstance must have created it.
        return sc.getWeekdayOfMonth(year, month);
    }


    /**
     * 计算每月的天数、第一天是星期几
     *
     * @param year  某年
     * @param month 某月
     */
    public static void getCalendar(int year, int month) {
        // Fills the three static fields that getWeeksOfMonth() and getLastDayOfWeek read.
        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
    }


    /**
     * 加载指定日期的试驾数据
     *
     * @param date
     */
    public void loadData(Date date) {
        // Shows a dialog, queries page 1 for the given date in the current mode, and rebuilds the
        // list from the answer.
        UIUtil.showLoadingDialog(getActivity());
        // The period argument is 3 in day mode and 2 in month mode.
        TestDriveAgreementRemoteService.getInstance().getData(PAGE, PAGE_SIZE, date, 3 - isDayOrMonth, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                XLog.e("试驾协议JSON数据" + response.getData());
                // Overwrites the shared response, which a later failure path also hands to its
                // adapter.
                testDriveInfoDTO = Constants.GSON_SDF.fromJson(response.getData(), TestDriveInfoDTO.class);
                mTestDriveTotal.setText("已试驾" + testDriveInfoDTO.getTotal() + "个");
                mList = testDriveInfoDTO.getData();
                // The hint shows for a null or empty list, yet an adapter is still set below so
                // old rows disappear.
                if (mList == null || mList.size() == 0) {
                    hint_txt.setVisibility(View.VISIBLE);
                } else {
                    hint_txt.setVisibility(View.GONE);
                }

                // 加载数据
                mTestDriveAgreementListAdapter = new TestDriveAgreementListAdapter(getActivity(),
                        mList, testDriveInfoDTO);
                mListView.setAdapter(mTestDriveAgreementListAdapter);
                // Stops the pull-to-refresh header whichever way the load was started.
                onRefreshComplete();
            }

            // On failure the total shows zero and the list gets an adapter over a null list,
            // clearing old rows.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastCenter("请检查网络连接");
                mTestDriveTotal.setText("已试驾0个");
                mList = null;
                mTestDriveAgreementListAdapter = new TestDriveAgreementListAdapter(getActivity(), mList, testDriveInfoDTO);
                mListView.setAdapter(mTestDriveAgreementListAdapter);
                XLog.e("加载失败" + errorNo + strMsg);
                onRefreshComplete();
            }
        });
    }

    //  **********************************日期控制结束*******************************************************

    //  *****************************自定义日期开始  *******************************************************
    //选中日期
    @InjectView(R.id.radio_group_test_drive_list_fragment_date)
    private RadioGroup radioGroupDateChoose;
    //日期内容
    @InjectView(R.id.text_view_test_drive_list_fragment_date_content)
    private TextView textViewDateContent;
    /**
     * 日期控件中星期
     */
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
    //日期格式
    private final String monthFormat = "yyyy-MM";
    private final String dayFormat = "yyyy-MM-dd";

    /**
     * 日期改变
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching mode updates both button backgrounds, isDayOrMonth and the date text, then
        // reloads.
        switch (checkedId) {
            case R.id.radiobtn_test_drive_list_fragment_day:
                radioBtnDay.setBackgroundResource(colorLeft);
                radioBtnMonth.setBackgroundResource(colorRightNull);
                isDayOrMonth = 0;
                // Day mode always resets to the current moment, time of day included, and sends
                // that to loadData.
                currentDateDate = new Date();
                textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd"));
                chooseDateArrowState(currentDateDate);
                loadData(currentDateDate);
                break;

            case R.id.radiobtn_test_drive_list_fragment_month:
                radioBtnDay.setBackgroundResource(colorLeftNull);
                radioBtnMonth.setBackgroundResource(colorRight);
                // Month mode keeps the current date and only shows its year and month.
                isDayOrMonth = 1;

                textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM"));
                chooseDateArrowState(currentDateDate);
                loadData(currentDateDate);
                break;
            default:
                break;
        }
    }


    /**
     * Returns false when the date is already the latest (today, or the current month in month
     * mode), after disabling the right arrow and showing the add button; otherwise hides the add
     * button and enables the arrow for dates before today's midnight.
     */
    public boolean chooseDateArrowState(Date currentDateDate) {
        XLog.d("~~ 1 DateUtil.isToday(currentDateDate.getTime())=" + DateUtil.isToday(currentDateDate.getTime())
                + ",isDayOrMonth=" + isDayOrMonth + ",month=" + DateUtil.dateToString(new Date(), "yyyy-MM") + ",day=" + DateUtil.format(currentDateDate, "yyyy-MM-dd"));
        // DateUtil.isToday alone covers day mode; month mode also counts any date in the current
        // month as latest.
        if (DateUtil.isToday(currentDateDate.getTime()) || (isDayOrMonth == 1 && DateUtil.dateToString(new Date(), "yyyy-MM").equals(DateUtil.format(currentDateDate, "yyyy-MM")))) {
            imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
            mAddTestDrive.setVisibility(View.VISIBLE);
            return false;
        } else {
            mAddTestDrive.setVisibility(View.GONE);
            if (currentDateDate.before(DateUtil.getTodayZero())) {
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
            }
        }
        return true;
    }

    /**
     * Stores the calendar's time in currentDateDate, then sets the arrow, add button and date text
     * for the given mode; a mode other than 0 or 1 only stores the date.
     */
    public void chooseDateArrowState(Calendar choosedCalendar, int isDayOrMonth) {
        currentDateDate = choosedCalendar.getTime();

        if (isDayOrMonth == 1) {

            if (DateUtil.format(currentDateDate, "yyyy-MM").equals(DateUtil.format(new Date(), "yyyy-MM"))) {
                imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                mAddTestDrive.setVisibility(View.VISIBLE);
                XLog.d("999999");

            } else {

                mAddTestDrive.setVisibility(View.GONE);
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
                XLog.d("888888");
            }
            textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM"));
        }

        if (isDayOrMonth == 0) {

            if (DateUtil.format(currentDateDate, "yyyy-MM-dd").equals(DateUtil.format(new Date(), "yyyy-MM-dd"))) {
                imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                mAddTestDrive.setVisibility(View.VISIBLE);
            } else {

                mAddTestDrive.setVisibility(View.GONE);
                imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
            }
            textViewDateContent.setText(DateUtil.dateToString(currentDateDate, "yyyy-MM-dd"));
        }


    }

    /**
     * 显示天选择框
     */
    private void showDatePicker() {
        // Opens the day picker; its save listener returns false to refuse a choice and true after
        // applying it.
        UIUtil.date(getActivity(), null,
                new UIUtil.DateDialogSaveListener() {

                    @Override
                    public boolean save(Date date) {
                        // Recomputed at save time so the limit follows the current day.
                        tommorowZero = DateUtil.getTomorrowZero();
                        // Only dates after tomorrow's midnight are refused; a date exactly at that
                        // instant passes and reaches the else branch below.
                        if (date.after(tommorowZero)) {
                            UIUtil.toastCenter("不能选择未来的日期");
                            return false;
                        }
                        currentDateDate = date;
                        textViewDateContent.setText(DateUtil.dateToString(date, "yyyy-MM-dd"));
                        // Inside the limit, today disables the right arrow and shows the add
                        // button; earlier days enable the arrow and hide it.
                        if (currentDateDate.before(DateUtil.getTomorrowZero())) {
                            if (DateUtil.isToday(currentDateDate.getTime())) {
                                imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                                mAddTestDrive.setVisibility(View.VISIBLE);
                            } else {
                                imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
                                mAddTestDrive.setVisibility(View.GONE);
                            }
                        } else {

                            // Reached only for a date exactly at tomorrow's midnight: the arrow is
                            // disabled and the add button hidden, and the date still loads.
                            imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                            mAddTestDrive.setVisibility(View.GONE);
                        }
                        loadData(currentDateDate);
                        return true;
                    }
                }
        );
    }

    /**
     * 显示月选择框
     */
    private void showYearMonthDatePicker() {
        // Opens the year-month picker with the same refuse-or-apply contract as the day picker.
        UIUtil.dateYearMonth(getActivity(), null,
                new UIUtil.DateDialogSaveListener() {

                    @Override
                    public boolean save(Date date) {
                        tommorowZero = DateUtil.getTomorrowZero();
                        // The upper bound is DateUtil.endOfThisMonth applied to tomorrow's
                        // midnight, recomputed on each save.
                        if (date.after(DateUtil.endOfThisMonth(tommorowZero))) {
                            UIUtil.toastCenter("不能选择未来的月份");
                            return false;
                        }

                        // The current month disables the right arrow and shows the add button;
                        // earlier months enable it and hide the button.
                        if (DateUtil.format(date, "yyyy-MM").equals(DateUtil.format(new Date(), "yyyy-MM"))) {
                            imageViewDateRight.setImageResource(R.drawable.common_date_unable_blue_right);
                            mAddTestDrive.setVisibility(View.VISIBLE);
                        } else {

                            imageViewDateRight.setImageResource(R.drawable.common_date_white_right);
                            mAddTestDrive.setVisibility(View.GONE);
                        }
                        // The picked date becomes currentDateDate, so later arrow steps and
                        // refreshes start from it.
                        currentDateDate = date;
                        textViewDateContent.setText(DateUtil.dateToString(date, "yyyy-MM"));
                        loadData(currentDateDate);

                        return true;
                    }
                }
        );
    }
}
