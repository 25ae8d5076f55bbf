package cn.obrotec.sa.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TraceFieldInterface {
    // UI对象
    private EditText mPhone_edit;// 号码
    private EditText mName_edit;// 客户姓名
    private TextView mWillingLevel_txt;// 意向等级
    private TextView mWillingCarType_txt;// 车型
    private TextView mCreateReason_txt;// 客户来源
    private Customer customer;
    private LinearLayout mWillingLayout;// 意向客户布局
    private LinearLayout mOrderingLayout;// 订车布局
    private LinearLayout mDealingLayout;// 交车布局
    private LinearLayout mLosingLayout;// 战败布局
    private String serialId;
    private SaleLead saleLead;
    private String mPhone;
    private String mName;
    private String mWillingLevel;// 意向等级
    private String mWillingCarType;// 车型
    private String mCreateReason;// 客户来源
    private TextView textViewRetouchTaskDate;
    private TextView textViewArriveTaskDate;
    private TextView textViewBookingCar;
    private TextView textViewLoseReasonBg;
    private TextView textViewDealCarSerial;
    private AutoAjustSizeTextView textViewDealCarVin;
    /**
     * Image paths for the history entry. From five paths on, the add button is grayed.
     */
    private String[] imgUrls;
    // 接触点
    private RelativeLayout willingBookingCar_layout;
    private RelativeLayout willingLosing_layout;
    private RelativeLayout willingDealingCar_layout;
    private RelativeLayout orderingDealingCar_layout;
    private RelativeLayout orderingBookingCar_layout;
    private RelativeLayout orderingLosing_layout;
    private TextView orderingDealingCar_txt;
    private TextView orderingBookingCar_txt;
    private TextView orderingLosingCar_txt;
    private VehicleCustomer vehicleCustomer;

    /**
     * Set to 1 when the form is filled from a sale lead.
     */
    private int CUSTOMER_TAG;
    /**
     * Cleared while fields are filled in code and set again afterwards.
     */
    private boolean mIsSearch;
    /**
     * Collects the deal, order and lose details chosen on this screen.
     */
    private History history;

    /**
     * setBackground(Drawable) needs API level 16, and the sale-lead branch and delivery branch
     * call it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored completely. That includes request 2200, which closes
        // the screen only when data is present.
        if (data != null) {
            // Two switches run for every result that carries data. The first switch uses
            // resultCode, and the second uses requestCode. A search result (674) is therefore also
            // matched against the request codes below.
            switch (resultCode) {
                case 674:// 搜索返回 SaleLead 或 Customer
                    saleLead = (SaleLead) data.getSerializableExtra("salelead");
                    customer = (Customer) data.getSerializableExtra("customer");
                    if (customer != null)
                        XLog.d("CustomerInfoFormCreateWillingAddArriveTaskScreen RESULT_CODE_SEARCH customer " + customer.getId() + "," + customer.getSaleEventId() + "," + customer.getRemoteId() + ", serialId =" + customer.getSerialId());
                    else
                        XLog.d("CustomerInfoFormCreateWillingAddArriveTaskScreen RESULT_CODE_SEARCH saleLead=" + (saleLead == null ? "null" : saleLead.getRemoteId() + "," + saleLead.getName()) + ", serialId =" + (saleLead == null ? "null" : saleLead.getSerialId()));
                    // A sale lead takes priority over a customer when the search returns both.
                    if (saleLead != null) {
                        CUSTOMER_TAG = 1;
                        XLog.d("AddArriveTaskScreen RESULT_CODE_SEARCH CUSTOMER_TAG = 1");
                        mPhone_edit.setText(saleLead.getPhone());
                        mPhone = saleLead.getPhone();
                        mName_edit.setText(saleLead.getName());
                        mName = saleLead.getName();
                        // A sale lead carries no willing level, so the level starts empty.
                        mWillingLevel_txt.setText("");
                        mWillingLevel = "";
                        serialId = saleLead.getSerialId();
                        // "未知" is treated as no value and shown as blank.
                        if (StringUtil.isNotEmpty(saleLead.getSerial()) && !saleLead.getSerial().equals("未知")) {
                            mWillingCarType_txt.setText(saleLead.getSerial());
                        } else
                            mWillingCarType_txt.setText("");
                        if (saleLead.getMergeSource() != null && !saleLead.getMergeSource().equals("未知")) {
                            mCreateReason_txt.setText(saleLead.getMergeSource());
                            mCreateReason = saleLead.getMergeSource();
                            setCustomerReasonCanClickable(saleLead.getMergeSource(), saleLead.getCreateSource());
                        } else {
                            mCreateReason_txt.setText("");
                            mCreateReason = "";
                        }
                        // The willing layout is forced on only when the logged-in user is the
                        // lead's consultant. Otherwise, the layouts stay as they were.
                        if (App.getUser_2().getId().equals(saleLead.getConsultantId())) {
                            mWillingLayout.setVisibility(View.VISIBLE);
                            mOrderingLayout.setVisibility(View.GONE);
                            mDealingLayout.setVisibility(View.GONE);
                            mLosingLayout.setVisibility(View.GONE);
                        }

                        // A new sale lead resets the contact-point buttons to their default
                        // images. Only the lose-reason button is grayed.
                        textViewRetouchTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_out_big));
                        textViewArriveTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_arrive_big));
                        textViewBookingCar.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
                        textViewDealCarSerial.setBackground(getResources().getDrawable(R.drawable.contact_deal_big));
                        ImageUtil.gray(textViewLoseReasonBg.getBackground());// 设置原因的项按钮为灰色
                    } else if (customer != null) {
                        // 这一步主要是展示好各个组件的时机是处于非监听状态。无论展示多少组件均走一遍
                        mIsSearch = false;
                        mPhone_edit.setText(customer.getPhone());
                        mPhone = customer.getPhone();
                        mName_edit.setText(customer.getName());
                        mName = customer.getName();
                        if (StringUtil.isNotEmpty(customer.getSerial()) && StringUtil.isNotEmpty(customer.getStatus()) && customer.getStatus().equals("有效客户")) {
                        }
                        serialId = customer.getSerialId();
                        if (customer.getWillingLevel() != null) {
                            // The raw code is kept in mWillingLevel, and the label shown depends
                            // on it. "O" shows 保有 for a 保有客户 status and 成交 otherwise, so the
                            // status must be non-null for this level. "F" shows 战败, and any other
                            // level is shown as it is.
                            if (customer.getWillingLevel().equals("O")) {
                                if (customer.getStatus().equals("保有客户"))
                                    mWillingLevel_txt.setText("保有");
                                else
                                    mWillingLevel_txt.setText("成交");
                                mWillingLevel = customer.getWillingLevel();
                            } else if (customer.getWillingLevel().equals("F")) {
                                mWillingLevel_txt.setText("战败");
                                mWillingLevel = customer.getWillingLevel();
                            } else {
                                mWillingLevel_txt.setText(customer.getWillingLevel());
                                mWillingLevel = customer.getWillingLevel();
                            }
                        }
                        if (StringUtil.isNotEmpty(customer.getModelStat())) {
                            // Only the text before the first " 20" is shown. For example, "Alpha
                            // Beta 2016 Sport" shows as "Alpha Beta". A value without " 20" is
                            // shown whole.
                            mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                        } else
                            mWillingCarType_txt.setText("");
                        // The source label and mCreateReason are updated only when a merge source
                        // exists. Otherwise, both keep their previous values.
                        if (customer.getMergeSource() != null) {
                            mCreateReason_txt.setText(customer.getMergeSource());
                            if (customer.getMergeSource() == null)
                                mCreateReason = "";
                            else if (customer.getMergeSource().equals("未知")) {// 保有客户来源为未知时保留未知来源,以便客户点击时支持填写
                                // A 未知 source is kept only for a customer whose status contains
                                // 保有, so that the field can still be filled in later. Other
                                // customers get an empty reason.
                                if (customer.getStatus().contains("保有"))
                                    mCreateReason = "未知";
                                else
                                    mCreateReason = "";
                            } else
                                mCreateReason = customer.getMergeSource();
                            setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());
                        }
                        searchCustomerInfo();
                        // The flag is set again only after all fields are filled and
                        // searchCustomerInfo() has run. If any of those steps throws, it stays
                        // false.
                        mIsSearch = true;
                    } else
                        XLog.e("搜索传递客户信息失败");
                    break;
                default:
                    break;
            }
            switch (requestCode) {
                case 0: {// 车型选择----接触点----最近购车意向
                    // serialId is overwritten before the checks. After a failed selection, it
                    // holds whatever id came back, which may be null.
                    serialId = data.getStringExtra("key_serial_id");
                    if (serialId == null) {
                        UIUtil.toastLong("车型选择失败");
                        return;
                    } else {
                        Serial serial = SerialService.getInstance().load(serialId);
                        if (serial == null) {
                            UIUtil.toastLong("车型选择失败");
                            return;
                        }
                        // The chosen serial is written to the sale lead when one is loaded, and to
                        // the customer otherwise.
                        if (saleLead != null) {
                            saleLead.setSerialId(serialId);
                        } else if (customer != null) {
                            customer.setSerialId(serialId);
                        }
                        mWillingCarType_txt.setText(serial.getName());
                        mWillingCarType = serial.getName();
                        mWillingCarType_txt.setBackgroundColor(Color.WHITE);
                    }
                    break;
                }
                case 1: {// 交车车型选择
                    // Picking a deal serial opens a VIN prompt. The negative button stores the
                    // deal with an empty VIN. The save listener stores it with the typed VIN.
                    UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The result extras are read inside this listener, after the user
                                // answers the VIN prompt. The listener reaches the private
                                // "mShowing" field on the dialog's superclass, and every path sets
                                // it back to true. If that field cannot be found, the exception is
                                // caught and none of the steps below run.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                String dealSerialId = data.getStringExtra("key_serial_id");
                                if (dealSerialId == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    field.set(dialog, true);
                                    return;
                                } else {
                                    Serial serial = SerialService.getInstance().load(dealSerialId);
                                    if (serial == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        field.set(dialog, true);
                                        return;
                                    } else {
                                        // Names longer than 10 characters switch to the smaller
                                        // text size so they fit the button.
                                        if (serial.getName().length() > 10) {
                                            textViewDealCarSerial.setTextSize(getResources().getDimension(R.dimen.so_min_text_size));
                                        }
                                        textViewDealCarSerial.setText(serial.getName());
                                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                                        textViewDealCarVin.setText("");
                                        history.setDealSerial(serial);
                                        // The deal car type is stored as a JSON array string of
                                        // brand, brand and name, in that order. For example, brand
                                        // "B" and name "N" give ["B","B","N"].
                                        JsonArray ja = new JsonArray();
                                        JsonPrimitive p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getName());
                                        ja.add(p);
                                        history.setDealCarType(ja.toString());
                                        history.setVinNumber("");
                                        history.setIsDeal(true);
                                        field.set(dialog, true);
                                    }
                                }
                            } catch (Exception e) {
                            }// 忽略
                        }
                    }, new UIUtil.InputDialogSaveListener() {
                        @Override
                        public boolean save(EditText editText) {
                            // A VIN needs at least 17 characters. When this check fails, or the
                            // serial cannot be loaded, false is returned and nothing is written to
                            // history.
                            if (editText.getText().toString().length() < 17) {
                                UIUtil.toastLong("VIN number 位数不正确，请确认！");
                                return false;
                            } else {
                                String dealSerialId = data.getStringExtra("key_serial_id");
                                if (dealSerialId == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    return false;
                                } else {
                                    Serial serial = SerialService.getInstance().load(dealSerialId);
                                    if (serial == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        return false;
                                    } else {
                                        textViewDealCarSerial.setText(serial.getName());
                                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                                        textViewDealCarVin.setText("");
                                        history.setDealSerial(serial);
                                        JsonArray ja = new JsonArray();
                                        JsonPrimitive p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getName());
                                        ja.add(p);
                                        history.setDealCarType(ja.toString());
                                        history.setVinNumber(editText.getText().toString());
                                        history.setIsDeal(true);
                                        return true;
                                    }
                                }
                            }
                        }
                    });
                    // This runs right after the prompt is shown, before the user answers it.
                    ImageUtil.gray(textViewLoseReasonBg.getBackground());
                    break;
                }
                case 5: {// 拍摄图片返回
                    ArrayList<String> listfile = new ArrayList<String>();
                    if (data == null) {
                        return;
                    }
                    String file = data.getStringExtra("key_image_path");
                    if (file == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            UIUtil.dismissLoadingDialog();
                            // An album pick returns a list of paths instead of a single image
                            // path. Each path is appended through insert().
                            if (bundle.getStringArrayList("key_album_path") != null) {
                                listfile = bundle.getStringArrayList("key_album_path");
                                if (listfile != null) {
                                    for (int i = 0; i < listfile.size(); i++) {
                                        imgUrls = insert(imgUrls, listfile.get(i));
                                    }
                                    // Five images is the limit. From five on, the add-image button
                                    // is grayed.
                                    if (imgUrls != null && imgUrls.length >= 5) {
                                        initHistoryImgManualGray(true);// 设置按钮为灰色
                                    } else {
                                        initHistoryImgManualGray(false);// 设置按钮
                                    }
                                    setImage();
                                }
                            }
                        }
                        return;
                    }
                    // A camera result is accepted only if the file exists on disk. Otherwise, the
                    // user is asked to retry.
                    File imgfile = new File(file);
                    if (imgfile.exists()) {
                        XLog.d("HISTORYFORMSCREEN" + file);
                        imgUrls = insert(imgUrls, file);
                        if (imgUrls != null && imgUrls.length >= 5) {
                            initHistoryImgManualGray(true);// 设置按钮为灰色
                        } else {
                            initHistoryImgManualGray(false);// 设置按钮
                        }
                        setImage();
                    } else {
                        XLog.d("HISTORYFORMSCREEN~~~" + (file == null ? "空啊" : file));
                        UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
                    }
                    break;
                }
                case 999: {// 来源原因
                    String sourcereason = data.getStringExtra("sourcereason");
                    String subsourcereason = data.getStringExtra("subsourcereason");
                    // Both levels of the source must come back. The merge source is stored as
                    // "level1-level2", so "A" and "B" give "A-B".
                    if (sourcereason == null || subsourcereason == null) {
                        UIUtil.toastLong("客户来源选择失败，请重试");
                    } else {
                        customer.setSource1(sourcereason);
                        customer.setSource2(subsourcereason);
                        customer.setMergeSource(sourcereason + "-" + subsourcereason);
                        mCreateReason_txt.setText(sourcereason + "-" + subsourcereason);
                        mCreateReason = sourcereason + "-" + subsourcereason;
                    }
                    break;
                }
                // A lose reason is shown on both the willing and ordering rows. The booking and
                // deal entries are grayed and made unclickable, and the willing level is forced to
                // "F".
                case 9: {// 战败原因
                    String losereason = data.getStringExtra("losereason");
                    String sublosereason = data.getStringExtra("sublosereason");
                    if (losereason == null || sublosereason == null) {
                        UIUtil.toastLong("战败原因选择失败，请重试");
                    } else {
                        XLog.d("AddArriveTaskScreen " + "losereason=" + (losereason == null ? "null" : losereason));
                        history.setIsLost(true);
                        history.setLoseReason(losereason);
                        history.setLoseSubreason(sublosereason);
                        // 意向
                        textViewLoseReasonBg.setText(losereason);
                        textViewLoseReasonBg.setVisibility(View.VISIBLE);
                        textViewLoseReasonBg.setBackgroundResource(R.color.white);
                        textViewLoseReasonBg.setTextSize(getResources().getDimension(R.dimen.so_min_text_size));
                        // 订车
                        orderingLosingCar_txt.setText(losereason);
                        orderingLosingCar_txt.setVisibility(View.VISIBLE);
                        orderingLosingCar_txt.setBackgroundResource(R.color.white);
                        orderingLosingCar_txt.setTextSize(getResources().getDimension(R.dimen.so_min_text_size));
                        ImageUtil.gray(textViewDealCarSerial.getBackground());// 设置灰色
                        ImageUtil.gray(textViewBookingCar.getBackground());// 设置灰色
                        ImageUtil.gray(orderingDealingCar_txt.getBackground());// 设置灰色
                        ImageUtil.gray(orderingBookingCar_txt.getBackground());// 设置灰色
                        willingBookingCar_layout.setClickable(false);
                        willingDealingCar_layout.setClickable(false);
                        orderingBookingCar_layout.setClickable(false);
                        orderingDealingCar_layout.setClickable(false);
                        textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
                        orderingBookingCar_txt.setTextColor(getResources().getColor(R.color.gray));
                        mWillingLevel = "F";
                    }
                    break;
                }
                case 6: {// 删除图片
                    int key = -1;
                    if (data != null) {
                        // -1 means no image id. A missing or non-numeric extra makes
                        // Integer.parseInt throw.
                        key = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
                    }
                    XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + key);
                    if (key != -1) {
                        imgUrls = delete(imgUrls, key);
                    }
                    if (imgUrls != null && imgUrls.length >= 5) {
                        initHistoryImgManualGray(true);// 设置按钮为灰色
                    } else {
                        initHistoryImgManualGray(false);// 设置图片按钮
                        // setImage() runs only on this branch, when fewer than five images remain.
                        setImage();// 设置History的imgUrls
                    }
                    break;
                }
                case 7: {// 订车
                    Long key = 0L;
                    try {
                        // A missing extra yields 0, which is then looked up like any other id.
                        key = data.getLongExtra("key_booking_delivery_id", 0L);
                        if (key == null) {
                            UIUtil.toastLong("订车信息录入失败");
                            return;
                        }
                        vehicleCustomer = VehicleCustomerService.getInstance().load(key.longValue());
                        if (vehicleCustomer == null) {
                            UIUtil.toastLong("订车信息录入失败");
                            return;
                        }
                        // A booking needs both the vehicle record and its serial. Either failing
                        // stops with a toast, and the failure leaves the form unchanged.
                        Serial serial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
                        if (serial == null) {
                            UIUtil.toastLong("车型选择失败");
                            return;
                        } else {
                            SerialModel serialModel = SerialModelService.getInstance().load(vehicleCustomer.getDealSerialModelId());
                            if (serialModel != null) {
                                // When the model is known, the label is "serial model" with one
                                // space between them, for example "S1 M1". The model id and name
                                // are also saved to history.
                                textViewBookingCar.setText(serial.getName() + " " + serialModel.getModel());
                                orderingBookingCar_txt.setText(serial.getName() + " " + serialModel.getModel());
                                history.setDealSerialModelId(serialModel.getSerialModelId());
                                history.setDealSerialModelName(serialModel.getModel());
                            } else {
                                textViewBookingCar.setText(serial.getName());
                                orderingBookingCar_txt.setText(serial.getName());
                            }
                            // Labels longer than 10 characters use the smaller text size on both
                            // the willing and ordering buttons.
                            if (textViewBookingCar.getText().toString().length() > 10) {
                                textViewBookingCar.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                                orderingBookingCar_txt.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                            }
                            textViewBookingCar.setBackgroundResource(R.color.white);
                            orderingBookingCar_txt.setBackgroundResource(R.color.white);
                            history.setDealSerial(serial);
                            history.setIsOrder(true);
                            ImageUtil.gray(textViewLoseReasonBg.getBackground());// 设置灰色
                            // Booking or delivering resets the stage to 购车需求.
                            setDefaultStages("购车需求");
                            // 客户姓名
                            if (!TextUtils.isEmpty(vehicleCustomer.getName())) {
                                mName = vehicleCustomer.getName();
                                mName_edit.setText(vehicleCustomer.getName());
                            }
                            // 客户来源
                            if (!TextUtils.isEmpty(vehicleCustomer.getSource1())) {
                                mCreateReason = vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2();
                                mCreateReason_txt.setText(vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2());
                            }
                            // 号码
                            if (!TextUtils.isEmpty(vehicleCustomer.getPhone())) {
                                // Search is turned off while the phone is set in code, so the
                                // phone change does not start a search. It is turned back on right
                                // after.
                                mIsSearch = false;
                                mPhone_edit.setText(vehicleCustomer.getPhone());
                                mIsSearch = true;
                            }
                        }
                    } catch (Exception e) {
                        XLog.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 8: {// 交车
                    Long key = 0L;
                    Serial serial = null;
                    try {
                        key = data.getLongExtra("key_booking_delivery_id", 0L);
                        if (key == null) {
                            UIUtil.toastLong("交车信息录入失败");
                            return;
                        }
                        vehicleCustomer = VehicleCustomerService.getInstance().load(key.longValue());
                        if (vehicleCustomer == null) {
                            UIUtil.toastLong("交车信息录入失败");
                            return;
                        }
                        // On delivery, a failed serial lookup is tolerated. The label uses the
                        // model first, then the serial name, then the stored model name.
                        try {
                            serial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
                        } catch (Exception e) {
                        }
                        SerialModel serialModel = SerialModelService.getInstance().load(vehicleCustomer.getDealSerialModelId());
                        if (serialModel != null) {
                            textViewDealCarSerial.setText(serial.getName() + " " + serialModel.getModel());
                            orderingDealingCar_txt.setText(serial.getName() + " " + serialModel.getModel());
                            history.setDealSerialModelId(serialModel.getSerialModelId());
                            history.setDealSerialModelName(serialModel.getModel());
                        } else if (serial != null) {
                            textViewDealCarSerial.setText(serial.getName());
                            orderingDealingCar_txt.setText(serial.getName());
                        } else if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelName())) {
                            textViewDealCarSerial.setText(vehicleCustomer.getDealSerialModelName());
                            orderingDealingCar_txt.setText(vehicleCustomer.getDealSerialModelName());
                            history.setDealSerialModelName(vehicleCustomer.getDealSerialModelName());
                            if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelId())){
                                history.setDealSerialModelId(vehicleCustomer.getDealSerialModelId());
                            }
                        }
                        if (textViewDealCarSerial.getText().toString().length() > 10) {
                            textViewDealCarSerial.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                            orderingDealingCar_txt.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                        }
                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                        orderingDealingCar_txt.setBackgroundResource(R.color.white);
                        ImageUtil.gray(textViewLoseReasonBg.getBackground());// 设置灰色
                        // Delivery clears the booking text and grays it, and grays the lose entry.
                        // It also locks the booking and losing entries on both rows.
                        textViewBookingCar.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
                        textViewBookingCar.setText("");
                        ImageUtil.gray(textViewBookingCar.getBackground());// 设置灰色
                        ImageUtil.gray(orderingLosingCar_txt.getBackground());// 设置灰色
                        // 订车
                        orderingBookingCar_txt.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
                        orderingBookingCar_txt.setText("");
                        ImageUtil.gray(orderingBookingCar_txt.getBackground());// 设置灰色
                        textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
                        orderingBookingCar_txt.setTextColor(getResources().getColor(R.color.gray));
                        willingBookingCar_layout.setClickable(false);
                        willingLosing_layout.setClickable(false);
                        orderingBookingCar_layout.setClickable(false);
                        orderingLosing_layout.setClickable(false);
                        // 交车
                        history.setDealSerial(serial);
                        history.setIsDeal(true);
                        setDefaultStages("购车需求");
                        // 客户姓名
                        if (!TextUtils.isEmpty(vehicleCustomer.getName())) {
                            mName = vehicleCustomer.getName();
                            mName_edit.setText(vehicleCustomer.getName());
                        }
                        // 客户来源
                        if (!TextUtils.isEmpty(vehicleCustomer.getSource1())) {
                            mCreateReason = vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2();
                            mCreateReason_txt.setText(vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2());
                        }
                        // 号码
                        if (!TextUtils.isEmpty(vehicleCustomer.getPhone())) {
                            mIsSearch = false;
                            mPhone_edit.setText(vehicleCustomer.getPhone());
                            mIsSearch = true;
                        }
                    } catch (Exception e) {
                        XLog.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                // Request 2200 closes this screen.
                case 2200:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
