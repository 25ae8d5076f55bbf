package cn.obrotec.sa.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 设置到店任务-店内意向客户
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @InjectView(R.id.text_view_history_form_screen_name)
    private TextView textviewBasicName;
    @InjectView(R.id.text_view_history_form_screen_phone)
    private TextView textviewBasicPhone;
    @InjectView(R.id.text_view_history_form_screen_car_type)
    private TextView textviewBasicCartype;
    @InjectView(R.id.text_view_history_form_screen_willing_level_current)
    private TextView textviewBasicWillinglevel;

    private EditText mName_edit, mPhone_edit;
    private TextView mWillingLevel_txt, mCreateReason_txt, mWillingCarType_txt, mLeaveTime_txt, mArriveTime_txt;
    private TextView mLine, orderingBookingCar_txt;
    private ImageButton mCustomerSearch_btn;
    private LinearLayout mWillingLayout, mOrderingLayout, mDealingLayout, mLosingLayout;
    private Button buttonSave;
    private TextView textViewLoseReasonBg;

    private Customer customer;
    private SaleLead saleLead;

    private String mWillingLevel, mCreateReason, mWillingCarType, mPhone, mName, serialId, saleEventId;
    private int CUSTOMER_TAG;//判断保存是否需要

    private String mIsFromCustomerStoreOther, mIsFromCustomerRemarkOther, mIsFromOther;

    /**
     * Fills the form from the number in mPhone and sets CUSTOMER_TAG for the save step: 1 for the
     * current user's own sale lead, 2 for an existing customer, 3 for a customer passed in the
     * intent or a new customer after a failed remote query. Branch order matters: local sale lead,
     * then local customer, then the remote query.
     */
    private void searchCustomerInfoByPhone() {
        XLog.d("searchCustomerInfoByPhone");
        saleLead = SaleLeadService.getInstance().getByPhoneOwnNoSession(mPhone);
        XLog.d("mPhone=" + mPhone + ",saleLead=" + (saleLead == null ? "null" : saleLead.getName()));
        // The sale lead path is taken only when there is no saleEventId. With an event id the
        // customer lookup is always used.
        if (saleLead != null && StringUtil.isEmpty(saleEventId)) {
            // Ownership is checked against consultantId, or userId when that is null. If the lead
            // belongs to someone else, the form is locked and every status layout hidden, and
            // CUSTOMER_TAG is left unchanged.
            if (!App.getUser_2().getId().equals(saleLead.getConsultantId() != null ? saleLead.getConsultantId() : saleLead.getUserId())) {
                XLog.d("AddArriveTaskScreen searchCustomerInfoByPhone 9999999999999999999999 ");
                mName_edit.setFocusableInTouchMode(false);
                mWillingLevel_txt.setClickable(false);
                mCreateReason_txt.setClickable(false);
                mWillingCarType_txt.setClickable(false);
                mLeaveTime_txt.setClickable(false);
                mArriveTime_txt.setClickable(false);
                buttonSave.setClickable(false);
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
            } else {
                XLog.d("AddArriveTaskScreen searchCustomerInfoByPhone 888888888 ");
                CUSTOMER_TAG = 1;
                //线索客户，还是需要添加客户意向信息的
                mWillingLayout.setVisibility(View.VISIBLE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                mLeaveTime_txt.setClickable(true);
                mArriveTime_txt.setClickable(true);
                mCreateReason_txt.setClickable(true);
                buttonSave.setClickable(true);
                // 当客户存在时候，将信息反馈
                mName_edit.setText(saleLead.getName());
                mName = saleLead.getName();
                // A serial of "未知" is not copied, so the field keeps its current text.
                if (StringUtil.isNotEmpty(saleLead.getSerial()) && !saleLead.getSerial().equals("未知")) {
                    mWillingCarType_txt.setText(saleLead.getSerial());
                }
                serialId = saleLead.getSerialId();
                mCreateReason_txt.setText(saleLead.getMergeSource());
                mCreateReason = saleLead.getMergeSource();
                setCustomerReasonCanClickable(saleLead.getMergeSource(), saleLead.getCreateSource());
                // The lose reason background is grayed for sale leads, which have no lose step.
                ImageUtil.gray(textViewLoseReasonBg.getBackground());
                mPhone_edit.setEnabled(true);

                if (!TextUtils.isEmpty(mIsFromCustomerRemarkOther)) {
                    textviewBasicName.setText(saleLead.getName());
                    textviewBasicPhone.setText(saleLead.getPhone());
                    textviewBasicCartype.setText(saleLead.getMergeSource());
                }
            }

        } else {
            // These are enabled before the lookup so they stay usable even when no local customer
            // is found.
            mLeaveTime_txt.setClickable(true);
            mArriveTime_txt.setClickable(true);
            buttonSave.setClickable(true);
            // serialId is replaced only by a non-empty value, so an earlier one survives a
            // customer without a serial.
            customer = CustomerService.getInstance().getByPhoneOwnNoSession(mPhone, saleEventId);
            if (customer != null && StringUtil.isNotEmpty(customer.getSerialId())) {
                serialId = customer.getSerialId();
            }
            XLog.d("##### searchCustomerInfoByPhone serialId=" + serialId);

            // With mIsFromOther set, the query is repeated with getByPhoneNoSession and replaces
            // the first result. The serialId already taken from the first lookup is kept.
            if (mIsFromOther != null) {
                XLog.e("11111111111111111 " + mPhone + saleEventId);
                customer = CustomerService.getInstance().getByPhoneNoSession(mPhone, saleEventId);
                // These flags are read only on this path. The sale lead branch uses whatever
                // mIsFromCustomerRemarkOther already holds.
                mIsFromCustomerStoreOther = getIntent().getStringExtra("key_from_new_create_customer_store_flag");
                mIsFromCustomerRemarkOther = getIntent().getStringExtra("key_from_new_create_customer_remark_flag");
                CUSTOMER_TAG = 2;
                // An intent customer overrides the database result whenever either flag is
                // present, even if the extra is null. In that case the else branch below only
                // logs.
                if (mIsFromCustomerStoreOther != null || mIsFromCustomerRemarkOther != null) {
                    customer = (Customer) getIntent().getSerializableExtra("customer");
                    CUSTOMER_TAG = 3;
                }

                if (customer != null) {
                    mPhone_edit.setFocusableInTouchMode(true);
                    mLine.setVisibility(View.GONE);
                    mCustomerSearch_btn.setVisibility(View.GONE);
                    setNormal();
                    // 当客户存在时候，将信息反馈
                    mName_edit.setText(customer.getName());
                    mName = customer.getName();

                    XLog.e(customer.getWillingLevel() + customer.getStatus() + "yyyyyyyyyyyyyyyy");
                    // Assumes getWillingLevel and getStatus are non-null. "O" shows 保有 only for
                    // the exact status 保有客户 and 成交 otherwise, "F" shows 战败, and other levels are
                    // shown raw. mWillingLevel always keeps the raw code.
                    if (customer.getWillingLevel().equals("O")) {
                        if (customer.getStatus().equals("保有客户")) {
                            mWillingLevel_txt.setText("保有");
                        } else {
                            mWillingLevel_txt.setText("成交");
                        }

                    } else if (customer.getWillingLevel().equals("F")) {
                        mWillingLevel_txt.setText("战败");
                    } else {
                        mWillingLevel_txt.setText(customer.getWillingLevel());
                    }
                    mCreateReason_txt.setText(customer.getMergeSource());
                    XLog.e("22222222222" + customer.getMergeSource());

                    // The label shows the raw merge source, but the saved reason differs: null
                    // becomes "", and "未知" is kept only when the status contains 保有.
                    if (customer.getMergeSource() == null)
                        mCreateReason = "";
                    else if (customer.getMergeSource().equals("未知")) {
                        if (customer.getStatus().contains("保有")) {
                            mCreateReason = "未知";
                        } else {
                            mCreateReason = "";
                        }
                    } else mCreateReason = customer.getMergeSource();
                    mWillingLevel = customer.getWillingLevel();


                    if (!TextUtils.isEmpty(mIsFromCustomerRemarkOther)) {
                        textviewBasicName.setText(customer.getName());
                        textviewBasicPhone.setText(customer.getPhone());
                        textviewBasicWillinglevel.setText(customer.getWillingLevel());
                        if (StringUtil.isNotEmpty(customer.getModelStat())) {
                            if (customer.getModelStat().equals("未知")) {
                                textviewBasicCartype.setText("");
                            } else {
                                // Keeps the text before the first " 20", e.g. "Camry 2018款"
                                // becomes "Camry". The full string goes to the booking field.
                                textviewBasicCartype.setText(customer.getModelStat().split(" 20")[0]);
                                orderingBookingCar_txt.setText(customer.getModelStat());
                            }

                        } else {
                            // An empty model clears mWillingCarType_txt, not the basic car type
                            // field.
                            mWillingCarType_txt.setText("");
                        }
                    }

                    setCustomerInfo();

                    isShowApplyLose();


                } else {
                    XLog.e("未知原因导致数据库没有");
                }
            } else
                //  1.customer不为空
                if (customer != null) {
                    XLog.d("~~~~ searchCustomerInfoByPhone customer != null:" + customer.getSerialId());
                    setNormal();
                    CUSTOMER_TAG = 2;
                    // 当客户存在时候，将信息反馈
                    mName_edit.setText(customer.getName());
                    mName = customer.getName();

                    if (customer.getWillingLevel().equals("O")) {
                        if (customer.getStatus().equals("保有客户")) {
                            mWillingLevel_txt.setText("保有");
                        } else {
                            mWillingLevel_txt.setText("成交");
                        }

                    } else if (customer.getWillingLevel().equals("F")) {
                        mWillingLevel_txt.setText("战败");
                    } else {
                        mWillingLevel_txt.setText(customer.getWillingLevel());
                    }
                    mCreateReason_txt.setText(customer.getMergeSource());
                    // Same mapping as the mIsFromOther branch: null becomes "", and "未知" survives
                    // only for a status containing 保有.
                    if (customer.getMergeSource() == null)
                        mCreateReason = "";
                    else if (customer.getMergeSource().equals("未知")) {
                        if (customer.getStatus().contains("保有")) {
                            mCreateReason = "未知";
                        } else {
                            mCreateReason = "";
                        }
                    } else mCreateReason = customer.getMergeSource();

                    mWillingLevel = customer.getWillingLevel();

                    setCustomerInfo();
                } else {
                    CustomerRemoteService.getInstance().query(mPhone, new AsyncCallBack<Response<CustomerDTO>>() {
                        @Override
                        public void onSuccess(final Response<CustomerDTO> response) {
                            super.onSuccess(response);
                            if (response != null && response.getData() != null) {
                                Customer customer = response.getData().toCustomer();
                                // A lead owned by another consultant locks the form. A lead owned
                                // by the current user matches neither branch, so nothing is filled
                                // in.
                                if (customer.getType() != null && "线索".equals(customer.getType())) {
                                    if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                                        UIUtil.toastCenter((customer.getRoleName()==null?"":customer.getRoleName()) + customer.getConsultant() + "的线索，不可以添加到店转化");
                                        mName_edit.setFocusableInTouchMode(false);
                                        mWillingLevel_txt.setClickable(false);
                                        mCreateReason_txt.setClickable(false);
                                        mWillingCarType_txt.setClickable(false);
                                        mLeaveTime_txt.setClickable(false);
                                        mArriveTime_txt.setClickable(false);
                                        buttonSave.setClickable(false);
                                        mWillingLayout.setVisibility(View.GONE);
                                        mOrderingLayout.setVisibility(View.GONE);
                                        mDealingLayout.setVisibility(View.GONE);
                                        mLosingLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // The local customer here hides the field. The field first
                                    // takes the converted DTO and is then replaced by the synced
                                    // result, so syncSearch must return at least one element. The
                                    // tip below reads the unsynced local object, while the form
                                    // reads the synced field.
                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer = customer;
                                    List<CustomerDTO> list = new ArrayList<>();
                                    list.add(response.getData());
                                    List<Customer> data = CustomerService.getInstance().syncSearch(list);
                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer = data.get(0);

                                    String tip = "";
                                    // Null role name or consultant becomes "". Both 有效客户 and 申请战败
                                    // are shown as 意向客户, 订车申请战败 as 订车客户, and any other status is
                                    // shown as is.
                                    if (customer.getStatus().equals("有效客户")) {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant()) + "的意向客户";
                                    } else if (customer.getStatus().equals("申请战败")) {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant()) + "的意向客户";
                                    } else if (customer.getStatus().equals("订车申请战败")) {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant()) + "的订车客户";
                                    } else {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant())  + "的" + customer.getStatus();
                                    }
                                    UIUtil.toastCenter(tip);
                                    // Another user's customer is displayed read-only but still
                                    // gets CUSTOMER_TAG 2.
                                    setGrayAndCantClick();
                                    CUSTOMER_TAG = 2;
                                    mName_edit.setText(CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getName());
                                    mName = CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getName();

                                    if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel().equals("O")) {
                                        if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getStatus().equals("保有客户")) {
                                            mWillingLevel_txt.setText("保有");
                                        } else {
                                            mWillingLevel_txt.setText("成交");
                                        }

                                    } else if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel().equals("F")) {
                                        mWillingLevel_txt.setText("战败");
                                    } else {
                                        mWillingLevel_txt.setText(CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel());
                                    }
                                    mCreateReason_txt.setText(CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource());
                                    mWillingLevel = CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel();
                                    // Unlike the local branches, "未知" always becomes "" here,
                                    // whatever the status.
                                    if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource() == null)
                                        mCreateReason = "";
                                    else if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource().equals("未知")) {

                                        mCreateReason = "";
                                    } else
                                        mCreateReason = CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource();
                                    setCustomerInfo();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            XLog.e("输入手机号查询异常" + errorNo + strMsg);
                            setGrayAndCantClick();
                            customer = new Customer();
                            mName_edit.setText("");
                            mName = "";
                            mName_edit.setFocusableInTouchMode(true);
                            mWillingLevel_txt.setText("");
                            mWillingLevel = "";
                            mCreateReason = "";
                            mWillingLevel_txt.setClickable(true);
                            mWillingCarType_txt.setText("");
                            mWillingCarType = "";
                            mWillingCarType_txt.setClickable(true);
                            mArriveTime_txt.setClickable(true);
                            mLeaveTime_txt.setClickable(true);
                            mCreateReason_txt.setText("");
                            mCreateReason_txt.setClickable(true);
                            buttonSave.setClickable(true);
                            mWillingLayout.setVisibility(View.VISIBLE);
                            mOrderingLayout.setVisibility(View.GONE);
                            mDealingLayout.setVisibility(View.GONE);
                            mLosingLayout.setVisibility(View.GONE);

                            // Length must be 6 to 12 characters: "138001" passes, a 13-character
                            // string does not.
                            if (!TextUtils.isEmpty(mPhone) && mPhone.length() >= 6 && mPhone.length() < 13) {
                                CUSTOMER_TAG = 3;
                                setNormal();
                            }
                        }
                    });
                }
        }
    }

}
