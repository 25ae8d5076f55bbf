/*
 * Shows one month's new intention-customer statistics as a bar chart of three single bars and a
 * ring-shaped pie chart with a grid of count and rate rows. initView sets the layout, loads the
 * light font and wires the refresh click, and initData creates the value formatter and calls
 * loadData. The remote callback either shows both charts and fills them, or hides them behind
 * empty-state texts. On success the order is bar styling (initBarView), bar values (getBarData
 * with the DTO), then pie data. getPieData recomputes the shared total field, which showChart then
 * turns into the pie's center text. The no-argument and fixed-number variants build the same chart
 * kinds from constant or random values.
 */
package cn.obrotec.sa.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.DashboardMonthSaleleadCustomerStatDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.util.DoubleUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/***************************************************************************
 *	窗口管理   新增意向客户综合分析
 **************************************************************************/
@NBSInstrumented
public class DashboardMonthNewCustomerScreen extends StateScreen implements View.OnClickListener, OnChartValueSelectedListener, TraceFieldInterface {

    /**
     * Public palette of sixteen colors, kept separate from the named bar and pie color constants
     * below.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(0xff, 0x95, 0x00), Color.rgb(0xff, 0xcc, 0x00), Color.rgb(0xff, 0x2d, 0x55),
            Color.rgb(0x5a, 0xc8, 0xfa), Color.rgb(0x00, 0x7a, 0xff), Color.rgb(0x4c, 0xd9, 0x64),
            Color.rgb(0xff, 0x3b, 0x30), Color.rgb(51, 181, 229), Color.rgb(170, 102, 204),
            Color.rgb(153, 204, 0), Color.rgb(255, 187, 51), Color.rgb(254, 78, 78),
            Color.rgb(51, 189, 176), Color.rgb(0xf3, 98, 115), Color.rgb(0xfc, 0xb1, 0x78), Color.rgb(0xf7, 0xe2, 0x93),
    };
    /**
     * Tapping this image calls loadData again, which refetches and redraws both charts.
     */
    @InjectView(R.id.image_view_report_screen_refresh)
    private ImageView imageRefresh;
    /**
     * Holds three series (me, store average, store highest), each with one bar at x = 2, 3 and 4.
     */
    @InjectView(R.id.bar_chart_dashboard_month_newcustomer_report)
    private BarChart barChart;

    /**
     * The pie gets one slice per recognised status name in the response, in the order the server
     * lists them.
     */
    @InjectView(R.id.pie_chart_dashboard_month_newcustomer_report)
    private PieChart pieChart;

    /**
     * Shown in place of the pie only when the request fails; success hides it again.
     */
    @InjectView(R.id.text_view_dashboard_month_newcustomer_piechart_empty)
    private TextView textViewPiechartEmpty;

    @InjectView(R.id.text_view_dashboard_month_newcustomer_barchart_empty)
    private TextView textViewBarchartEmpty;
    /**
     * Sentence under the bar chart built in getBarData; it is hidden on failure together with the
     * chart.
     */
    @InjectView(R.id.text_view_dashboard_month_newscustomer_barchart_summary)
    private TextView textViewBarchartSummary;

    /**
     * Built in initData before the first request. It is attached only when the three bar data sets
     * are first created, so later refreshes keep the same instance.
     */
    private MyFormatter myFormatter;

    /**
     * Parent of the five status rows; getPieData hides it when the response's detail list is null.
     */
    @InjectView(R.id.linear_customer_analy_grid)
    private LinearLayout linearCustomerAnalyGrid;

    /**
     * 跟进中
     */
    @InjectView(R.id.linear_flowup)
    private LinearLayout linearFlowup;
    /**
     * Count and percent texts for the "跟进中" row. They are set only when a matching detail arrives,
     * so a missing status leaves the old text in a hidden row.
     */
    @InjectView(R.id.textview_flowup_num)
    private TextView textViewFollowNum;
    @InjectView(R.id.textview_flowup_rate)
    private TextView textViewFollowRate;

