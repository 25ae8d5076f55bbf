/*
 * Shows one month's new sales-lead statistics. A bar chart compares my count with the store
 * average and the store highest, a pie chart splits the leads into six follow-up categories, and a
 * grid lists each category's count and percentage. initView sets the layout and listeners, and
 * initData starts the first request. On success the handler shows both charts, then calls
 * initBarView, getBarData and initPieView in that order; on failure it swaps the charts for their
 * empty-state labels. getPieData fills the shared field total, which showChart reads for the pie's
 * center text, so getPieData must run before showChart.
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Handles clicks for the refresh icon and the empty-pie label, and implements the chart selection
 * callbacks with empty bodies.
 */
@NBSInstrumented
public class DashboardMonthNewSaleLeadScreen extends StateScreen implements View.OnClickListener, OnChartValueSelectedListener, TraceFieldInterface {
    /**
     * Sixteen opaque RGB colors, exposed as a public static palette.
     */
    public static final int[] VORDIPLOM_COLORS = {Color.rgb(255,149,0), Color.rgb(255,204,0),
            Color.rgb(255,45,85), Color.rgb(90,200,250), Color.rgb(0,122,255), Color.rgb(76,217,100),
            Color.rgb(255,59,48), Color.rgb(51,181,229), Color.rgb(170,102,204), Color.rgb(153,204,0),
            Color.rgb(255,187,51), Color.rgb(254,78,78), Color.rgb(51,189,176), Color.rgb(243,98,115),
            Color.rgb(252,177,120), Color.rgb(247,226,147)};
    private static final int whiteColor = Color.rgb(255,255,255);
    /**
     * One color per bar data set (mine, store average, store highest). They are applied only when
     * getBarData first creates the three sets; later loads keep these colors because the reuse
     * branch keeps the same set objects.
     */
    private static final int meBarColor = Color.rgb(46,199,201);
    private static final int averageBarColor = Color.rgb(192,161,254);
    private static final int topBarColor = Color.rgb(0,162,252);

    /**
     * One slice color per lead category. getPieData appends a color only in the same branch that
     * adds that category's slice, so the color list stays index-aligned with the entries.
     */
    private static final int followUpPieColor = Color.rgb(250,114,82);
    private static final int losePieColor = Color.rgb(250,193,82);
    private static final int willingPieColor = Color.rgb(113,204,254);
    private static final int bookingPieColor = Color.rgb(116,113,254);
    private static final int dealingPieColor = Color.rgb(250,118,220);
    private static final int loseCustomerPieColor = Color.rgb(250,222,93);
    /**
     * RoboGuice fills these injected views from the layout set in initView, so they can be used
     * only after that call.
     */
    @InjectView(R.id.bar_chart_dashboard_month_newsalelead_report)
    private BarChart barChart;
    @InjectView(R.id.pie_chart_dashboard_month_newsalelead_report)
    private PieChart pieChart;
    @InjectView(R.id.text_view_dashboard_month_newsalelead_barchart_summary)
    private TextView textViewBarchartSummary;

    @InjectView(R.id.text_view_dashboard_month_newsalelead_barchart_empty)
    private TextView textViewBarchartEmpty;
    @InjectView(R.id.text_view_dashboard_month_newsalelead_piechart_empty)
    private TextView textViewPiechartEmpty;

    /**
     * Count labels for the six categories, written by getPieData as plain integers.
     */
    @InjectView(R.id.textview_salelead_flow_direction_followUp_num)
    private TextView textViewFollowNum;
    @InjectView(R.id.textview_salelead_flow_direction__num)
    private TextView textViewLoseNum;
    @InjectView(R.id.textview_flow_direction_willing_num)
    private TextView textViewWillingNum;
    @InjectView(R.id.textview_flow_direction_dealing_num)
    private TextView textViewDealingNum;
    @InjectView(R.id.textview_flow_direction_booking_num)
    private TextView textViewBookingNum;
    @InjectView(R.id.textview_flow_direction_lose_num)
    private TextView textViewLoseCustomerNum;

