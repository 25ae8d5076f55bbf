/*
 * Fetches the customer report and draws the consultant's new-customer counts next to the shop
 * average and shop highest. The month sits at x 0 and today at x 1, with a description giving the
 * consultant's own counts. The setup and retry flow match the retouch report: a hidden title, an
 * animated chart, a loading dialog and a tappable "数据异常" prompt on failure. Drawing and failure
 * handling live in two static helpers that take the views as parameters and read no fragment
 * state.
 */
package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.CustomerReportDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ReportWillingFragment extends StateFragment implements
        View.OnClickListener {

    @InjectView(R.id.text_view_report_fragment_title)
    private TextView textViewTitle;

    @InjectView(R.id.text_view_report_fragment_empty)
    private TextView textViewEmpty;

    @InjectView(R.id.bar_chart_report)
    private BarChart barChart;

    @InjectView(R.id.text_view_report_fragment_description)
    private TextView textViewDescription;

    @Override
    protected int getContentView() {
        // Shares the report_fragment layout and view ids with ReportRetouchFragment.
        return R.layout.report_fragment;
    }

    @Override
    protected void initView (final View view) {
        super.initView(view);

        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData (Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        textViewTitle.setText("新增客户平均数");
        // The title is set but hidden, as in the retouch report.
        textViewTitle.setVisibility(View.GONE);
        barChart.animateXY(1500, 1500);
        showChart();
    }

    
    public void showChart() {
        UIUtil.showLoadingDialog(getActivity());
        ReportRemoteService.getInstance().customer(new AsyncCallBack<Response<CustomerReportDTO>>() {
            @Override
            public void onSuccess(Response<CustomerReportDTO> response) {
                super.onSuccess(response);
                CustomerReportDTO data = response.getData();
                // "新增客户" is the noun spliced into the description sentence.
                showFigures(barChart, textViewDescription, "新增客户", data.getConsultant_month(), data.getConsultant_today(),
                        data.getShop_average_month(), data.getShop_average_today(), data.getConsultant_max_month(), data.getConsultant_max_today());
                textViewEmpty.setVisibility(View.GONE);
                // The dialog is dismissed only after the chart and description are filled.
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showFailure(textViewEmpty, strMsg);
            }
        });
    }

    /**
     * Draws the consultant's count next to the shop's average and highest, for the month (x 0) and
     * today (x 1), and says the consultant's counts in the description.
     */
    static void showFigures(BarChart chart, TextView description, String what, Integer mineMonth, Integer mineToday,
                            Float averageMonth, Float averageToday, Integer maxMonth, Integer maxToday) {
        ArrayList<BarEntry> mine = new ArrayList<BarEntry>();
        // A null count becomes a 0-height bar, and the Integer widens to the float y value.
        mine.add(new BarEntry(0, mineMonth == null ? 0 : mineMonth));
        mine.add(new BarEntry(1, mineToday == null ? 0 : mineToday));
        ArrayList<BarEntry> average = new ArrayList<BarEntry>();
        // Averages keep their fractions; unlike the retouch chart, nothing here truncates to int.
        average.add(new BarEntry(0, averageMonth == null ? 0 : averageMonth));
        average.add(new BarEntry(1, averageToday == null ? 0 : averageToday));
        ArrayList<BarEntry> max = new ArrayList<BarEntry>();
        max.add(new BarEntry(0, maxMonth == null ? 0 : maxMonth));
        max.add(new BarEntry(1, maxToday == null ? 0 : maxToday));
        // Set order puts mine, then average, then highest from left to right within each group.
        BarDataSet set1 = new BarDataSet(mine, "我的");
        set1.setColor(Color.rgb(55, 196, 248));
        BarDataSet set2 = new BarDataSet(average, "店内平均");
        set2.setColor(Color.rgb(249, 178, 50));
        BarDataSet set3 = new BarDataSet(max, "店内最高");
        set3.setColor(Color.rgb(250, 114, 82));
        BarData barData = new BarData(set1, set2, set3);
        // (0.28 + 0.02) * 3 + 0.1 = 1 x unit per group, so month and today stay centred on x 0 and x 1
        barData.setBarWidth(0.28f);
        chart.setData(barData);
        // Must follow setData because it repositions the bars. fromX -0.5 makes the groups span
        // -0.5 to 0.5 and 0.5 to 1.5.
        chart.groupBars(-0.5f, 0.1f, 0.02f);
        // Null counts print as 0. For example, what "新增客户", month 12 and today null give
        // "您本月新增客户12个，今日0个".
        description.setText("您本月" + what + (mineMonth == null ? 0 : mineMonth) + "个，今日" + (mineToday == null ? 0 : mineToday) + "个");
    }

    /**
     * Ends the loading dialog and turns the empty text into the tappable "data error" retry prompt.
     */
    static void showFailure(TextView empty, String strMsg) {
        UIUtil.dismissLoadingDialog();
        if (!TextUtils.isEmpty(strMsg)) {
            UIUtil.toastLong(strMsg);
        }
        // Shown on every failure, whether or not a message was toasted, so the user can tap to
        // retry.
        empty.setVisibility(View.VISIBLE);
        empty.setText("数据异常");
    }

    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.text_view_report_fragment_empty:

                // Hidden before reloading; the next failure shows it again.
                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