    /**
     * 订车客户
     */
    @InjectView(R.id.linear_booking_and_no_dealing)
    private LinearLayout linearBookingNoDealing;
    /**
     * Count and percent texts for the exact name "订车客户".
     */
    @InjectView(R.id.textview_booking_and_no_dealing_num)
    private TextView textViewBookingNDealingNum;
    @InjectView(R.id.textview_booking_and_no_dealing_rate)
    private TextView textViewBookingNoDealingRate;

    /**
     * 成交客户
     */
    @InjectView(R.id.linear_booking_and_dealing)
    private LinearLayout linearBookingDealing;
    /**
     * Texts for details whose name starts with "成交客户".
     */
    @InjectView(R.id.textview_booking_dealing_num_)
    private TextView textViewBookingDealingNum;
    @InjectView(R.id.textview_booking_dealing_rate)
    private TextView textViewBookingDealingRate;

    /**
     * Row for names starting with "订车客户战败". Unlike the other rows it has no separator toggled with
     * it.
     */
    @InjectView(R.id.linear_booking_and_lose)
    private LinearLayout linearBookingLose;
    @InjectView(R.id.textview_booking_and_lose_num)
    private TextView textViewBookingAndLoseNum;
    @InjectView(R.id.textview_booking_and_lose_rate)
    private TextView textViewBookingAndLoseRate;
    /**
     * 意向客户战败
     */
    @InjectView(R.id.linear_willing_and_lose)
    private LinearLayout linearWillingLose;
    /**
     * Texts for names starting with "意向客户战".
     */
    @InjectView(R.id.textview_willing_and_lose_num)
    private TextView textViewWillingLoseNum;
    @InjectView(R.id.textview_willing_and_lose_rate)
    private TextView textViewWillingLoseRate;

    /**
     * Shown and hidden together with the "订车客户" row.
     */
    @InjectView(R.id.view_seperator_booking)
    private View viewSeperatorBooking;
    /**
     * Toggled together with the "成交客户" row.
     */
    @InjectView(R.id.view_seperator_dealing)
    private View viewSeperatorDealing;
    /**
     * Despite its name, this separator is toggled together with the follow-up ("跟进中") row.
     */
    @InjectView(R.id.view_seperator_willing)
    private View viewSeperatorWilling;
    /**
     * Toggled together with the "意向客户战败" row.
     */
    @InjectView(R.id.view_seperator_willing_lose)
    private View viewSeperatorWillingLose;

    /**
     * Not read by the shown methods; generateCenterSpannableText uses a parameter of the same name
     * instead.
     */
    private String centerMonthNewCustomerTotal="";
    /**
     * Sum of the counts that getPieData matched to a status. It is reset to 0 at the start of each
     * build. showChart truncates it to int for the center text, so counts 3, 2 and 5 give "10".
     */
    private float total=0f;
    private static final int whiteColor = Color.rgb(0xff, 0xff, 0xff);
    /**
     * The three bar series colors: me, store average and store highest.
     */
    private static final int meBarColor =Color.rgb(0x2e,0xc7,0xc9);
    private static final  int averageBarColor=Color.rgb(0xc0,0xa1,0xfe);
    private static final  int topBarColor=Color.rgb(0x00,0xa2,0xfc);
    /**
     * Colors for the five status slices in getPieData; each slice's color is appended in step with
     * its entry.
     */
    private static final int followUpPieColor = Color.rgb(0xfa, 0x72, 0x52);
    private static final int bookingAndDealingPieColor = Color.rgb(0x74,0x71,0xfe);
    private static final int bookingAndNoDealingPieColor = Color.rgb(0x71,0xcc,0xfe);
    private static final int bookingAndLoosePieColor = Color.rgb(0xfa,0x76,0xdc);
    private static final int willingLosePieColor=Color.rgb(0xfa,0xc1,0x52);
    /**
     * The colors below are used by the fixed-value pie and bar builders. losePieColor has the same
     * value as topBarColor, and bookingPieColor the same as willingLosePieColor.
     */
    private static final int losePieColor = Color.rgb(0, 0xa2, 0xfc);
    private static final int bookingPieColor = Color.rgb(0xfa, 0xc1, 0x52);
    private static final int otherPieColor = Color.rgb(170, 102, 204);


