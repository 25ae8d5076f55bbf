/*
 * Shows sales labels as a fixed table of up to fifteen rows, each with a tag label and a count
 * cell whose right margin scales with its count against a reference count. initData gathers the
 * injected row, label and count views into three parallel lists in row order, then calls loadData.
 * The query callback parses the JSON body into SaleLabelDTO objects and fills the lists by index,
 * hiding rows past the last returned label. On failure the callback reads stored stage labels
 * locally and logs the error, leaving the views as they are.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dto.base.SaleLabelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 报表  阶段标签
 */
public class ReportPhaseFragment extends StateFragment {

    /**
     * Count cells for rows 1 to 15; each shows a number and is colored and margin-scaled in
     * loadData.
     */
    @InjectView(R.id.textview_content1)
    private TextView textview_content1;
    @InjectView(R.id.textview_content2)
    private TextView textview_content2;
    @InjectView(R.id.textview_content3)
    private TextView textview_content3;
    @InjectView(R.id.textview_content4)
    private TextView textview_content4;
    @InjectView(R.id.textview_content5)
    private TextView textview_content5;
    @InjectView(R.id.textview_content6)
    private TextView textview_content6;
    @InjectView(R.id.textview_content7)
    private TextView textview_content7;
    @InjectView(R.id.textview_content8)
    private TextView textview_content8;
    @InjectView(R.id.textview_content9)
    private TextView textview_content9;
    @InjectView(R.id.textview_content10)
    private TextView textview_content10;
    @InjectView(R.id.textview_content11)
    private TextView textview_content11;
    @InjectView(R.id.textview_content12)
    private TextView textview_content12;
    @InjectView(R.id.textview_content13)
    private TextView textview_content13;
    @InjectView(R.id.textview_content14)
    private TextView textview_content14;
    @InjectView(R.id.textview_content15)
    private TextView textview_content15;

    /**
     * Tag text for rows 1 to 15, paired by number with the count cells.
     */
    @InjectView(R.id.textview_lable1)
    private TextView textview_lable1;
    @InjectView(R.id.textview_lable2)
    private TextView textview_lable2;
    @InjectView(R.id.textview_lable3)
    private TextView textview_lable3;
    @InjectView(R.id.textview_lable4)
    private TextView textview_lable4;
    @InjectView(R.id.textview_lable5)
    private TextView textview_lable5;
    @InjectView(R.id.textview_lable6)
    private TextView textview_lable6;
    @InjectView(R.id.textview_lable7)
    private TextView textview_lable7;
    @InjectView(R.id.textview_lable8)
    private TextView textview_lable8;
    @InjectView(R.id.textview_lable9)
    private TextView textview_lable9;
    @InjectView(R.id.textview_lable10)
    private TextView textview_lable10;
    @InjectView(R.id.textview_lable11)
    private TextView textview_lable11;
    @InjectView(R.id.textview_lable12)
    private TextView textview_lable12;
    @InjectView(R.id.textview_lable13)
    private TextView textview_lable13;
    @InjectView(R.id.textview_lable14)
    private TextView textview_lable14;
    @InjectView(R.id.textview_lable15)
    private TextView textview_lable15;

    /**
     * Containers for whole rows; loadData hides those beyond the returned data.
     */
    @InjectView(R.id.linear_1)
    private LinearLayout linear_1;
    @InjectView(R.id.linear_2)
    private LinearLayout linear_2;
    @InjectView(R.id.linear_3)
    private LinearLayout linear_3;
    @InjectView(R.id.linear_4)
    private LinearLayout linear_4;
    @InjectView(R.id.linear_5)
    private LinearLayout linear_5;
    @InjectView(R.id.linear_6)
    private LinearLayout linear_6;
    @InjectView(R.id.linear_7)
    private LinearLayout linear_7;
    @InjectView(R.id.linear_8)
    private LinearLayout linear_8;
    @InjectView(R.id.linear_9)
    private LinearLayout linear_9;
    @InjectView(R.id.linear_10)
    private LinearLayout linear_10;
    @InjectView(R.id.linear_11)
    private LinearLayout linear_11;
    @InjectView(R.id.linear_12)
    private LinearLayout linear_12;
    @InjectView(R.id.linear_13)
    private LinearLayout linear_13;
    @InjectView(R.id.linear_14)
    private LinearLayout linear_14;
    @InjectView(R.id.linear_15)
    private LinearLayout linear_15;

