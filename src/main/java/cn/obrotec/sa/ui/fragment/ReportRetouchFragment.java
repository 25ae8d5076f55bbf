/*
 * Fetches the retouch report and draws planned against completed counts as a grouped bar chart,
 * with the month at x 0 and today at x 1, plus a description giving both completion rates.
 * initView makes the empty text tappable and initData hides the title, sets up the chart animation
 * and calls showChart. showChart shows a loading dialog that both callbacks dismiss. Success fills
 * the chart and the description, and failure shows the empty text as a "数据异常" prompt. Tapping that
 * prompt hides it and calls showChart again.
 */
package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.RetouchReportDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ReportRetouchFragment extends StateFragment implements
        View.OnClickListener {

    @InjectView(R.id.text_view_report_fragment_title)
    private TextView textViewTitle;

    @InjectView(R.id.text_view_report_fragment_empty)
    private TextView textViewEmpty;

    @InjectView(R.id.bar_chart_report)
    private BarChart barChart;

    @InjectView(R.id.text_view_report_fragment_description)
    private TextView textViewDescription;

    /**
     * This layout id is also used by ReportWillingFragment, so both fragments inject the same four
     * view ids.
     */
    @Override
    protected int getContentView() {
        return R.layout.report_fragment;
    }

    @Override
    protected void initView (final View view) {
        super.initView(view);

        // The empty text doubles as the retry control; onClick reacts only to this view's id.
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData (Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        textViewTitle.setText("电话任务记录数量");
        // The title text is set but the view stays hidden, so only the chart and the description
        // show.
        textViewTitle.setVisibility(View.GONE);
        // Both axes animate for 1500 ms, starting before the data arrives.
        barChart.animateXY(1500, 1500);
        showChart();
    }


    public void showChart() {
        // Each callback dismisses this dialog: onSuccess after drawing, onFailure before showing
        // the error.
        UIUtil.showLoadingDialog(getActivity());
        ReportRemoteService.getInstance().retouch(new AsyncCallBack<Response<RetouchReportDTO>>() {
            @Override
            public void onSuccess(Response<RetouchReportDTO> response) {
                super.onSuccess(response);
                RetouchReportDTO data = response.getData();
                ArrayList<String> xVals = new ArrayList<String>();
                xVals.add("本月");
                xVals.add("今日");

                /**
                 * 本月的数据
                 */
                float MonthPlanCount = 0.0f;
                float MonthRealCount = 0.0f;
                double MonthRealRat = 0.0;
                // A value of 0 from the server leaves the 0 default, so each branch ends with the
                // same number a direct assignment would give.
                if (data.getRetouch_reserve() != 0) {
                    MonthPlanCount = data.getRetouch_reserve();
                }
                if (data.getRetouch_real() != 0) {
                    MonthRealCount = data.getRetouch_real();
                } else {
                    MonthRealCount = 0;
                }
                // A non-zero server rate is used as given. Otherwise the rate is worked out as
                // real / plan, and it stays 0 when plan is 0. For example, plan 20, real 5 and
                // rate 0 give 0.25.
                if (data.getRetouch_real_rate() != 0.0) {
                    MonthRealRat = data.getRetouch_real_rate();
                }else {
                    if (MonthPlanCount != 0) {
                        // Both operands are floats, so this is not integer division: 5f / 20f =
                        // 0.25.
                        MonthRealRat = MonthRealCount/MonthPlanCount;
                    }
                }
                /**
                 * 今日的数据
                 */
                float TodayPlanCount = 0.0f;
                float TodayRealCount = 0.0f;
                double TodayRealRat = 0.0;
                if (data.getDayRetouch_reserve() != 0) {
                    TodayPlanCount = data.getDayRetouch_reserve();
                }
                if (data.getDayRetouch_real() != 0) {
                    TodayRealCount = data.getDayRetouch_real();
                } else {
                    TodayRealCount = 0;
                }
                if (data.getDayRetouch_real_rate() != 0.0) {
                    TodayRealRat = data.getDayRetouch_real_rate();
                }else {
                    if (TodayPlanCount != 0) {
                        TodayRealRat = TodayRealCount/TodayPlanCount;
                    }
                }


                /**
                 * 计划任务
                 */
                ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

                XLog.e("" + Float.valueOf(MonthPlanCount).intValue());
                XLog.e("" + Float.valueOf(MonthRealCount).intValue());
                // Each y value is truncated toward zero before charting, so a count of 12.7 draws
                // as 12. The x value 0 is the month and 1 is today.
                yVals1.add(new BarEntry(0, Float.valueOf(MonthPlanCount).intValue()));
                yVals1.add(new BarEntry(1, Float.valueOf(TodayPlanCount).intValue()));


                /**
                 * 实际完成
                 */
                ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

                XLog.e("" + Float.valueOf(TodayPlanCount).intValue());
                XLog.e("" + Float.valueOf(TodayRealCount).intValue());
                yVals2.add(new BarEntry(0, Float.valueOf(MonthRealCount).intValue()));
                yVals2.add(new BarEntry(1, Float.valueOf(TodayRealCount).intValue()));


                // Planned is the orange set and completed the blue one. Set order fixes which bar
                // sits on the left within each group.
                BarDataSet set1 = new BarDataSet(yVals1, "计划任务");
                set1.setColor(Color.rgb(249, 178, 50));
                BarDataSet set2 = new BarDataSet(yVals2, "实际完成");
                set2.setColor(Color.rgb(55, 196, 248));

                ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                dataSets.add(set1);
                dataSets.add(set2);
                barChart.setNoDataText("");
                BarData barData = new BarData(set1, set2);
                // (0.4 + 0.05) * 2 + 0.1 = 1 x unit per group, so month and today stay centred on x 0 and x 1
                barData.setBarWidth(0.4f);
                barChart.setData(barData);
                // Must follow setData because it repositions the bars already in barData. With
                // fromX -0.5 the first group spans -0.5 to 0.5 and the second spans 0.5 to 1.5.
                barChart.groupBars(-0.5f, 0.1f, 0.05f);

                // Forces a redraw so the new data and grouping appear.
                barChart.invalidate();
                // The "0.0%" pattern multiplies by 100 and keeps one decimal, so 0.25 prints as
                // "25.0%".
                DecimalFormat decimalFormat = new DecimalFormat("0.0%");

                /**
                 * 描述
                 */
                textViewDescription.setText("您本月的任务完成率为" +decimalFormat.format(MonthRealRat)+"，今日的任务完成率为"+decimalFormat.format(TodayRealRat));
                // Hides any error prompt left over from an earlier failed load.
                textViewEmpty.setVisibility(View.GONE);
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                // The toast only appears when a message exists, but the retry prompt is shown on
                // every failure.
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                textViewEmpty.setVisibility(View.VISIBLE);
                textViewEmpty.setText("数据异常");
            }
        });
    }

    
    @Override
    public void onClick(View v) {
        // The tracing enter and exit calls bracket the whole handler, so the exit call runs
        // whether or not the id matched.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.text_view_report_fragment_empty:

                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