    /**
     * Loaded from the app assets in initView. It is applied to bar value text and to both bar
     * chart axes.
     */
    private Typeface mTfLight;

    @Override
    protected void initView() {
        // The layout is set first so that the injected view fields refer to its views before
        // listeners are attached to them.
        setContentView(R.layout.dashboard_month_new_customer_screen);
        registerTitleBack(this);
        textViewPiechartEmpty.setOnClickListener(this);
        // Must be loaded before the bar chart is styled and filled, since initBarView and
        // getBarData pass it to the axes and the value text.
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        imageRefresh.setOnClickListener(this);
        // The base class's initView runs only after this screen's own views and listeners are set
        // up.
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("新增意向客户");
        // Created before loadData, because the bar data sets built in the success callback attach
        // this formatter.
        myFormatter=new MyFormatter();
        loadData(0);
    }

    private void onRefreshComplete() {

    }

    /**
     * Requests the month statistics asynchronously. The success path makes both charts visible and
     * fills them; the failure path hides them and shows the empty-state texts, so exactly one of
     * each pair is visible afterwards.
     */
    private void loadData(int cursor) {
        DashboardRemoteService.getInstance().getMonthNewCustomerStat(new AsyncCallBack<Response<DashboardMonthSaleleadCustomerStatDTO>>() {
            @Override
            public void onSuccess(Response<DashboardMonthSaleleadCustomerStatDTO> stringResponse) {
                super.onSuccess(stringResponse);
                // The loading dialog is dismissed on both the success and failure paths.
                UIUtil.dismissLoadingDialog();
                pieChart.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.VISIBLE);
                textViewPiechartEmpty.setVisibility(View.GONE);
                textViewBarchartEmpty.setVisibility(View.GONE);
                textViewBarchartSummary.setVisibility(View.VISIBLE);
                // Styling runs before the data is set, so the x-axis range 0.6 to 5.5 and the
                // zero-based left axis frame the bars at x = 2, 3 and 4.
                initBarView();
                getBarData(stringResponse.getData());
                // Builds the pie from the same DTO. This also recomputes total before showChart
                // reads it for the center text.
                initPieView(stringResponse.getData());

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                pieChart.setVisibility(View.GONE);
                barChart.setVisibility(View.GONE);
                textViewPiechartEmpty.setVisibility(View.VISIBLE);
                textViewBarchartEmpty.setVisibility(View.VISIBLE);
                textViewBarchartSummary.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The trace engine's enter and exit calls bracket the switch, so every click is recorded
        // whether or not it matches a case.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Only the refresh image triggers a reload; any other view id falls through to the
            // default case.
            case R.id.image_view_report_screen_refresh:
                loadData(0);
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds one single-entry series per figure, at x = 2, 3 and 4, after passing each count
     * through DoubleUtil.getDecimalFloat with 1. The summary sentence prints my count and the
     * highest count as received, and only the average through DoubleUtil.getDecimal.
     */
    private void getBarData(DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        ArrayList<BarEntry> yVals3 = new ArrayList<>();

        yVals1.add(new BarEntry(2, DoubleUtil.getDecimalFloat(dashboardSaleleadCustomerStatDTO.getMyCount(),1)));
        yVals2.add(new BarEntry(3, DoubleUtil.getDecimalFloat(dashboardSaleleadCustomerStatDTO.getAvgCount(),1)));
        yVals3.add(new BarEntry(4, DoubleUtil.getDecimalFloat(dashboardSaleleadCustomerStatDTO.getHighestCount(),1)));

        textViewBarchartSummary.setText("您本月新增意向客户"+dashboardSaleleadCustomerStatDTO.getMyCount()+"个，店平均" + DoubleUtil.getDecimal(dashboardSaleleadCustomerStatDTO.getAvgCount(),1)
        +"个，店最高"+dashboardSaleleadCustomerStatDTO.getHighestCount()+"个");

        // On a refresh the existing data sets are reused, so their labels, colors and formatter
        // stay. Only their values are replaced. notifyDataChanged recomputes the data's bounds,
        // and notifyDataSetChanged makes the chart recalculate its axes and legend.
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            // 刷新时同时更新店平均和店最高
            if (barChart.getData().getDataSetCount() > 2) {
                ((BarDataSet) barChart.getData().getDataSetByIndex(1)).setValues(yVals2);
                ((BarDataSet) barChart.getData().getDataSetByIndex(2)).setValues(yVals3);
            }
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yVals1, "我");
            set1.setColor(meBarColor);
            BarDataSet set2 = new BarDataSet(yVals2, "店平均");
            set2.setColor(averageBarColor);
            BarDataSet set3 = new BarDataSet(yVals3, "店最高");
            set3.setColor(topBarColor);

            BarData data = new BarData(set1, set2,set3);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            data.setValueFormatter(myFormatter);
            data.setBarWidth(0.3f);

            barChart.setData(data);
        }
    }

    /**
     * Formats every bar value with exactly one decimal digit, so 12 is drawn as "12.0" and 0 as
     * "0.0".
     */
    public class MyFormatter implements ValueFormatter {
        DecimalFormat decimalFormat;

        public MyFormatter(){
            // format values to 1 decimal digit
            decimalFormat = new DecimalFormat("0.0");
        }
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return decimalFormat.format(value);
        }
    }

