/*
 * Shows one bar chart of history figures fetched from the report service, with a tappable empty
 * view that retries the fetch. initData sets up the chart and starts the first request. The
 * callback hands the response figures to ReportWillingFragment's shared helpers, which draw the
 * chart and description on success, or receive the empty view and the server message on failure.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.HistoryReportDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.BarChart;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ReportHistoryFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.bar_chart_report)
    private BarChart barChart;
    @InjectView(R.id.text_view_report_fragment_description)
    private TextView textViewDescription;
    @InjectView(R.id.text_view_report_fragment_title)
    private TextView textViewTitle;
    @InjectView(R.id.text_view_report_fragment_empty)
    private TextView textViewEmpty;


    @Override
    protected int getContentView() {
        return R.layout.report_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The empty view doubles as the retry control handled in onClick.
        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        textViewTitle.setText("商谈记录平均数");
        textViewTitle.setVisibility(View.GONE);
        // Both axes animate over 1500 ms each.
        barChart.animateXY(1500, 1500);
        showChart();

    }

    public void showChart() {
        // Each call shows the loading dialog and issues a fresh history request; onClick calls
        // this again for retries.
        UIUtil.showLoadingDialog(getActivity());
        ReportRemoteService.getInstance().history(new AsyncCallBack<Response<HistoryReportDTO>>() {
            @Override
            public void onSuccess(Response<HistoryReportDTO> response) {
                super.onSuccess(response);
                HistoryReportDTO data = response.getData();
                // The six figures are passed in month and today pairs: the consultant's own, the
                // shop average and the consultant maximum, all under the given label.
                ReportWillingFragment.showFigures(barChart, textViewDescription, "商谈记录", data.getConsultant_month(), data.getConsultant_today(),
                        data.getShop_average_month(), data.getShop_average_today(), data.getConsultant_max_month(), data.getConsultant_max_today());
                // A successful load hides the empty view in case an earlier failure left it
                // showing.
                textViewEmpty.setVisibility(View.GONE);
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ReportWillingFragment.showFailure(textViewEmpty, strMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The trace engine's enter and exit calls bracket the whole handler.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.text_view_report_fragment_empty:
                // The retry view is hidden before the new request; success keeps it hidden and
                // failure passes it back to showFailure.
                textViewEmpty.setVisibility(View.GONE);
                showChart();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
