package cn.obrotec.sa.ui.fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 新建客户(data)Fragment
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {
    private SerialModel serialModelChoosed;
    private SerialModel backbupSerialModelChoosed;

    private Serial backupCarType;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial_model)
    private TextView textViewSerialModel;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
    private TextView textViewBackupCarType;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;
    List<CitiesDTO> cities;
    private Customer customer;

    private Serial serial;
    private MarketingCampaign marketingCampaign;

    /**
     * Starts empty rather than null, so readers get an empty list until the query returns.
     */
    private String[] willingLevelNames = new String[]{};

    private String[] ageGroupNames = new String[]{};

    private String[] professionNames;

    class InitBaseHandler extends Handler {
        public InitBaseHandler() {

        }

        public InitBaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initBase();
        }
    }

    public void initBaseHandler() {
        // Starts a new background thread on every call and posts one empty message to it. The
        // handler below is bound to that thread's looper, so initBase and the four remote queries
        // it issues run off the main thread.
        final HandlerThread ht = new HandlerThread("handlerThreadCustomerFormFragment");
        ht.start();
        InitBaseHandler ibh = new InitBaseHandler(ht.getLooper());
        final Message msg = ibh.obtainMessage();
        msg.sendToTarget();
    }

    /**
     * Fires four independent remote queries whose callbacks may arrive in any order. Each success
     * saves the rows locally and rebuilds a label array. Each failure rebuilds from the locally
     * saved rows, except age groups, which keep the previous array.
     */
    private void initBase() {
        XLog.d("CustomerFormFragment initBase");
        //意向等级
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                try {
                    List<WillingLevelDTO> dtos = (List<WillingLevelDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                            new TypeToken<List<WillingLevelDTO>>() {
                            }.getType());
                    if (dtos != null && dtos.size() > 0) {
                        List<String> names = new ArrayList<>();
                        for (WillingLevelDTO dto : dtos) {
                            // 更改间隔日和次数的格式
                            if (StringUtil.isNotEmpty(dto.getGapDay())) {
                                // Cuts from the last "." so a number sent as a decimal shows as an
                                // integer, e.g. "7.0" becomes "7". A value without "." is kept as
                                // is.
                                int index = dto.getGapDay().lastIndexOf(".");
                                if (index != -1) {
                                    dto.setGapDay(dto.getGapDay().substring(0, index));
                                }
                                // Times is only normalised when gapDay is non-empty. An empty
                                // times is then set to "", and when gapDay is empty, times is
                                // saved untouched.
                                if (StringUtil.isNotEmpty(dto.getTimes())) {
                                    int index2 = dto.getTimes().lastIndexOf(".");
                                    if (index2 != -1) {
                                        dto.setTimes(dto.getTimes().substring(0, index2));
                                    }
                                } else {
                                    dto.setTimes("");
                                }
                            }
                            // Saved after trimming, so the local rows read by onFailure already
                            // hold the integer-looking values.
                            WillingLevelService.getInstance().save(dto.toWillingLevel());
                            if (StringUtil.isNotEmpty(dto.getRepresent())) {
                                // Label is name, four spaces, then represent, with "- - - -" as
                                // the placeholder when represent is empty.
                                names.add(dto.getName() + "    " + dto.getRepresent());
                            } else {
                                names.add(dto.getName() + "    " + "- - - -");
                            }

                        }
                        // Replaced only for a non-empty list. A null or empty response, or any
                        // parse error caught below, keeps the previous array, which starts empty.
                        willingLevelNames = names.toArray(new String[names.size()]);
                    }
                } catch (Exception e) {
                    XLog.e(Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                //加载本地
                List<WillingLevel> dtos = WillingLevelService.getInstance().loadAll();
                if (dtos != null && dtos.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (WillingLevel dto : dtos) {
                        if (StringUtil.isNotEmpty(dto.getRepresent())) {
                            names.add(dto.getName() + "    " + dto.getRepresent());
                        } else if (("O".equals(dto.getName()) || "F".equals(dto.getName()) || "O(订车)".equals(dto.getName())) && StringUtil.isNotEmpty(dto.getName())) {
                            continue;
                        } else if (StringUtil.isNotEmpty(dto.getGapDay())) {
                            StringBuilder sb = new StringBuilder("");
                            if (dto.getFirstRetouch() != null) {
                                sb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次，").append("共").append(dto.getTimes()).append("次。")
                                        .append("建卡当天").append(dto.getFirstRetouch() ? "推送任务" : "不推送任务");
                            } else {
                                sb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次，").append("共").append(dto.getTimes()).append("次。")
                                        .append("建卡当天").append("不推送任务");
                            }
                            names.add(sb.toString());
                        } else {
                            // A level with no represent, no gapDay and a null firstRetouch adds no
                            // entry. The offline array can therefore be shorter than the stored
                            // list, and its indexes need not match stored rows.
                            if (dto.getFirstRetouch() != null) {
                                if (dto.getFirstRetouch()) {
                                    names.add(dto.getName() + "    " + "建卡当天推送任务");
                                } else {
                                    names.add(dto.getName() + "    " + "——");
                                }
                            }
                        }
                    }
                    willingLevelNames = names.toArray(new String[names.size()]);
                }
            }
        });
        //年龄段
        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<AgeGroupDTO> dtos = (List<AgeGroupDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                        new TypeToken<List<AgeGroupDTO>>() {
                        }.getType());
                if (dtos != null && dtos.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (AgeGroupDTO dto : dtos) {
                        AgeGroupService.getInstance().save(dto.toAgeGroup());
                        names.add(dto.getName());
                    }
                    ageGroupNames = names.toArray(new String[names.size()]);
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                // No local fallback here, so ageGroupNames keeps its previous value, which starts
                // empty.
                super.onFailure(error, errorNo, strMsg);
            }
        });
        //营销活动
        MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                Page<MarketingCampaignDTO> pages = (Page<MarketingCampaignDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                        new TypeToken<Page<MarketingCampaignDTO>>() {
                        }.getType());
                // 如果没有相关的营销活动就清空
                if (pages.getTotal() == 0) {
                    textViewMarketingCampaign.setText("");
                }

                // Only the first campaign of the page is considered for saving, and only when
                // nothing is stored yet. A successful call therefore adds at most one local row.
                int count = 0;
                for (MarketingCampaignDTO dto : pages.getData()) {
                    MarketingCampaign campaign = dto.toMarketingCampaign();
                    if (count == 0) {
                        // 本地没有营销活动时保存第一条
                        if (MarketingCampaignService.getInstance().loadAll() != null) {
                            if (MarketingCampaignService.getInstance().loadAll().size() == 0) {
                                MarketingCampaignService.getInstance().save(campaign);
                            }
                        }
                        count++;
                    }

                    // A default is applied only while the field is empty, so an earlier selection
                    // is not overwritten. The loop stops at the first default applied.
                    if (campaign.getIsDefault()) {
                        if (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString())) {
                            customer.setCampaignId(campaign.getId());
                            textViewMarketingCampaign.setText(campaign.getName());
                            textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                            // The offline fallback below sets only the campaign id and the text,
                            // not this field.
                            setMarketingCampaign(campaign);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                // Reads only what onSuccess stored, which may be a single campaign.
                List<MarketingCampaign> campaigns = MarketingCampaignService.getInstance().loadAll();
                if (campaigns != null && campaigns.size() > 0) {
                    for (MarketingCampaign mc : campaigns) {
                        if (mc.getIsDefault()) {
                            if (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString())) {
                                customer.setCampaignId(mc.getId());
                                textViewMarketingCampaign.setText(mc.getName());
                                textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                                break;
                            }
                        }
                    }

                }
            }
        });
        //  职业
        ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<ProfessionDTO> dtos = (List<ProfessionDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                        new TypeToken<List<ProfessionDTO>>() {
                        }.getType());
                if (dtos != null && dtos.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (ProfessionDTO dto : dtos) {
                        ProfessionService.getInstance().save(dto.toProfession());
                        names.add(dto.getName());
                    }
                    // professionNames has no initializer and stays null until one of these two
                    // paths fills it.
                    professionNames = names.toArray(new String[names.size()]);
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                List<Profession> professions = ProfessionService.getInstance().loadAll();
                if (professions != null && professions.size() > 0) {
                    List<String> professionNameList = new ArrayList<String>();
                    for (Profession profession : professions) {
                        professionNameList.add(profession.getName());
                    }
                    professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                }

            }
        });
    }

    private void analyseCities(final List<CitiesDTO> cities) {
        this.cities = cities;
    }

    private void setMarketingCampaign(MarketingCampaign c) {
        this.marketingCampaign = c;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataResult) {
        super.onActivityResult(requestCode, resultCode, dataResult);
        // The Intent is null when the picker returns no data. resultCode is not checked, so any
        // non-null data is handled.
        if (dataResult == null) {
            //若无回调参数则直接返回
            return;
        }
        // These request codes must match the ones used to start each picker: 0 serial, 5 serial
        // model, 10 campaign, 66 backup car type.
        switch (requestCode) {
            case 0:
                //车系
                String serialId = dataResult.getStringExtra("key_serial_id");
                if (serialId == null) {
                    UIUtil.toastLong("车系选择失败");
                    return;
                }
                serial = SerialService.getInstance().load(serialId);
                // The model is cleared before the null check, so a failed serial lookup also drops
                // the earlier model.
                serialModelChoosed = null;
                if (serial == null) {
                    UIUtil.toastLong("车系选择失败");
                    return;
                }
                textViewSerial.setText(serial.getName());
                textViewSerial.setBackgroundColor(Color.WHITE);
                // A new serial enables the model picker and empties its text, since the old model
                // belongs to the previous serial.
                textViewSerialModel.setEnabled(true);
                textViewSerialModel.setText("");
                XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDD ~~~~~~ serial.getHasModel=" + serial.getHasModel());
                setSerialModeCanChoosed();
                XLog.d("CustomerFormFragment onActivityResult RESULT_CODE_SERIAL ~~~~~ ");
                break;
            case 5:
                //客户品牌车型
                String serialModelName = dataResult.getStringExtra("key_serial_model_name");
                String serialModelId = dataResult.getStringExtra("key_serial_model_id");
                if (serialModelId == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                // May be null if the id is not stored locally, while the text still shows the name
                // from the extra.
                serialModelChoosed = SerialModelService.getInstance().load(serialModelId);
                textViewSerialModel.setText(serialModelName);
                textViewSerialModel.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case 10:
                //选择营销活动
                String marketingCampaignId = dataResult.getStringExtra("key_customer_campaign_id");
                if (marketingCampaignId == null) {
                    UIUtil.toastLong("营销活动选择失败");
                    return;
                }
                this.marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
                if (marketingCampaign == null) {
                    UIUtil.toastLong("营销活动选择失败");
                    return;
                }
                // Picking the currently selected campaign again clears the id and text.
                // marketingCampaign still holds the loaded object.
                if (customer.getCampaignId() != null && customer.getCampaignId().equals(marketingCampaignId)) {
                    customer.setCampaignId(null);
                    textViewMarketingCampaign.setText("");
                } else {
                    customer.setCampaignId(marketingCampaignId);
                    textViewMarketingCampaign.setText(marketingCampaign.getName());
                    textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                }
                break;
            case 66:
                //备用车型
                XLog.d("");
                String backupCarTypeId = dataResult.getStringExtra("key_serial_id");
                if (backupCarTypeId == null) {
                    UIUtil.toastLong("备用车型选择失败");
                    return;
                }
                backupCarType = SerialService.getInstance().load(backupCarTypeId);
                // Cleared before the lookup, so a failed backup selection leaves no stale model.
                this.backbupSerialModelChoosed = null;
                if (backupCarType == null) {
                    UIUtil.toastLong("备用车型选择失败");
                    return;
                }
                // Defaults to false when the extra is absent, in which case only the serial name
                // is shown.
                boolean hasSerialModel = dataResult.getBooleanExtra("key_has_serial_model", false);
                XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE hasSerialModel=" + hasSerialModel);
                // 所选车系没有车型
                if (!hasSerialModel) {
                    textViewBackupCarType.setText(backupCarType.getName());
                } else {
                    // 所选车系有车型
                    String serialModelIdBackup = dataResult.getStringExtra("key_serial_model_id");
                    this.backbupSerialModelChoosed = SerialModelService.getInstance().load(serialModelIdBackup);
                    String serialModelNameBackup = dataResult.getStringExtra("key_serial_model_name");
                    XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE serialModelIdBackup=" + serialModelIdBackup + ",serialModelNameBackup=" + serialModelNameBackup);
                    dataResult.getStringExtra("key_serial_model_color");
                    textViewBackupCarType.setText(serialModelNameBackup);
                }

                break;
        }
    }
}
