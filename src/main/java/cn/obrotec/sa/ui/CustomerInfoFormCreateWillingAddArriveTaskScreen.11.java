package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Screen for adding an arrival follow-up on a customer. It holds a radio group of seven stages,
 * each with its own label list, and a grid of follow-up images. It can open
 * CustomerInfoFormCreateWillingScreen to add or change a car.
 */
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private History history;
    Long historyId;
    private List<String> stageTwoList;

    private Date mArriveTime;
    private Date mLeaveTime;
    private String mCreateReason;

    private TextView textViewArriveTaskDate;
    private TextView textViewBookingCar;
    private TextView textViewDealCarSerial;
    private TextView textViewLoseReasonBg;


    private RadioGroup radioGroupPhase;
    private RadioButton radioButtonZero;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonTwo;
    private RadioButton radioButtonThree;
    private RadioButton radioButtonFour;
    private RadioButton radioButtonFive;
    private RadioButton radioButtonSix;

    private List<String> stageZeroList;
    private List<String> stageOneList;
    private List<String> stageThreeList;
    private List<String> stageFourList;

    private List<String> stageFiveList;
    private List<String> stageSixList;

    private List<String> historyStageLabels;

    private String historyStagesSel;
    private String historyStageLabelsSel;

    private HistoryStagesGridAdapter gridAdapter;

    private EditText editTextContent;

    private NoScrollGridView gridViewImg;//展示图片的

    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;

    private TextView textViewConversion;
    private TextView textViewRetouchTaskDate;

    private Customer customer;



    /**
     * Maps a stage name to its label list and checks the matching radio button. An unrecognised
     * name sets historyStagesSel to null and blackens the last two buttons' text.
     */
    private void setDefaultStages(String info) {
        historyStagesSel = info;
        if ("购车需求".equals(info)) {
            historyStageLabels = stageZeroList;
            radioGroupPhase.check(radioButtonZero.getId());

        } else if ("关注指标".equals(info)) {
            historyStageLabels = stageOneList;
            radioGroupPhase.check(radioButtonOne.getId());
        } else if ("议价".equals(info)) {
            historyStageLabels = stageTwoList;
            radioGroupPhase.check(radioButtonTwo.getId());
        } else if ("选择车型".equals(info)) {
            historyStageLabels = stageThreeList;
            radioGroupPhase.check(radioButtonThree.getId());
        } else if ("议价".equals(info)) {
            historyStageLabels = stageFourList;
            radioGroupPhase.check(radioButtonFour.getId());
        } else if ("签约".equals(info)) {
            historyStageLabels = stageFiveList;
            radioGroupPhase.check(radioButtonFive.getId());
        } else if ("交车".equals(info)) {
            historyStageLabels = stageSixList;
            radioGroupPhase.check(radioButtonSix.getId());
        } else {
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = null;
        }
        //重置并设置阶段
        gridAdapter.refresh(historyStageLabels);
    }

    private String[] imgUrls;
    private LinkedHashSet<String> choosedItemSet;

    private void setImage() {
        if (imgUrls != null && imgUrls.length > 0) {
            gridViewImg.setVisibility(View.VISIBLE);
            gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, this);
            gridViewImg.setAdapter(gridAdapterImg);

            gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, imgUrls);
                }
            });
        } else {
            gridViewImg.setVisibility(View.GONE);
        }
    }

    /**
     * 在数组末尾添加一个元素，数组为空时新建数组
     */
    public String[] insert(String[] strings, String str) {
        String[] tmp;
        if (strings != null) {
            int size = strings.length;
            tmp = new String[size + 1];
            System.arraycopy(strings, 0, tmp, 0, size);
            tmp[size] = str;
        } else {
            tmp = new String[]{str};
        }

        return tmp;
    }

    //删除指定位置的元素
    public String[] delete(String[] strings, int index) {
        int size = strings.length;
        String[] tmp = new String[size - 1];
        System.arraycopy(strings, 0, tmp, 0, index);
        // Copies the size-1-index elements after the removed one, shifted left by one.
        System.arraycopy(strings, index + 1, tmp, index, tmp.length - index);
        return tmp;
    }

    //打开图片浏览控件
    private void imageBrower(int position, String[] urls) {
        try {
            Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
            // These extra keys are what the image pager reads: the URL list, the start position
            // and a title flag.
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_title", true);
            // Request code 6 marks the pager's result when it returns.
            startActivityForResult(intent, 6);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//按下时隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            // No view may have focus, or the focused view may have no window yet. Either case
            // skips hiding the keyboard.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Passes the event on so default touch handling still runs.
        return super.onTouchEvent(event);
    }

    private String mPhone;

    /**
     * Requires history, customer, mArriveTime and mLeaveTime to be non-null. getTime() and the
     * customer getters are called on them directly.
     */
    public void continueToAddOrChangCar() {
        /**保存跟进图片*/
        if (imgUrls != null && imgUrls.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imgUrls.length; i++) {
                // Paths whose file no longer exists are skipped, so images lists only files saved
                // to HistoryImageService.
                File file = new File(imgUrls[i]);
                if (file.exists()) {
                    HistoryImage historyImage = new HistoryImage();
                    historyImage.setIsUploaded(false);
                    //将有效的图片保存到本地数据库
                    historyImage.setName(App.getUser_2().getId() + "_" + System.currentTimeMillis());
                    historyImage.setUri(imgUrls[i]);
                    historyImage.setIsSync(false);
                    HistoryImageService.getInstance().save(historyImage);
                    sb.append(historyImage.getName() + ",");
                }
            }
            if (sb.length() > 0) {
                // Drops the trailing comma, e.g. "a,b," becomes "a,b". If no file existed, history
                // images keep their previous value.
                history.setImages(sb.toString().substring(0, sb.length() - 1));
            }
        }
        //WiFi下启动服务上传图片
        if (NetUtil.isWifi()) {
            // Uploading starts only on Wi-Fi. Otherwise the saved images stay with isUploaded
            // false.
            startService(new Intent(this, HistoryImageAppService.class));
        }


        //保存阶段标签
        String selecttabs = null;
        StringBuilder selecttabsSb = new StringBuilder("");
        // The LinkedHashSet keeps selection order and holds no duplicates, so labels are joined in
        // the order they were picked.
        if (choosedItemSet != null && choosedItemSet.size() != 0) {

            Iterator iterator = choosedItemSet.iterator();
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                selecttabsSb.append(item + ",");

            }
            selecttabs = selecttabsSb.toString();
        }
        if (selecttabs != null && !"".equals(selecttabs)) {
            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
            history.setStageLabels(historyStageLabelsSel);
        }

        // Stages are set even when historyStagesSel is null.
        history.setStages(historyStagesSel);
        XLog.e(customer.getId() + "999999999999999999999");
        Intent intentConversion = new Intent(this, CustomerInfoFormCreateWillingScreen.class);
        intentConversion.putExtra("key_id", historyId);
        intentConversion.putExtra("key_customer_id", customer.getId());
        intentConversion.putExtra("key_isdeal_id", true);
        intentConversion.putExtra("key_conversion_id", customer.getRemoteId());
        XLog.d("TRACE AddArriveTaskScreen Constants.Customer.KEY_CONVERSION_ID=" + (customer.getRemoteId() == null ? "null" : customer.getRemoteId()));

        intentConversion.putExtra("key_conversion_reason", history.getReason());
        XLog.d("TRACE AddArriveTaskScreen Constants.Customer.KEY_CONVERSION_REASON=" + (history.getReason() == null ? "null" : history.getReason()));
        intentConversion.putExtra("key_conversion_content", editTextContent.getText().toString());
        //跟进图片
        intentConversion.putExtra("key_conversion_images", history.getImages());
        //标记从哪个页面跳转过来
        intentConversion.putExtra("from_add_arrive_task_screen", "fromAddArriveTaskScreen");
        // Arrive and leave times are sent as epoch milliseconds.
        intentConversion.putExtra("key_conversion_arriveon", mArriveTime.getTime());
        intentConversion.putExtra("key_conversion_leaveon", mLeaveTime.getTime());
        intentConversion.putExtra("key_conversion_stages", history.getStages());
        intentConversion.putExtra("key_conversion_stage_labels", history.getStageLabels());
        intentConversion.putExtra("key_conversion_sale_event_id", customer.getSaleEventId());
        //创建原因
        if (StringUtil.isNotEmpty(mCreateReason) && !"-".equals(mCreateReason)) {
            intentConversion.putExtra("key_conversion_create_reason", mCreateReason);
        }
        intentConversion.putExtra("buttonFromFlag", "增换购按钮");
        // Request code 2200 marks the result from the intent screen.
        startActivityForResult(intentConversion, 2200);
    }

    private String isCanAddNet;

    /**
     * Asks the server, by mPhone, whether this customer may get a new intent record. Only when
     * progresstype is "click" does the callback open the next screen or show toasts. Any other
     * value only tints textViewConversion.
     */
    public String canAddFromDeal(final String progresstype) {
        CustomerRemoteService.getInstance().canAddFromDeal(mPhone, new AsyncCallBack<Response<JsonObject>>() {
            @Override
            public void onSuccess(Response<JsonObject> response) {
                super.onSuccess(response);
                boolean canAddFromDeal = false;
                try {
                    // A null data object or a missing "canAddFromDeal" key throws here and ends in
                    // the "wrong" branch, which is handled the same as a network failure.
                    canAddFromDeal = response.getData().get("canAddFromDeal").getAsBoolean();
                    XLog.d("~~~~~~~DBG initCanAddFromDeal canAddFromDeal=" + canAddFromDeal);
                    isCanAddNet = "ok";
                } catch (Exception e) {
                    isCanAddNet = "wrong";
                } finally {
                    if ("ok".equals(isCanAddNet)) {
                        if (canAddFromDeal) {
                            //可以添加意向客户
                            textViewConversion.getBackground().setColorFilter(null);
                            if ("click".equals(progresstype)) {
                                //加载意向客户填写页面
                                continueToAddOrChangCar();
                                Intent intent = new Intent();
                                intent.putExtra("data", "刷新");
                                // RESULT_OK with "data" tells the caller to refresh once this
                                // screen finishes.
                                setResult(RESULT_OK, intent);
                            }
                        } else {
                            //不允许添加意向客户
                            if ("click".equals(progresstype)) {

                                UIUtil.toastLong("该客户正在跟进中，不能再重复添加意向客户");
                            }
                            ImageUtil.gray(textViewConversion.getBackground());
                        }
                    } else {
                        if ("click".equals(progresstype)) {
                            UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                isCanAddNet = "wrong";
                if ("click".equals(progresstype)) {
                    UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                }
            }
        });
        return isCanAddNet;
    }

    private void uploadVoiceRecord() {
        // Uploads only on Wi-Fi, and only when a named voice record exists as a file under
        // Constants.BASE_PATH.
        if (NetUtil.isWifi() && history.getVoiceRecord() != null && history.getVoiceRecord().getName() != null) {
            String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
            File file = new File(voicePath);
            if (file.exists()) {
                QiniuRemoteService.getInstance().uploadVoice(history.getVoiceRecord(), new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);

                        VoiceRecord voiceRecord = history.getVoiceRecord();
                        // The record is marked synced only after a successful upload. On failure
                        // it stays unsynced.
                        voiceRecord.setIsSync(true);
                        VoiceRecordService.getInstance().save(voiceRecord);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                    }
                });
            }
        }
    }


    /**
     * Only tints the five action backgrounds gray. Their click handling is not changed here.
     */
    private void setGrayAndCantClick() {
        ImageUtil.gray(textViewRetouchTaskDate.getBackground());
        ImageUtil.gray(textViewArriveTaskDate.getBackground());
        ImageUtil.gray(textViewBookingCar.getBackground());
        ImageUtil.gray(textViewDealCarSerial.getBackground());
        ImageUtil.gray(textViewLoseReasonBg.getBackground());
    }
    /**
     * View.setBackground needs API 16, so the method carries these annotations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("NewApi")
    private void setNormal() {
        textViewRetouchTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_out_big));
        textViewRetouchTaskDate.setText("");
        textViewArriveTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_arrive_big));
        textViewArriveTaskDate.setText("");
        textViewBookingCar.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
        textViewBookingCar.setText("");
        textViewDealCarSerial.setBackground(getResources().getDrawable(R.drawable.contact_deal_big));
        textViewDealCarSerial.setText("");
        textViewLoseReasonBg.setBackground(getResources().getDrawable(R.drawable.contact_lose_big));
        textViewLoseReasonBg.setText("");

    }

    /**
     * Copies the customer's fields into a new SaleLead marked as synced. userId comes from
     * getHasUserId and userName from getConsultant. Fields not listed keep their defaults.
     */
    public SaleLead toSaleLead(Customer customer) {
        SaleLead saleLead = new SaleLead();
        saleLead.setRemoteId(customer.getRemoteId());
        saleLead.setName(customer.getName());
        saleLead.setPhone(customer.getPhone());
        saleLead.setCarType(customer.getCarType());
        saleLead.setSerialId(customer.getSerialId());
        saleLead.setCreatedOn(customer.getCreatedOn());
        saleLead.setHistoryCount(customer.getHistoryCount());
        saleLead.setCreator(customer.getCreator());
        saleLead.setIsSync(true);
        saleLead.setStatus(customer.getStatus());
        saleLead.setSex(customer.getSex());
        saleLead.setJob(customer.getJob());
        saleLead.setProvince(customer.getProvince());
        saleLead.setCity(customer.getCity());
        saleLead.setDistrict(customer.getDistrict());
        saleLead.setAddress(customer.getAddress());
        saleLead.setBackupPhone(customer.getBackupPhone());
        saleLead.setWeixin(customer.getWeixin());
        saleLead.setPrePayMode(customer.getPrePayMode());
        saleLead.setPreOrder(customer.getPreOrder());
        saleLead.setQuoteInfo(customer.getQuoteInfo());
        saleLead.setPromotion(customer.getPromotion());
        saleLead.setMergeSource(customer.getMergeSource());
        saleLead.setSource1(customer.getSource1());
        saleLead.setSource2(customer.getSource2());
        saleLead.setConsultantId(customer.getConsultantId());
        saleLead.setUserId(customer.getHasUserId());
        saleLead.setUserName(customer.getConsultant());
        return saleLead;
    }


}