    private void initPieView(DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO) {

        // Pie data must be built before showChart, because getPieData sets total and showChart
        // reads it for the center text.
        PieData mPieData = getPieData(dashboardSaleleadCustomerStatDTO,4, 100);
        showChart(pieChart, mPieData);
    }

    /**
     * Matches each detail's name to one of five statuses and appends a slice, a color and the row
     * texts. "跟进中", "成交客户", "订车客户战败" and "意向客户战" are matched by prefix, and "订车客户" by exact
     * equality. The exact test runs before the "订车客户战败" prefix test, so neither name falls into
     * the other's branch. Unmatched or empty names add nothing to the slices or to total. A
     * repeated status adds one slice per occurrence, while its row keeps the last count.
     */
    private PieData getPieData(DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO, int count, float range) {

        List<DashboardMonthSaleleadCustomerStatDTO.DetailNum> listDetailNum = dashboardSaleleadCustomerStatDTO.getData();

        XLog.d("DashboardMonthNewCustomerScreen listDetailNum.size="+(listDetailNum==null?"null":listDetailNum.size()));

        List<PieEntry> yValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        /**
         * 1.跟进中 #fa7252
         * 2.订车客户 #71ccfe
         * 3.订车客户战败 #fa76dc
         * 4.成交客户 #7471fe
         * 5.意向客户战败 #fac152
         */
        float quarterly1 = 0f;
        float quarterly2 = 0f;
        float quarterly3 = 0f;
        float quarterly4 = 0f;
        float quarterly5 = 0f;
        total = 0f;

        // The size test holds for any list, so only a null list hides the grid. An empty list
        // leaves the grid visible with every row hidden and the pie without slices.
        if (listDetailNum != null && listDetailNum.size() >= 0) {
            linearCustomerAnalyGrid.setVisibility(View.VISIBLE);

            for (DashboardMonthSaleleadCustomerStatDTO.DetailNum detailNum : listDetailNum) {

                if (StringUtil.isNotEmpty(detailNum.getName())) {

                    if (detailNum.getName().startsWith("跟进中")){
                        quarterly1=detailNum.getCount();
                        yValues.add(new PieEntry(quarterly1));
                        colors.add(followUpPieColor);
                        total+=quarterly1;
                        textViewFollowNum.setText(""+detailNum.getCount());
                        // The percent is scaled by 100 before DoubleUtil.getDecimal with 1, and
                        // then "%" is appended. For example, 0.25 is passed as 25.0.
                        textViewFollowRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100, 1) + "%");


                    }else if (detailNum.getName().equals("订车客户")){
                        quarterly2=detailNum.getCount();
                        yValues.add(new PieEntry(quarterly2));
                        colors.add(bookingAndNoDealingPieColor);
                        total+=quarterly2;
                        textViewBookingNDealingNum.setText(""+detailNum.getCount());
                        textViewBookingNoDealingRate.setText(DoubleUtil.getDecimal(detailNum.getPercent() * 100, 1) + "%");

                    }else  if (detailNum.getName().startsWith("订车客户战败")){
                        quarterly3=detailNum.getCount();
                        yValues.add(new PieEntry(quarterly3));
                        colors.add(bookingAndLoosePieColor);
                        total+=quarterly3;
                        textViewBookingAndLoseNum.setText(""+detailNum.getCount());
                        textViewBookingAndLoseRate.setText(DoubleUtil.getDecimal(detailNum.getPercent() * 100, 1) + "%");

                    }else if (detailNum.getName().startsWith("成交客户")){
                        quarterly4=detailNum.getCount();
                        yValues.add(new PieEntry(quarterly4));
                        colors.add(bookingAndDealingPieColor);
                        total+=quarterly4;
                        textViewBookingDealingNum.setText(""+detailNum.getCount());
                        textViewBookingDealingRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");
                    }else    if (detailNum.getName().startsWith("意向客户战")){
                        quarterly5=detailNum.getCount();
                        yValues.add(new PieEntry(quarterly5));
                        colors.add(willingLosePieColor);
                        total+=quarterly5;
                        textViewWillingLoseNum.setText(""+detailNum.getCount());
                        textViewWillingLoseRate.setText(DoubleUtil.getDecimal(detailNum.getPercent() * 100, 1) + "%");
                    }
                }
            }