    /**
     * Parallel lists indexed by row from 0 to 14; loadData relies on all three sharing the order
     * that initData builds.
     */
    private List<LinearLayout> linearList = new ArrayList<>();
    private List<TextView> textviewLabelList = new ArrayList<>();
    private List<TextView> textviewContentList = new ArrayList<>();

    private int PAGE_SIZE = 20;
    private List<SaleLabelDTO> saleLabelDTOList;
    /**
     * Five colors for fifteen rows: loadData picks VORDIPLOM_COLORS[i / 3], so rows 0 to 2 take
     * the first, 3 to 5 the second, up to rows 12 to 14 taking the fifth; more than fifteen rows
     * would index past the array.
     */
    public static final int[] VORDIPLOM_COLORS = {
            R.color.report_phase_green,
            R.color.report_phase_red,
            R.color.report_phase_orange,
            R.color.report_phase_blue,
            R.color.report_phase_gray
    };


    @Override
    protected int getContentView() {
        return R.layout.report_phase_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The add order sets each row's index, so linear_n, textview_contentn and textview_lablen
        // all land at index n - 1.
        linearList.add(linear_1);
        linearList.add(linear_2);
        linearList.add(linear_3);
        linearList.add(linear_4);
        linearList.add(linear_5);
        linearList.add(linear_6);
        linearList.add(linear_7);
        linearList.add(linear_8);
        linearList.add(linear_9);
        linearList.add(linear_10);
        linearList.add(linear_11);
        linearList.add(linear_12);
        linearList.add(linear_13);
        linearList.add(linear_14);
        linearList.add(linear_15);

        textviewContentList.add(textview_content1);
        textviewContentList.add(textview_content2);
        textviewContentList.add(textview_content3);
        textviewContentList.add(textview_content4);
        textviewContentList.add(textview_content5);
        textviewContentList.add(textview_content6);
        textviewContentList.add(textview_content7);
        textviewContentList.add(textview_content8);
        textviewContentList.add(textview_content9);
        textviewContentList.add(textview_content10);
        textviewContentList.add(textview_content11);
        textviewContentList.add(textview_content12);
        textviewContentList.add(textview_content13);
        textviewContentList.add(textview_content14);
        textviewContentList.add(textview_content15);

        textviewLabelList.add(textview_lable1);
        textviewLabelList.add(textview_lable2);
        textviewLabelList.add(textview_lable3);
        textviewLabelList.add(textview_lable4);
        textviewLabelList.add(textview_lable5);
        textviewLabelList.add(textview_lable6);
        textviewLabelList.add(textview_lable7);
        textviewLabelList.add(textview_lable8);
        textviewLabelList.add(textview_lable9);
        textviewLabelList.add(textview_lable10);
        textviewLabelList.add(textview_lable11);
        textviewLabelList.add(textview_lable12);
        textviewLabelList.add(textview_lable13);
        textviewLabelList.add(textview_lable14);
        textviewLabelList.add(textview_lable15);

        // These widths are read only for the debug log.
        int width1 = linear_1.getWidth();
        int width2 = linear_2.getWidth();

        XLog.d("~~~~~~~~~~ReportPhaseFragment initData width1=" + width1 + ","
                        + "width2=" + width2
        );
        // loadData must follow the list filling, since its callback indexes the three lists.
        loadData();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadData() {
        //从服务器获取销售标签
        StageLabelsRemoteService.getInstance().queryAllSaleLabel(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> stringResponse) {
                super.onSuccess(stringResponse);
                XLog.d("ssssssssssssssssssssss " + stringResponse);

                Gson gson = Constants.GSON_SDF;
                String data = stringResponse.getData();
                // The anonymous TypeToken subclass keeps the generic List<SaleLabelDTO> type,
                // which a plain class literal would erase, so Gson builds SaleLabelDTO elements.
                Type type = new TypeToken<List<SaleLabelDTO>>() {
                }.getType();
                // Parsing runs through the NBSGsonInstrumentation wrapper whenever gson is a Gson
                // instance; the cast to the list type is unchecked.
                saleLabelDTOList = (List<SaleLabelDTO>) (!(gson instanceof Gson) ? gson.fromJson(data, type)
                        : NBSGsonInstrumentation.fromJson(gson, data, type));


                int width1 = textviewContentList.get(0).getWidth();
                int width2 = textviewContentList.get(1).getWidth();

                XLog.d("1ge " + width1 + "," + width2
                );
                // The first count cell's current width is the full bar length that every later
                // count is scaled against.
                int maxWidth = textviewContentList.get(0).getWidth();
                // maxValue stays 0 until a row with a nonzero count is seen; that row becomes the
                // reference, and later rows are scaled against it rather than against the largest
                // count in the list.
                int maxValue = 0;
                int allCount = 0;
                int i = 0;
                if (saleLabelDTOList != null && saleLabelDTOList.size() > 0) {
                    for (SaleLabelDTO sst : saleLabelDTOList) {
                        // Only fifteen rows exist, so labels past the fifteenth are ignored.
                        if (i >= 15) {
                            break;
                        }
                        allCount += sst.getCount() == null ? 0 : sst.getCount();

                        // A null count shows as 0 and a null tag as empty text.
                        textviewContentList.get(i).setText(sst.getCount() == null ? "0" : (sst.getCount() + ""));
                        textviewLabelList.get(i).setText(sst.getTag() == null ? "" : sst.getTag());
                        textviewContentList.get(i).setBackgroundColor(getActivity().getResources().getColor(VORDIPLOM_COLORS[i / 3]));
                        // Rows after the reference get a right margin that grows as their count
                        // shrinks: with maxValue 50, maxWidth 300 and count 20, the margin is (30
                        // * 300) / 50 + 10 = 190 pixels.
                        if (i > 0 && maxValue > 0) {
                            int count = sst.getCount() == null ? 0 : sst.getCount();
                            // newWidth (120 in that example) is only logged.
                            int newWidth = (count * maxWidth) / maxValue;
                            XLog.d("~~~~~" + newWidth);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textviewContentList.get(i).getLayoutParams();

                            // Integer division truncates; a count equal to maxValue gets just the
                            // 10-pixel base, and a count above maxValue makes the first term
                            // negative.
                            int newMarginRight = ((maxValue - count) * maxWidth) / maxValue + 10;
                            layoutParams.setMargins(0, 0, newMarginRight, 0);

                            textviewContentList.get(i).setLayoutParams(layoutParams);
                        } else {
                            // Row 0 always lands here and sets the reference; a later row also
                            // lands here while maxValue is still 0 after null or zero counts, so
                            // its count becomes the reference and its margin is left unchanged.
                            maxValue = sst.getCount() == null ? 0 : sst.getCount();
                            XLog.d("~~~maxCount=" + maxValue);
                        }


                        i++;
                    }
                    // i counts the rows filled, so rows i through 14 are hidden; with 4 labels,
                    // rows 4 to 14 disappear, and nothing here makes them visible again on a later
                    // load.
                    if (i <= 15) {
                        for (int j = i; j < 15; j++) {
                            linearList.get(j).setVisibility(View.GONE);
                        }
                    }


                } else {
                    // A null or empty list leaves every view unchanged.
                    XLog.d("saleLabelDTOList==null");
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                //获取本地销售标签
                List<StageLabels> stageLabelsList = StageLabelsService.getInstance().loadAll();
                List<String> tags = new ArrayList<>();
                if (stageLabelsList != null && stageLabelsList.size() > 0) {
                    for (StageLabels st : stageLabelsList) {
                        tags.add(st.getStage());
                    }
                }
                XLog.d("errorNo" + errorNo + ",strMsg=" + strMsg);
            }
        });
    }

}
