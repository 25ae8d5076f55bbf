/*
 * Builds pieces of a sale-phase report: a phase-name list, a striped three-column table and a
 * paged JSON result. showChart fills phaseNames from the locally stored stage labels. Tapping the
 * empty text hides it and calls showChart. appendTitleRow and appendNewRow add rows to a
 * TableLayout. Their backgrounds alternate by the shared orders counter, and they resolve three
 * colours from resources once and then reuse them. appendNewRow's third column is count / total as
 * a whole percentage from getPercent. LoadCallback parses a Page of PhaseReportDTO from the
 * response string into items and itemsCount and dismisses the loading view on both outcomes.
 */
package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dto.report.PhaseReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ReportSalePhaseFragment extends StateFragment implements View.OnClickListener {

    /**
     * A fixed palette of sixteen RGB colours, exposed as a public static array.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 149, 0),
            Color.rgb(255, 204, 0),
            Color.rgb(255, 45, 85),
            Color.rgb(90, 200, 250),
            Color.rgb(0, 122, 255),
            Color.rgb(76, 217, 100),
            Color.rgb(255, 59, 48),
            Color.rgb(51, 181, 229),
            Color.rgb(170, 102, 204),
            Color.rgb(153, 204, 0),
            Color.rgb(255, 187, 51),
            Color.rgb(254, 78, 78),
            Color.rgb(51, 189, 176),
            Color.rgb(243, 98, 115),
            Color.rgb(252, 177, 120),
            Color.rgb(247, 226, 147)
    };

    @InjectView(R.id.text_view_report_piechart_fragment_title)
    private TextView textViewTitle;

    @InjectView(R.id.text_view_report_piechart_fragment_empty)
    private TextView textViewEmpty;

    @InjectView(R.id.pie_chart_report)
    private PieChart pieChart;

    @InjectView(R.id.willingLevelTable)
    private TableLayout table;

    /**
     * Replaced with a fresh list on every successful LoadCallback response.
     */
    private List<PhaseReportDTO> items;

    /**
     * Counts the data rows appended so far; its parity picks each row's background. appendTitleRow
     * reads it without incrementing it.
     */
    private int orders = 0;

    private int totalCount = 0;

    private int customerTotalCount = 0;

    private String[] phaseNames = new String[0];

    private int[] phaseCounts = new int[0];

    private float textSize = 0.0f;

    /**
     * A value of 0 means "not yet resolved"; the row builders load each colour from resources on
     * first use and cache it here.
     */
    int colorOdd = 0;
    int colorEven = 0;
    int textColor = 0;
    private int PAGE_SIZE = 2000;
    /**
     * Taken from the page's reported total rather than from the number of items parsed.
     */
    private int itemsCount = 0;

    @Override
    protected int getContentView() {
        return R.layout.report_piechart_fragment;
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);

        textViewEmpty.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    public void showChart() {
        // Resets first, so when no labels are stored the result is an empty array, not the names
        // from an earlier call.
        phaseNames = new String[0];

        // 阶段名称取自本地保存的阶段标签
        List<StageLabels> list = StageLabelsService.getInstance().loadAll();
        // A null or empty list leaves phaseNames empty. Otherwise the names keep the order loadAll
        // returns them in.
        if (list != null && list.size() > 0) {
            List<String> stageList = new ArrayList<>();
            for (StageLabels stage : list) {
                stageList.add(stage.getStage());
            }
            phaseNames = stageList.toArray(new String[stageList.size()]);
        }

    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.text_view_report_piechart_fragment_empty: {
                textViewEmpty.setVisibility(View.GONE);
                showChart();
            }
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports every menu item as handled here.
        return true;
    }

    /**
     * Maps a width to a text size by thresholds: up to 240 gives 15, up to 320 gives 21, up to 480
     * gives 36, up to 540 gives 39, and anything wider gives 40. For example, 360 gives 36, and 0
     * or a negative width gives 15.
     */
    public static int adjustFontSize(int width) {
        int textSize = 40;

        if (width <= 240) {
            textSize = 15;
        } else if (width <= 320) {
            textSize = 21;
        } else if (width <= 480) {
            textSize = 36;
        } else if (width <= 540) {
            textSize = 39;
        }
        return textSize;
    }

    private void appendTitleRow(TableLayout table) {
        // Lazy resolution of the shared colours, repeated in appendNewRow so either method can run
        // first.
        colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white) : colorOdd;
        colorEven = colorEven == 0 ? getResources().getColor(R.color.report_item_even) : colorEven;
        textColor = textColor == 0 ? getResources().getColor(R.color.report_item_info) : textColor;

        int color = colorOdd;
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

        TableRow row = new TableRow(getActivity());

        // With orders still 0 at the start, the header takes colorOdd. The first data row then
        // bumps orders to 1 and takes colorEven, so the stripes alternate from the header down.
        if (orders % 2 == 0) {
            color = colorOdd;
            row.setBackgroundColor(colorOdd);
        } else {
            color = colorEven;
            row.setBackgroundColor(colorEven);
        }

        // Inflated with a null parent, so the layout_* attributes on the XML root are ignored and
        // the TableRow supplies default layout params.
        TextView willingLevel = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview_title, null);
        willingLevel.setText("销售阶段");
        willingLevel.setBackgroundColor(color);
        willingLevel.setTextColor(textColor);
        willingLevel.setTypeface(font);
        TextView willingCount = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview_title, null);
        willingCount.setText("数量");
        willingCount.setBackgroundColor(color);
        willingCount.setTextColor(textColor);
        willingCount.setTypeface(font);
        TextView willingAccountedFor = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview_title, null);
        willingAccountedFor.setBackgroundColor(color);
        willingAccountedFor.setTextColor(textColor);
        willingAccountedFor.setTypeface(font);
        willingAccountedFor.setText("占比");

        row.addView(willingLevel);
        row.addView(willingCount);
        row.addView(willingAccountedFor);

        // Appends at the end of the table, so calling this twice adds two header rows.
        table.addView(row);
    }

    private void appendNewRow(TableLayout table, String willingLevelTmp, int count, int totalcount) {
        TableRow row = new TableRow(getActivity());

        colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white) : colorOdd;
        colorEven = colorEven == 0 ? getResources().getColor(R.color.report_item_even) : colorEven;
        textColor = textColor == 0 ? getResources().getColor(R.color.report_item_info) : textColor;

        // Incremented before the parity test, so the first data row is odd (colorEven), the second
        // even (colorOdd), and so on.
        orders++;

        int color = colorOdd;

        if (orders % 2 == 0) {
            color = colorOdd;
            row.setBackgroundColor(colorOdd);
        } else {
            color = colorEven;
            row.setBackgroundColor(colorEven);
        }

        TextView willingLevel = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview, null);
        willingLevel.setText(willingLevelTmp);
        willingLevel.setBackgroundColor(color);
        willingLevel.setTextColor(textColor);

        TextView willingCount = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview, null);
        willingCount.setText(String.valueOf(count));
        willingCount.setBackgroundColor(color);
        willingCount.setTextColor(textColor);

        TextView willingAccountedFor = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.report_piechart_textview, null);
        willingAccountedFor.setBackgroundColor(color);
        willingAccountedFor.setTextColor(textColor);
        // A zero total skips getPercent and shows "0%" instead of dividing by zero.
        if (totalcount != 0) {
            willingAccountedFor.setText(getPercent(count, totalcount));
        } else {
            willingAccountedFor.setText("0%");
        }

        row.addView(willingLevel);
        row.addView(willingCount);
        row.addView(willingAccountedFor);

        table.addView(row);
    }

    /**
     * The printed value comes from the float division (float) x / total, formatted with "0%",
     * which multiplies by 100 and rounds to a whole percent. For example, 1 of 3 is 0.333 and
     * prints "33%", and 2 of 3 prints "67%". Callers must pass a non-zero total, as appendNewRow
     * ensures.
     */
    public String getPercent(int x, int total) {
        float result = x / total;
        XLog.d("tester   " + (float) x / total);
        String result1 = "";//接受百分比的值
        DecimalFormat df1 = new DecimalFormat("0%");
        result1 = df1.format((float) x / total);

        return result1;
    }

    /**
     * Handles a paged phase-report response that arrives as a JSON string, storing its rows and
     * total on the fragment.
     */
    @NBSInstrumented
    class LoadCallback extends AsyncCallBack<Response<String>> {

        public LoadCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);

            XLog.d("LoadCallback list->" + response);
            // The loading view is dismissed before parsing starts, so it closes even if parsing
            // throws.
            dismissLoadingView();

            // Any exception while parsing or copying ends the update at that point. items keeps
            // the entries added so far, and itemsCount keeps its previous value.
            try {
                // Lowers the priority of the thread that runs this callback.
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                items = new ArrayList<PhaseReportDTO>();
                Gson gson = Constants.GSON_SDF;
                // The anonymous TypeToken subclass captures the full generic type
                // Page<PhaseReportDTO>, which Gson needs to build typed elements.
                Type type = new TypeToken<Page<PhaseReportDTO>>() {
                }.getType();
                // Parses with the shared Constants.GSON_SDF instance through the tracing wrapper
                // instead of calling gson.fromJson directly.
                Page<PhaseReportDTO> itemPage = (Page<PhaseReportDTO>) NBSGsonInstrumentation
                        .fromJson(gson, response.getData(), type);

                for (PhaseReportDTO item : itemPage.getData()) {
                    items.add(item);
                }

                // The page total is narrowed to an int.
                itemsCount = itemPage.getTotal().intValue();
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            // Dismisses the loading view and toasts any message. Unlike the other report
            // fragments, it does not show the empty text here.
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
        }

    }

}
