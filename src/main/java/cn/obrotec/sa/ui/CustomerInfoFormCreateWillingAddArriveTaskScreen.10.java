package cn.obrotec.sa.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.LoseReasonLabelDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Form for creating a customer with a willing level and an arrival task. It loads willing levels,
 * per-stage labels and lose reasons, and limits the stage labels picked to five.
 */
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private String reason;
    private String phase;

    private EditText mName_edit;
    private EditText mPhone_edit;

    private String mPhone;
    private String mName;

    private RadioGroup radioGroupPhase;

    private RadioButton radioButtonZero;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonTwo;
    private RadioButton radioButtonThree;
    private RadioButton radioButtonFour;
    private RadioButton radioButtonFive;
    private RadioButton radioButtonSix;

    // 意向等级
    private String[] willingLevelNames = new String[0];

    private HistoryStagesGridAdapter gridAdapter;
    private String historyStagesSel;

    private List<String> historyStages;
    private List<String> historyStageLabels;

    private List<String> stageZeroList;
    private List<String> stageOneList;
    private List<String> stageTwoList;
    private List<String> stageThreeList;
    private List<String> stageFourList;
    private List<String> stageFiveList;
    private List<String> stageSixList;

    private GridView gridViewStage;

    private LinkedHashSet<String> choosedItemSet;

    @Override
    public void onBackPressed() {
        mPhone = mPhone_edit.getText().toString();
        mName = mName_edit.getText().toString();

        // The screen closes at once only when both name and phone are empty. Any typed text brings
        // up the exit confirmation instead.
        if (TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mName)) {// 什么也没写，直接退出
            // The soft keyboard is toggled before finishing so it does not stay open after the
            // screen closes.
            HideSoftInputUtil.toggleInput(this);
            finish();
        } else {
            cancleWarn();
        }

    }

    public void cancleWarn() {
        UIUtil.confirmExitCommon(this);
    }

    /**
     * Starts the willing-level request, builds the per-stage label lists from local data, and then
     * requests the lose reasons.
     */
    private void initBase() {
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> t) {
                super.onSuccess(t);
                // Parsing and saving every level runs on a background-priority thread rather than
                // in the callback itself. willingLevelNames is replaced only once every row has
                // been saved.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        List<WillingLevelDTO> list = null;
                        try {
                            list = Constants.GSON_SDF.fromJson(t.getData(), new TypeToken<List<WillingLevelDTO>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A null or empty parse result leaves willingLevelNames as it was, and
                        // nothing is saved.
                        if (list != null && list.size() > 0) {
                            List<String> willingLevelNameList = new ArrayList<String>();
                            for (WillingLevelDTO towdto : list) {
                                if (StringUtil.isNotEmpty(towdto.getGapDay())) {
                                    // Drops the fractional part sent by the server, e.g. "7.0" ->
                                    // "7". Times is normalised the same way only when gapDay is
                                    // not empty. An empty times becomes "" in that case.
                                    int dotIndex = towdto.getGapDay().lastIndexOf(".");
                                    if(dotIndex != -1){
                                        towdto.setGapDay(towdto.getGapDay().substring(0,dotIndex));
                                    }
                                    if(StringUtil.isNotEmpty(towdto.getTimes())){
                                        int timesDotIndex = towdto.getTimes().lastIndexOf(".");
                                        if(timesDotIndex != -1){
                                            towdto.setTimes(towdto.getTimes().substring(0,timesDotIndex));
                                        }
                                    }else{
                                        towdto.setTimes("");
                                    }
                                }
                                WillingLevelService.getInstance().save(towdto.toWillingLevel());
                                if (StringUtil.isNotEmpty(towdto.getRepresent())) {
                                    // Each entry is the level name, four spaces, then its
                                    // description, or a dash placeholder when there is none.
                                    willingLevelNameList.add(towdto.getName() + "    " + towdto.getRepresent());
                                } else {
                                    willingLevelNameList.add(towdto.getName() + "    - - - -");
                                }
                            }
                            willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure the list is rebuilt from the levels cached locally by an earlier
                // successful query.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();

                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    for (WillingLevel willingLevel : list) {
                        if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
                            willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
                        } else {
                            // Levels O, F and O(订车) without a description are left out of the list
                            // entirely.
                            if (!"O".equals(willingLevel.getName())
                                    && !"F".equals(willingLevel.getName())
                                    && !"O(订车)".equals(willingLevel.getName())) {
                                if (StringUtil.isNotEmpty(willingLevel.getDay())) {
                                    StringBuilder levelMsgSb = new StringBuilder("");
                                    // A null firstRetouch is shown the same as false: no task is
                                    // pushed on the day the card is created.
                                    if (willingLevel.getFirstRetouch() != null) {
                                        levelMsgSb.append(willingLevel.getName())
                                                .append("    ")
                                                .append("每")
                                                .append(willingLevel.getGapDay())
                                                .append("天推送一次，")
                                                .append("共")
                                                .append(willingLevel.getTimes())
                                                .append("次。")
                                                .append("建卡当天")
                                                .append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
                                    } else {
                                        levelMsgSb.append(willingLevel.getName())
                                                .append("    ")
                                                .append("每")
                                                .append(willingLevel.getGapDay())
                                                .append("天推送一次，")
                                                .append("共")
                                                .append(willingLevel.getTimes())
                                                .append("次。")
                                                .append("建卡当天不推送任务");
                                    }
                                    willingLevelNameList.add(levelMsgSb.toString());
                                } else {
                                    // A level with no description, no day and a null firstRetouch
                                    // is left out of the list.
                                    if (willingLevel.getFirstRetouch() != null) {
                                        if (willingLevel.getFirstRetouch()) {
                                            willingLevelNameList.add(willingLevel.getName() + "    " + "建卡当天推送任务");
                                        } else {
                                            willingLevelNameList.add(willingLevel.getName() + "    " + "——");
                                        }
                                    }

                                }
                            }
                        }
                    }
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }
        });

        // 筛选项基础数据
        List<StageLabels> list = StageLabelsService.getInstance().loadAll();

        if (list != null && list.size() > 0) {
            List<String> stageList = new ArrayList<>();
            for (StageLabels bean : list) {
                stageList.add(bean.getStage());

                // The step is stored as a decimal string, so it is parsed and truncated before
                // matching, e.g. "2.0" -> 2 -> "2". Steps outside 0 to 6 are ignored. A later row
                // with the same step replaces the earlier list.
                String stageStepByStageName = String.valueOf((int) Double.parseDouble(bean.getStep()));

                if ("0".equals(stageStepByStageName)) {
                    // The label column holds a JSON array of strings, e.g. ["a","b"] gives a
                    // two-item list.
                    stageZeroList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("1".equals(stageStepByStageName)) {
                    stageOneList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("2".equals(stageStepByStageName)) {
                    stageTwoList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("3".equals(stageStepByStageName)) {
                    stageThreeList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("4".equals(stageStepByStageName)) {
                    stageFourList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("5".equals(stageStepByStageName)) {
                    stageFiveList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("6".equals(stageStepByStageName)) {
                    stageSixList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                }
            }
            // historyStages is assigned only when stage rows exist locally. With no rows it keeps
            // its previous value.
            historyStages = stageList;
        }

        // Stages are built synchronously from the local store. They do not wait for the
        // willing-level request above.
        setStages();
        initLooseReasonArray();
    }


    /**
     * 查询流失原因列表
     */
    public void initLooseReasonArray() {
        LoseReasonRemoteService.getInstance().queryLoseReasonLabel(new AsyncCallBack<Response<LoseReasonLabelDTO>>() {
            @Override
            public void onSuccess(Response<LoseReasonLabelDTO> response) {
                super.onSuccess(response);
                LoseReasonLabelDTO loseReasonLabelDTO = response.getData();

                if (loseReasonLabelDTO != null && loseReasonLabelDTO.getLoseReasonArr() != null && loseReasonLabelDTO.getLoseReasonArr().length > 0) {
                    String[] loseReasonArr = loseReasonLabelDTO.getLoseReasonArr();
                    //保存到本地
                    StringBuilder sbLoseReasonArr = new StringBuilder();
                    // Joins the reasons with commas, e.g. ["a","b","c"] -> "a,b,c", and stores the
                    // result under key_lose_label.
                    if (loseReasonArr != null && loseReasonArr.length > 0) {
                        int len = loseReasonArr.length;
                        for (int i = 0; i < len - 1; i++) {
                            sbLoseReasonArr.append(loseReasonArr[i]).append(",");
                        }
                        if (len >= 1) {
                            sbLoseReasonArr.append(loseReasonArr[len - 1]);
                            PreferencesUtil.putString("key_lose_label", sbLoseReasonArr.toString());
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure, whatever key_lose_label already held is kept.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Picks the starting stage from reason and wires the label grid to choosedItemSet.
     */
    private void setStages() {
        XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD" + historyStages.size());
        if (historyStages.size() > 0) {

            // For these two reasons the stage-zero button is hidden and the grid starts with the
            // stage-one labels.
            if ("value_reason_in".equals(reason)
                    || "value_reason_out".equals(reason)) {
                historyStageLabels = stageOneList;
                radioButtonZero.setVisibility(View.GONE);
                phase = "购车需求";
            } else {
                // Every other reason starts on stage zero, with that button checked.
                radioGroupPhase.check(radioButtonZero.getId());
                historyStageLabels = stageZeroList;
            }

            // When the starting stage has no labels, no adapter or click listener is installed and
            // setDefaultStages is not run.
            if (historyStageLabels == null || historyStageLabels.size() == 0) {
                return;
            }

            gridAdapter = new HistoryStagesGridAdapter(this, historyStageLabels);
            gridViewStage.setAdapter(gridAdapter);
            gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell is toggled first and its new state is read back below, so a checked
                    // result means the click selected the label.
                    gridAdapter.chiceState(position);//更新grid view list的状态值
                    String info = historyStageLabels.get(position);//取当前点击项的 label name
                    if (info != null) {
                        XLog.d("~~~~~**~~~item 的checkbox 点击项：" + info + ",checked=" + gridAdapter.getChiceState(position));
                        if (gridAdapter.getChiceState(position)) {
                            // The set holds at most five labels: adding is allowed while it has
                            // four or fewer, so the fifth add succeeds and the sixth is refused.
                            // LinkedHashSet keeps the labels in the order they were picked.
                            if (choosedItemSet.size() <= 4) {
                                choosedItemSet.add(info);
                                //更新已选择项 label
                                resetChoosedItemdLabel(info, "add");
                            } else {
                                UIUtil.toastCenter("子标签最多选择5个");
                                // Toggling a second time puts the cell back to unchecked, so the
                                // grid does not show a label that was never added to the set.
                                gridAdapter.chiceState(position);
                            }
                        } else {
                            choosedItemSet.remove(info);
                            //更新已选择项 label
                            resetChoosedItemdLabel(info, "del");
                        }
                    } else {
                        XLog.d("~~**********item 的checkbox 点击项==null,checked=" + gridAdapter.getChiceState(position));
                    }
                }
            });
            setDefaultStages(phase);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // Each branch highlights only the chosen button in the main colour and turns the rest
        // black. It then picks that stage's label list and stage name.
        if (i == radioButtonZero.getId()) {
            historyStageLabels = stageZeroList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.main));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "购车需求";
        } else if (i == radioButtonOne.getId()) {
            historyStageLabels = stageOneList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.main));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "关注指标";
        } else if (i == radioButtonTwo.getId()) {
            historyStageLabels = stageTwoList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.main));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
        } else if (i == radioButtonThree.getId()) {
            historyStageLabels = stageThreeList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.main));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "选择车型";
        } else if (i == radioButtonFour.getId()) {
            historyStageLabels = stageFourList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.main));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
        } else if (i == radioButtonFive.getId()) {
            historyStageLabels = stageFiveList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.main));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "签约";
        } else if (i == radioButtonSix.getId()) {
            historyStageLabels = stageSixList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.main));
            historyStagesSel = "交车";
        }
        // gridAdapter stays null when setStages returned early. Switching stages then changes only
        // the button colours and historyStagesSel.
        if (gridAdapter != null) {
            gridAdapter.refresh(historyStageLabels);
        }

    }

}