            // A row and its separator show only for a positive count. A status that is absent or
            // has a count of 0 keeps its row hidden.
            if (quarterly1>0) {
                linearFlowup.setVisibility(View.VISIBLE);
                viewSeperatorWilling.setVisibility(View.VISIBLE);
            }else {
                viewSeperatorWilling.setVisibility(View.GONE);
                linearFlowup.setVisibility(View.GONE);
            }

            if (quarterly2>0){
                viewSeperatorBooking.setVisibility(View.VISIBLE);
                linearBookingNoDealing.setVisibility(View.VISIBLE);
            }else {
                viewSeperatorBooking.setVisibility(View.GONE);
                linearBookingNoDealing.setVisibility(View.GONE);
            }

            if (quarterly3>0){
                linearBookingLose.setVisibility(View.VISIBLE);
            }else {
                linearBookingLose.setVisibility(View.GONE);
            }

            if (quarterly4>0){
                linearBookingDealing.setVisibility(View.VISIBLE);
                viewSeperatorDealing.setVisibility(View.VISIBLE);
            }else {
                linearBookingDealing.setVisibility(View.GONE);
                viewSeperatorDealing.setVisibility(View.GONE);
            }

            if (quarterly5>0){
                linearWillingLose.setVisibility(View.VISIBLE);
                viewSeperatorWillingLose.setVisibility(View.VISIBLE);
            }else {
                linearWillingLose.setVisibility(View.GONE);
                viewSeperatorWillingLose.setVisibility(View.GONE);
            }

        } else {
            linearCustomerAnalyGrid.setVisibility(View.GONE);
        }

        // The slice colors list was filled in step with yValues, so the i-th color paints the i-th
        // slice.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels for the outward shift of a selected slice. For example,
        // densityDpi 480 gives 5 × 480 / 160 = 15 px.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(pieDataSet);
        // Combined with setUsePercentValues(true) in showChart, each slice shows its share of the
        // pie. For example, counts 3 and 1 are drawn as 75 and 25 percent.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(13);
        pieData.setValueTextColor(getResources().getColor(R.color.white));
        return pieData;
    }

    /**
     * Styles the bar chart for the live data. Touch, drag and pinch zoom are on, x labels are
     * hidden, and the x range is 0.6 to 5.5. The left axis starts at 0 with 15 percent headroom
     * above the tallest bar. The right axis is disabled, so its later settings have no visible
     * effect.
     */
    private void initBarView() {

        barChart.setBackgroundColor(getResources().getColor(R.color.white));
        // This click handler only records the click with the trace engine.
        barChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Selecting a bar does nothing. The screen's own listener methods are not registered on
        // this chart.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        barChart.setHighlightFullBarEnabled(true);

        //数值绘制在条形上方
        barChart.setDrawValueAboveBar(true);

        barChart.setTouchEnabled(true);
        //启用拖动
        barChart.setDragEnabled(true);
        //设置是否可以缩放图表
        barChart.setScaleEnabled(true);
        barChart.setPinchZoom(true);


        //自定义图表的描述
        barChart.setDescription("");
        //是否绘制条形阴影的背景区域
        barChart.setDrawBarShadow(false);
        //数值绘制在条形上方
        barChart.setDrawValueAboveBar(true);
        //不绘制网格背景
        barChart.setDrawGridBackground(false);
        //不绘制X轴和右侧Y轴的标签
        barChart.getXAxis().setDrawLabels(false);
        barChart.getAxisRight().setDrawLabels(false);

        //隐藏右边
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisRight().setDrawAxisLine(true);

        //不绘制左侧轴线
        barChart.getAxisLeft().setDrawAxisLine(false);


        //设置x轴显示的位置
        XAxis xAxis=barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setAxisMinValue(0.6f);
        xAxis.setAxisMaxValue(5.5f);
        //不绘制X轴网格线
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // 间隔为1
        xAxis.setLabelCount(7);

        //左侧Y轴
        YAxis leftAxis=barChart.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinValue(0f);


        //Y轴（右边）
        YAxis rightAxis=barChart.getAxisRight();
        //不绘制网格线
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTfLight);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinValue(0f);

        //图例：顶部居中、水平排列、圆形标记
        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        // 60 of horizontal space between the three legend entries ("我", "店平均", "店最高"), which sit
        // above the chart in one row.
        l.setXEntrySpace(60f);
    }

    /**
     * Same series layout as the DTO version, with the fixed values 4, 6 and 15 and no value
     * formatter. When data already exists only the first series is updated.
     */
    private void getBarData() {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        ArrayList<BarEntry> yVals3 = new ArrayList<>();

        yVals1.add(new BarEntry(2, 4));
        yVals2.add(new BarEntry(3, 6));
        yVals3.add(new BarEntry(4, 15));

        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yVals1, "我");
            set1.setColor(meBarColor);
            BarDataSet set2 = new BarDataSet(yVals2, "店平均");
            set2.setColor(averageBarColor);
            BarDataSet set3 = new BarDataSet(yVals3, "店最高");
            set3.setColor(topBarColor);

            BarData data = new BarData(set1, set2,set3);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            data.setBarWidth(0.3f);

            barChart.setData(data);
        }
    }

    /**
     * Configures the chart with touch off and the legend hidden, then sets one series of five bars
     * at x = 0, 1, 3, 5 and 7. The third BarEntry argument is stored as the entry's data object,
     * not its color. The drawn colors come from setColors and cycle over four values, so the fifth
     * bar, at x = 7, reuses followUpPieColor.
     */
    private void initBarView(boolean example) {

        XAxis xAxis2 = barChart.getXAxis();
        xAxis2.setDrawAxisLine(true);
        xAxis2.setDrawGridLines(false);
        xAxis2.setLabelCount(9);

        //不绘制网格背景
        barChart.setDrawGridBackground(false);
        barChart.getAxisLeft().setDrawAxisLine(false);


        //禁用触摸事件
        barChart.setTouchEnabled(false);
        //启用图表拖放
        barChart.setDragEnabled(true);
        //启用图表缩放
        barChart.setScaleEnabled(true);

        //启用左侧Y轴
        barChart.getAxisLeft().setEnabled(true);

        //禁用右侧Y轴
        barChart.getAxisRight().setEnabled(false);


        Legend legend = barChart.getLegend();
        //隐藏图例
        legend.setEnabled(false);

        legend.setXEntrySpace(5f);
        legend.setXOffset(5f);

        ArrayList<String> xVals=new ArrayList<>();
        xVals.add("一季度");
        xVals.add("二季度");
        xVals.add("三季度");
        xVals.add("四季度");
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);

        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        yValues.add(new BarEntry(0f, 0f,whiteColor));
        yValues.add(new BarEntry(1f, 20f, followUpPieColor));
        yValues.add(new BarEntry(3f, 18f, bookingPieColor));
        yValues.add(new BarEntry(5f, 4f, losePieColor));
        yValues.add(new BarEntry(7f, 45f, otherPieColor));


        BarDataSet barDataSet = new BarDataSet(yValues, "");
        //数值只显示整数
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The cast truncates toward zero, so 20.9 is drawn as "20".
                int floatV = (int) value;
                return floatV + "";// strip decimal values
            }
        });

        barDataSet.setColors(new int[]{followUpPieColor,bookingPieColor,losePieColor,otherPieColor});


        BarData barData = new BarData(barDataSet);
        barData.setValueTextSize(13f);

        //动画
        barChart.animateY(1000);
        barChart.setData(barData);

    }

    /**
     * Builds and shows the fixed four-slice pie. It does not change total, so the center text
     * shows whatever total was last computed.
     */
    private void initPieView() {

        PieData mPieData = getPieData(4, 100);
        showChart(pieChart, mPieData);
    }

    /**
     * Creates count bars at x = 0 to count − 1, each with a random height in [3, range + 3). For
     * example, range 100 gives heights from 3 up to just under 103. The bars are red and draw no
     * value text.
     */
    private BarData getBarData(int count, float range, boolean example) {
        ArrayList<String> xValues = new ArrayList<String>();
        int i;

        for (i = 0; i < count; i++) {
            xValues.add("" + i);
        }

        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

        for (i = 0; i < count; i++) {
            float value = (float) (Math.random() * range) + 3;
            yValues.add(new BarEntry(i, value));
        }

        BarDataSet barDataSet = new BarDataSet(yValues, "collection");
        barDataSet.setVisible(true);

        //设置条柱颜色
        barDataSet.setColor(Color.RED);

        //不显示数值
        barDataSet.setDrawValues(false);

        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet);


        return new BarData(barDataSet);
    }


    /**
     * Sets the data first, then styling. Touch, drag, scale and pinch zoom are all off, a red
     * description is placed at (100, 20), and the legend sits right of the chart in right-to-left
     * order. The X animation runs for 2000 ms and the Y animation for 3000 ms.
     */
    private void showBarChart(BarChart barChart, BarData barData) {

        barChart.setNoDataTextDescription("You need to provide data for the chart.");
        barChart.setData(barData);

        // 是否添加边框
        barChart.setDrawBorders(false);

        barChart.setDescription("数据描述");
        barChart.setDescriptionPosition(100f, 20f);
        barChart.setDescriptionColor(Color.RED);
        barChart.setDescriptionTextSize(40.0f);

        //是否绘制网格背景
        barChart.setDrawGridBackground(false);
        barChart.setGridBackgroundColor(Color.RED);

        //是否绘制条形阴影的背景区域
        barChart.setDrawBarShadow(false);
        barChart.setTouchEnabled(false);

        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawValueAboveBar(true);

        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setDrawLabels(true);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        barChart.getAxisRight().setDrawLabels(false);


        //隐藏右边
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisRight().setDrawAxisLine(true);

        //不绘制左侧轴线
        barChart.getAxisLeft().setDrawAxisLine(false);

        //绘制X轴轴线
        barChart.getXAxis().setDrawAxisLine(true);

        //图例的位置
        barChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

        barChart.getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        //改变颜色
        barChart.getLegend().setTextColor(Color.RED);

        //动画
        barChart.animateXY(2000, 3000);
    }

    /**
     * 设置饼图样式并显示数据
     *
     * @param mChart
     */
    private void showChart(PieChart mChart, PieData mPieData) {
        // 中心空洞半径
        mChart.setHoleRadius(60f);
        //半透明圈
        mChart.setTransparentCircleRadius(60f);
        // 饼状图的描述
        mChart.setDescription("");
        // 绘制中心文字
        mChart.setDrawCenterText(true);
        // 饼状图是否是空心
        mChart.setDrawHoleEnabled(true);
        // 饼状图开始的是角度
        mChart.setRotationAngle(90);
        // 饼图是否可以转动
        mChart.setRotationEnabled(false);
        // 饼状图是否使用百分比的值
        mChart.setUsePercentValues(true);
        // 中心文字
        mChart.setCenterText(generateCenterSpannableText(""+(int)total));
        // 设置数据
        mChart.setData(mPieData);
        // 取消高亮
        mChart.highlightValues(null);
        // 刷新数据
        mChart.invalidate();
        // 饼状图的图例
        Legend mLegend = mChart.getLegend();
        // 图例位置
        mLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        // 图例条目间的水平间隔
        mLegend.setXEntrySpace(17);
        // 图例条目间的垂直间隔
        mLegend.setYEntrySpace(5f);

        // The legend is configured above but then disabled, so none of the pie's legend position
        // or spacing settings are drawn. The following animation replays on every refresh, since
        // showChart runs on each success.
        mLegend.setEnabled(false);
        //动画
        mChart.animateXY(1000, 1000);

    }

    /**
     * Four constant slices, 14, 24, 38 and 14, whose labels and colors are listed in the same
     * order. Their total of 90 gives drawn shares of about 15.6, 26.7, 42.2 and 15.6 percent.
     */
    private PieData getPieData(int count, float range) {

        List<PieEntry> yValues = new ArrayList<>();

        float quarterly1 = 14f;
        float quarterly2 = 14f;
        float quarterly3 = 24f;
        float quarterly4 = 38f;

        yValues.add(new PieEntry(quarterly1, "跟进中",followUpPieColor));
        yValues.add(new PieEntry(quarterly3, "订车",bookingPieColor));
        yValues.add(new PieEntry(quarterly4, "交车",otherPieColor));
        yValues.add(new PieEntry(quarterly2, "战败",losePieColor));

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(2f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(followUpPieColor);
        colors.add(bookingPieColor);
        colors.add(otherPieColor);
        colors.add(losePieColor);

        pieDataSet.setColors(colors);
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueFormatter(new PercentFormatter());

        pieData.setValueTextSize(13);
        return pieData;
    }

    /**
     * Puts the number on the first line and the label "意向客户" on the second. For example, "10"
     * becomes "10\n意向客户".
     */
    private SpannableString generateCenterSpannableText(String centerMonthNewCustomerTotal) {

        return new SpannableString(centerMonthNewCustomerTotal+"\n"+"意向客户");
    }

    /**
     * Required by OnChartValueSelectedListener. The screen is not registered on either chart in
     * this class, and the method body is empty.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The base onCreate runs first, and tracing for this screen starts after it.
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // The remaining lifecycle hooks report to the trace engine or the application state
        // monitor before calling the base implementation.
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
