package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.BarChart;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

/**
 * Bar chart report for the average number of new customers. It shares the report_fragment layout
 * and view ids with the phone-task report.
 */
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
        return R.layout.report_fragment;
    }

    @Override
    protected void initView (final View view) {
        super.initView(view);

        // Tapping the empty/error text hides it and calls showChart again.
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData (Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The title text is set but kept hidden, as in the phone-task report.
        textViewTitle.setText("新增客户平均数");
        textViewTitle.setVisibility(View.GONE);
        barChart.animateXY(1500, 1500);
    }

    
    public void showChart() {
        UIUtil.showLoadingDialog(getActivity());
    }

    
    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket every click, so keep both on all paths.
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