    /**
     * Percentage labels. After its loop, getPieData checks whether each of these is still blank to
     * decide whether to write "0" and "0%" into the pair.
     */
    @InjectView(R.id.textview_flow_direction_followUp_persent)
    private TextView textViewFollowRate;
    @InjectView(R.id.textview_flow_direction_lose)
    private TextView textViewLoseRate;
    @InjectView(R.id.textview_flow_direction_willing_persent)
    private TextView textViewWillingRate;
    @InjectView(R.id.textview_flow_direction_dealing_persent)
    private TextView textViewDealingRate;
    @InjectView(R.id.textview_flow_direction_booking_persent)
    private TextView textViewBookingRate;
    @InjectView(R.id.textview_flow_direction_lose_persent)
    private TextView textViewLoseCustomerRate;

    /**
     * Holds the whole category grid; getPieData hides it when the response has no detail list.
     */
    @InjectView(R.id.linear_salelead_grid)
    private LinearLayout linearSaleLeadGrid;
    @InjectView(R.id.linear_salelead_lose)
    private LinearLayout linearSaleleadLose;
    /**
     * Each category row is hidden together with its separator when that category's count is zero
     * or negative.
     */
    @InjectView(R.id.linear_salelead_flow_direction_followUp)
    private LinearLayout linearFlowup;
    @InjectView(R.id.linear_salelead_flow_direction_willing)
    private LinearLayout linearWilling;
    @InjectView(R.id.linear_salelead_flow_direction_lose)
    private LinearLayout linearCustomerLose;
    @InjectView(R.id.linear_salelead_flow_direction_dealing)
    private LinearLayout linearDealing;
    @InjectView(R.id.linear_salelead_flow_direction_booking)
    private LinearLayout linearBooking;

    @InjectView(R.id.view_seperator_salelead_lose)
    private View viewSeperatorSaleLeadLose;
    @InjectView(R.id.view_seperator_followUp)
    private View viewSeperatorFollowUp;
    @InjectView(R.id.view_seperator_willing)
    private View viewSeperatorWilling;
    @InjectView(R.id.view_seperator_dealing)
    private View viewSeperatorDealing;
    @InjectView(R.id.view_seperator_booking)
    private View viewSeperatorBooking;
    @InjectView(R.id.view_seperator_lose)
    private View viewSeperatorLose;

    private String centerMonthNewSaleleadTotal="";//饼状图中心
    /**
     * Light font loaded from assets in initView and used for bar axis labels and bar values; it
     * stays null until initView has run.
     */
    private Typeface mTfLight;
    /**
     * Created in initData and attached to the bar data only when getBarData builds the data sets
     * for the first time.
     */
    private MyFormatter myFormatter;
    @InjectView(R.id.image_view_report_screen_refresh)
    private ImageView imageRefresh;

    public NBSTraceUnit _nbs_trace;

    /**
     * Sum of all matched category counts. getPieData resets it to zero on each call, so repeated
     * loads do not add up. showChart shows it as an integer, e.g. counts 3, 2 and 1 give 6.
     */
    private float total = 0;//销售线索总数
    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_month_new_salelead_screen);
        registerTitleBack(this);//头部返回
        textViewPiechartEmpty.setOnClickListener(this);
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        imageRefresh.setOnClickListener(this);
        super.initView();
    }

    @Override
    protected void initData() {
        // The base setup runs before the title is set and the first request is sent.
        super.initData();
        setScreenTitle("新增线索");
        // The formatter is built before the first request so it already exists when the async
        // success callback builds the bar data.
        myFormatter = new MyFormatter();
        loadData(0);
    }

    private void onRefreshComplete(){
    }

    /**
     * Sends an asynchronous request; both callbacks dismiss the loading dialog and set the
     * visibility of the charts, the summary and the empty labels. loadData sends a new request on
     * every call, including each tap on refresh.
     */
    private void loadData(final int loadType){

            DashboardRemoteService.getInstance().getMonthNewSaleLeadStat(new AsyncCallBack<Response<DashboardMonthSaleleadCustomerStatDTO>>() {

                @Override
                public void onSuccess(Response<DashboardMonthSaleleadCustomerStatDTO> response) {
                    super.onSuccess(response);
                    UIUtil.dismissLoadingDialog();
                    // Visibility is reset on every success, so empty labels left by an earlier
                    // failure are hidden again.
                    pieChart.setVisibility(View.VISIBLE);
                    barChart.setVisibility(View.VISIBLE);
                    textViewPiechartEmpty.setVisibility(View.GONE);
                    textViewBarchartEmpty.setVisibility(View.GONE);
                    textViewBarchartSummary.setVisibility(View.VISIBLE);
                    // Axes and legend are configured before data is set. Bar data comes before pie
                    // data because both read the same response object.
                    initBarView();
                    getBarData(response.getData());
                    initPieView(response.getData());
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.dismissLoadingDialog();
                    // On failure the previous chart contents stay in memory but are hidden behind
                    // the empty-state labels.
                    pieChart.setVisibility(View.GONE);
                    barChart.setVisibility(View.GONE);
                    textViewPiechartEmpty.setVisibility(View.VISIBLE);
                    textViewBarchartEmpty.setVisibility(View.VISIBLE);
                    textViewBarchartSummary.setVisibility(View.GONE);
                }
            });


    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket the whole switch so they stay paired for every
        // view id.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the refresh icon reloads; any other id, including the empty-pie label, falls
        // through to default.
        switch (v.getId()){
            case R.id.image_view_report_screen_refresh://刷新按钮
                loadData(0);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Inner (non-static) value formatter that prints bar values with exactly one decimal digit
     * using DecimalFormat "0.0". For example, 7 becomes "7.0" and 3.46 becomes "3.5"; the
     * separator follows the default locale.
     */
    public class MyFormatter implements ValueFormatter
    {
        DecimalFormat decimalFormat;

        public MyFormatter ()
        {

            decimalFormat = new DecimalFormat("0.0");

        }
        @Override
        public String getFormattedValue(float value, Entry entry, int i,
                                        ViewPortHandler viewPortHandler) {

            return decimalFormat.format(value);
        }
    }

    /**
     * Styles the bar chart on every successful load. It reinstalls a click listener that only
     * records trace enter and exit, and a selection listener with empty callbacks.
     */
    private void initBarView(){
        barChart.setBackgroundColor(getResources().getColor(R.color.white));
        barChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        // A tap highlights the whole bar rather than a stacked segment.
        barChart.setHighlightFullBarEnabled(true);
        barChart.setDrawValueAboveBar(true);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(true);
        barChart.setPinchZoom(true);
        barChart.setDescription("");
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDrawGridBackground(false);
        // X labels are hidden because the three bars carry no category labels of their own; the
        // legend names them instead.
        barChart.getXAxis().setDrawLabels(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setEnabled(false);

        barChart.getAxisRight().setDrawAxisLine(true);
        barChart.getAxisLeft().setDrawAxisLine(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        // The bars sit at x = 2, 3 and 4 with width 0.3, so they span 1.85–2.15, 2.85–3.15 and
        // 3.85–4.15. The fixed 0.6–5.5 range keeps margins on both sides, wider on the right.
        xAxis.setAxisMinValue(0.6f);
        xAxis.setAxisMaxValue(5.5f);
        xAxis.setDrawGridLines(false);
        // Granularity 1 stops axis steps below one unit when zooming.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Left axis starts at zero with 15% headroom above the tallest bar, so the value drawn
        // above that bar still fits.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTfLight);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinValue(0f);

        // The legend at the top center shows the three data set labels as 9-size circles; the wide
        // horizontal spacing spreads the three entries out.
        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(60f);
    }

    /**
     * Last BarData built by getBarData, kept as a field.
     */
    BarData data;
    /**
     * Builds one entry per set at x 2, 3 and 4. Each value passes through
     * DoubleUtil.getDecimalFloat with argument 1 and the sets are drawn side by side. The summary
     * text shows my count and the highest count as received, and the average via
     * DoubleUtil.getDecimal with argument 1.
     */
    private void getBarData(DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO){
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        yVals1.add(new BarEntry(2f, DoubleUtil.getDecimalFloat(dashboardSaleleadCustomerStatDTO.getMyCount(),1)));
        yVals2.add(new BarEntry(3f, DoubleUtil.getDecimalFloat(dashboardSaleleadCustomerStatDTO.getAvgCount(),1)));
        yVals3.add(new BarEntry(4f, DoubleUtil.getDecimalFloat(dashboardSaleleadCustomerStatDTO.getHighestCount(),1)));

        textViewBarchartSummary.setText("您本月新增线索客户"+dashboardSaleleadCustomerStatDTO.getMyCount()+"个，店平均"+DoubleUtil.getDecimal(dashboardSaleleadCustomerStatDTO.getAvgCount(),1)+"个，店最高"+dashboardSaleleadCustomerStatDTO.getHighestCount()+"个");

        // When the chart already holds data, as on a refresh, the existing sets are reused by
        // index so their colors and labels carry over. Indexes 0 to 2 exist because the creation
        // branch always adds exactly three sets.
        if (barChart.getData() != null &&
                ((BarData) barChart.getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0);
            set1.setValues(yVals1);
            BarDataSet set2 = (BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(1);
            set2.setValues(yVals2);
            BarDataSet set3 = (BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(2);
            set3.setValues(yVals3);

            // A new BarData wraps the reused sets with the same text size, font and bar width as
            // the creation branch.
            data = new BarData(set1,set2,set3);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            data.setBarWidth(0.30f);
            barChart.setData(data);
            ((BarData) barChart.getData()).notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set1;
            BarDataSet set2;
            BarDataSet set3;

            set1 = new BarDataSet(yVals1, "我");
            set1.setColor(meBarColor);

            set2 = new BarDataSet(yVals2, "店平均");
            set2.setColor(averageBarColor);

            set3 = new BarDataSet(yVals3, "店最高");
            set3.setColor(topBarColor);

            data = new BarData(set1,set2,set3);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            data.setValueFormatter(myFormatter);
            data.setBarWidth(0.30f);

            barChart.setData(data);
        }
        // Redraws after either branch so the new values appear immediately.
        barChart.invalidate();
    }

    /**
     * Builds pie data from the response, then styles the chart and attaches the data through
     * showChart.
     */
    private void initPieView(DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO){
        PieData mPieData=getPieData(dashboardSaleleadCustomerStatDTO,4,100);
        showChart(pieChart, mPieData);
    }

    /**
     * Matches each named detail through an else-if chain: "跟进中线索" and "意向" by prefix, the other
     * four by exact name. The first matching branch wins, and names matching none are ignored. If
     * a category appears twice, the later count replaces its slice value while both counts are
     * added to total.
     */
    private PieData getPieData(DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO,int count, float range) {
        List<PieEntry> yValues = new ArrayList<>();
        List<DashboardMonthSaleleadCustomerStatDTO.DetailNum> listDetailNum = dashboardSaleleadCustomerStatDTO.getData();

        // Logs the list size, or "null", to help trace empty pies.
        XLog.d("DashboardMonthNewSaleLeadScreen listDetailNum.size="+(listDetailNum==null?"null":listDetailNum.size()));
        float quarterly1 = 0;
        float quarterly2 = 0;
        float quarterly3 = 0;
        float quarterly4 = 0 ;
        float quarterly5 = 0 ;
        float quarterly6 = 0 ;
        // Reset before summing so a refresh does not add onto the previous total.
        total = 0;

        if (null != listDetailNum && listDetailNum.size() >= 0){
            linearSaleLeadGrid.setVisibility(View.VISIBLE);
            for (DashboardMonthSaleleadCustomerStatDTO.DetailNum detailNum : listDetailNum){
                // Details with an empty name are skipped entirely and add nothing to total.
                if(StringUtil.isNotEmpty(detailNum.getName()) ){
                    if(detailNum.getName().startsWith("跟进中线索")){
                        quarterly1 = detailNum.getCount();
                        total+=quarterly1;
                        textViewFollowNum.setText(""+detailNum.getCount());
                        // The fraction is scaled by 100 before formatting, e.g. 0.25 becomes 25
                        // and is passed to DoubleUtil.getDecimal with argument 1, then "%" is
                        // appended.
                        textViewFollowRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");
                        XLog.d("~textViewFollowRate ="+DoubleUtil.getDecimal(detailNum.getPercent()*100,1));
                    }else if (detailNum.getName().startsWith("意向")){
                        quarterly2 = detailNum.getCount();
                        total+=quarterly2;
                        textViewWillingNum.setText(""+detailNum.getCount());
                        textViewWillingRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");
                    }else if (detailNum.getName().equals("战败线索")){
                        quarterly3 = detailNum.getCount();
                        total+=quarterly3;
                        textViewLoseNum.setText(""+detailNum.getCount());
                        textViewLoseRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");
                    }else if (detailNum.getName().equals("成交客户")){
                        quarterly4 = detailNum.getCount();
                        total+=quarterly4;
                        textViewDealingNum.setText(""+detailNum.getCount());
                        textViewDealingRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");
                    }else if (detailNum.getName().equals("订车客户")){
                        quarterly5 = detailNum.getCount();
                        total+=quarterly5;
                        textViewBookingNum.setText(""+detailNum.getCount());
                        textViewBookingRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");
                    }else if (detailNum.getName().equals("战败客户")){
                        quarterly6 = detailNum.getCount();
                        total+=quarterly6;
                        textViewLoseCustomerNum.setText(""+detailNum.getCount());
                        textViewLoseCustomerRate.setText(DoubleUtil.getDecimal(detailNum.getPercent()*100,1)+"%");

                    }
                }
            }
            // Each row and its separator are shown only for a positive count, e.g. a count of 0
            // hides that row.
            if(quarterly1<=0){
                linearFlowup.setVisibility(View.GONE);
                viewSeperatorFollowUp.setVisibility(View.GONE);
            }else{
                linearFlowup.setVisibility(View.VISIBLE);
                viewSeperatorFollowUp.setVisibility(View.VISIBLE);
            }
            if(quarterly2<=0){
                linearWilling.setVisibility(View.GONE);
                viewSeperatorWilling.setVisibility(View.GONE);
            }else{
                linearWilling.setVisibility(View.VISIBLE);
                viewSeperatorWilling.setVisibility(View.VISIBLE);
            }
            if(quarterly3<=0){
                linearSaleleadLose.setVisibility(View.GONE);
                viewSeperatorSaleLeadLose.setVisibility(View.GONE);
            }else{
                linearSaleleadLose.setVisibility(View.VISIBLE);
                viewSeperatorSaleLeadLose.setVisibility(View.VISIBLE);
            }
            if(quarterly4<=0){
                linearDealing.setVisibility(View.GONE);
                viewSeperatorDealing.setVisibility(View.GONE);
            }else{
                linearDealing.setVisibility(View.VISIBLE);
                viewSeperatorDealing.setVisibility(View.VISIBLE);
            }
            if(quarterly5<=0){
                linearBooking.setVisibility(View.GONE);
                viewSeperatorBooking.setVisibility(View.GONE);
            }else{
                linearBooking.setVisibility(View.VISIBLE);
                viewSeperatorBooking.setVisibility(View.VISIBLE);
            }
            if(quarterly6<=0){
                linearCustomerLose.setVisibility(View.GONE);
                viewSeperatorLose.setVisibility(View.GONE);
            }else{
                linearCustomerLose.setVisibility(View.VISIBLE);
                viewSeperatorLose.setVisibility(View.VISIBLE);
            }
        }else{
            // With no detail list the grid is hidden and all six counts stay zero, so the pie gets
            // no slices.
            linearSaleLeadGrid.setVisibility(View.GONE);
            quarterly1 = 0;
            quarterly2 = 0;
            quarterly3 = 0;
            quarterly4 = 0 ;
            quarterly5 = 0 ;
            quarterly6 = 0 ;
        }


        // A rate label whose text is still blank gets "0" and "0%" for both its count and its
        // rate. The same check repeats for each of the six categories.
        if (textViewWillingRate.getText().toString().trim().equals("")){
            textViewWillingNum.setText("0");
            textViewWillingRate.setText("0%");
        }


        if (textViewLoseRate.getText().toString().trim().equals("")){
            textViewLoseNum.setText("0");
            textViewLoseRate.setText("0%");
        }

        if (textViewFollowRate.getText().toString().trim().equals("")){
            textViewFollowNum.setText("0");
            textViewFollowRate.setText("0%");
        }


        if (textViewDealingRate.getText().toString().trim().equals("")){
            textViewDealingNum.setText("0");
            textViewDealingRate.setText("0%");
        }


        if (textViewBookingRate.getText().toString().trim().equals("")){
            textViewBookingNum.setText("0");
            textViewBookingRate.setText("0%");
        }


        if (textViewLoseCustomerRate.getText().toString().trim().equals("")){
            textViewLoseCustomerNum.setText("0");
            textViewLoseCustomerRate.setText("0%");
        }
        // Slices are added only for positive counts, in a fixed order: follow-up, willing, lost
        // lead, dealing, booking, lost customer. For example, counts 5, 0, 3, 0, 0, 0 give two
        // slices colored followUp then lose.
        ArrayList<Integer> colors = new ArrayList<>();
        if(quarterly1>0){
            yValues.add(new PieEntry(quarterly1));
            colors.add(followUpPieColor);
        }
        if(quarterly2>0){
            yValues.add(new PieEntry(quarterly2));
            colors.add(willingPieColor);
        }
        if(quarterly3>0){
            yValues.add(new PieEntry(quarterly3));
            colors.add(losePieColor);
        }
        if(quarterly4>0){
            yValues.add(new PieEntry(quarterly4));
            colors.add(dealingPieColor);
        }
        if(quarterly5>0){
            yValues.add(new PieEntry(quarterly5));
            colors.add(bookingPieColor);
        }
        if(quarterly6>0){
            yValues.add(new PieEntry(quarterly6));
            colors.add(loseCustomerPieColor);
        }

        // The data set label is empty; the pie legend is disabled anyway in showChart.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setColors(colors);

        // Converts 5 dp to pixels with densityDpi / 160 as the scale, e.g. 480 dpi gives 3 × 5 =
        // 15 px of outward shift for a selected slice.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(pieDataSet);
        // Combined with setUsePercentValues in showChart, each slice shows its share of the sum,
        // e.g. 5 and 3 display as 62.5 % and 37.5 %.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(13f);
        // White value text is drawn on top of the colored slices.
        pieData.setValueTextColor(getResources().getColor(R.color.white));
        return pieData;

    }

    /**
     * Builds the bar chart from fixed values 20, 18 and 25 at x 2, 3 and 4. When data already
     * exists, only the first set's values are replaced.
     */
    private void getBarData(){
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        yVals1.add(new BarEntry(2f, 20));
        yVals2.add(new BarEntry(3f, 18));
        yVals3.add(new BarEntry(4f, 25));
        if (barChart.getData() != null &&
                ((BarData) barChart.getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0);
            set1.setValues(yVals1);

            ((BarData) barChart.getData()).notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set1;
            BarDataSet set2;
            BarDataSet set3;

            set1 = new BarDataSet(yVals1, "我");
            set1.setColor(meBarColor);

            set2 = new BarDataSet(yVals2, "店平均");
            set2.setColor(averageBarColor);

            set3 = new BarDataSet(yVals3, "店最高");
            set3.setColor(topBarColor);

            BarData data = new BarData(set1,set2,set3);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            data.setBarWidth(0.30f);

            barChart.setData(data);
        }
    }

    /**
     * Pie path fed by fixed values instead of a response.
     */
    private void initPieView(){
        PieData mPieData=getPieData(4,100);
        showChart(pieChart, mPieData);
    }

    /**
     * Applies pie styling and data. The hole and the transparent circle are both 45% of the
     * radius, the first slice starts at 90 degrees, and touch rotation is off. The center text
     * uses the total field, so getPieData must have run first.
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setHoleRadius(45f);

        pieChart.setTransparentCircleRadius(45f);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(false);
        pieChart.setUsePercentValues(true);
        // total is cast to int, e.g. 12.0 becomes "12", which generateCenterSpannableText places
        // above the label.
        pieChart.setCenterText(generateCenterSpannableText(""+(int)total));
        pieChart.setData(pieData);
        // Clears any slice highlighted during an earlier load.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        mLegend.setXEntrySpace(17f);
        mLegend.setYEntrySpace(5f);
        mLegend.setEnabled(false);

        // Animates both axes over 1000 ms each whenever new data is shown.
        pieChart.animateXY(1000, 1000);
    }

    /**
     * Builds three fixed slices of 40, 35 and 25 with labels, each entry also carrying its color
     * as data. The color list uses the same order as the entries.
     */
    private PieData getPieData(int count, float range) {
        List<PieEntry> yValues = new ArrayList<>();

        float quarterly1 = 40;
        float quarterly2 = 35;
        float quarterly3 = 25;
        yValues.add(new PieEntry(quarterly1, "跟进中", Integer.valueOf(followUpPieColor)));
        yValues.add(new PieEntry(quarterly2,"意向", Integer.valueOf(bookingPieColor)));
        yValues.add(new PieEntry(quarterly3, "战败", Integer.valueOf(losePieColor)));

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(2f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(followUpPieColor);
        colors.add(bookingPieColor);
        colors.add(losePieColor);
        pieDataSet.setColors(colors);

        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(13f);
        return pieData;
    }

    /**
     * Puts the count on its own line above the fixed label, e.g. "12" becomes "12\n新增线索"; no spans
     * are applied.
     */
    private SpannableString generateCenterSpannableText(String content) {
        return new SpannableString(content+"\n新增线索");
    }
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Stores the trace unit passed in by the tracing library.
     */
    public void _nbs_setTrace(NBSTraceUnit traceUnit) {
        _nbs_trace = traceUnit;
    }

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
}
