package cn.obrotec.sa.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

/**
 * Customer info form used when adding an arrival task. Its sections are shown or hidden by the
 * customer's status and by whether the current user is the customer's consultant.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TraceFieldInterface {
    @InjectView(R.id.linear_arrive_leave_info)
    private LinearLayout ll_arrive_leave_info;
    private LinearLayout mCustomerInfoLinear;
    private LinearLayout mCustomerInfoLinearArriveTime;
    private LinearLayout mCustomerInfoLinearAwayTime;
    private LinearLayout mWillingLayout;
    private LinearLayout mOrderingLayout;
    private LinearLayout mDealingLayout;
    private LinearLayout mLosingLayout;
    private TextView mTitle_txt;//标题
    @InjectView(R.id.linear_note_basic_info)
    private LinearLayout ll_note_basic_info;
    /**
     * Only checked against null; a non-null value switches the screen to add-note mode.
     */
    private String mIsFromCustomerRemarkOther;
    private EditText mName_edit;
    private EditText mPhone_edit;
    private TextView mWillingCarType_txt;// 意向车型
    private TextView textViewHistoryQuantity;// 历史商谈次数
    private TextView textViewLastHistory;// 最近一次商谈时间
    private TextView textViewBookingCar;// 预定车型
    private TextView textViewDealCarSerial;// 成交车型

    private TextView textViewLoseReasonBg;// 战败原因
    private TextView mWillingLevel_txt;// 意向程度
    private TextView mCreateReason_txt;// 创建原因
    private TextView orderingBookingCar_txt;
    private Customer customer;

    /**
     * Sets section visibility, editability and the car-type texts from the status, then sets
     * whether the create reason can be changed. Needs customer and all views to be set before the
     * call.
     */
    public void setCustomerInfo() {

        // 状态固定按有效客户处理
        customer.getStatus();
        String status = "有效客户";
        if (status != null) {
            if (status.equals("有效客户")) {
                mWillingLayout.setVisibility(View.VISIBLE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                // Only the customer's own consultant can edit these fields and see the status
                // section. For everyone else the fields are read-only and the section is hidden.
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(true);
                    mWillingLayout.setVisibility(View.VISIBLE);

                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    // "未知" is shown as an empty field rather than as text.
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        // Keeps the text before the first " 20", so "A4L 2018款" becomes "A4L".
                        // Without " 20" the whole string is shown.
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }

                } else {
                    mWillingCarType_txt.setText("");
                }

                // Any non-null value turns on add-note mode, regardless of its content. It must
                // run after the visibility settings above because it hides the sections they just
                // showed.
                if (mIsFromCustomerRemarkOther != null) {
                    ll_note_basic_info.setVisibility(View.VISIBLE);
                    ll_arrive_leave_info.setVisibility(View.GONE);
                    mCustomerInfoLinear.setVisibility(View.GONE);
                    mWillingLayout.setVisibility(View.GONE);
                    mOrderingLayout.setVisibility(View.GONE);
                    mDealingLayout.setVisibility(View.GONE);
                    mLosingLayout.setVisibility(View.GONE);

                    mTitle_txt.setText("添加备注");
                    mCustomerInfoLinearArriveTime.setVisibility(View.GONE);
                    mCustomerInfoLinearAwayTime.setVisibility(View.GONE);
                }
            } else if (status.equals("订车客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mOrderingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    // For ordering customers the consultant may still change the name and the
                    // create reason, but not the willing level or the car type.
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(false);
                    mOrderingLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                        orderingBookingCar_txt.setText(customer.getModelStat());
                        // Model strings longer than 10 characters switch to the smaller text size
                        // so they fit.
                        if (customer.getModelStat().length() > 10) {
                            orderingBookingCar_txt.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                        }
                        orderingBookingCar_txt.setBackgroundResource(R.color.white);
                    }
                } else {
                    mWillingCarType_txt.setText("");
                }
            } else if (status.equals("成交客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                } else {
                    // Deal customers are read-only for everyone, the consultant included, and the
                    // deal section is always shown.
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                }
                // 成交车型
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");

                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                        textViewDealCarSerial.setText(customer.getModelStat());
                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                        if (customer.getModelStat().length() > 10) {
                            textViewDealCarSerial.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                        }
                    }

                } else {
                    mWillingCarType_txt.setText("");
                    textViewDealCarSerial.setText("");
                }
                canAddFromDeal("init");

            } else if (status.equals("保有客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                } else {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                }
                // 成交车型
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        // Unlike the other statuses, the full model string is shown here, without
                        // cutting at " 20".
                        mWillingCarType_txt.setText(customer.getModelStat());
                    }
                } else {
                    XLog.e("没有成交车型");
                    mWillingCarType_txt.setText("");
                }
                canAddFromDeal("init");

            } else if (status.equals("战败客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    // For lost customers the willing level stays clickable even for users who are
                    // not the consultant.
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mLosingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(false);
                    mLosingLayout.setVisibility(View.VISIBLE);
                }
                // 成交车型
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }
                } else {
                    XLog.e("没有成交车型");
                }
            } else if (status.equals("申请战败")) {
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(true);
                    mWillingLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }
                } else {
                    mWillingCarType_txt.setText("");
                }
                // Applied to both the booking and deal backgrounds while a loss request is
                // pending, and the loss reason reads "已申请".
                ImageUtil.gray(textViewBookingCar.getBackground());
                ImageUtil.gray(textViewDealCarSerial.getBackground());
                textViewLoseReasonBg.setText("已申请");
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.gray));
            } else if (status.equals("订车申请战败")) {
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }
                } else {
                    mWillingCarType_txt.setText("");
                }
                ImageUtil.gray(textViewBookingCar.getBackground());
                ImageUtil.gray(textViewDealCarSerial.getBackground());
                textViewLoseReasonBg.setText("已申请");
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
                textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
            }

        }

        // These run after the status branches, so the create-reason clickability set in
        // setCustomerReasonCanClickable overrides whatever each branch set on mCreateReason_txt.
        mPhone_edit.setEnabled(true);
        setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());


    }
    //设置创建原因是否可选：主机厂/集团导入、系统对接及微店来源的客户，以及成交、保有客户不可修改

    private void setCustomerReasonCanClickable(String mergeSource, String createSource) {
        // mergeSource is checked against the locked sources only when splitting on "-" gives
        // exactly two parts, e.g. "系统对接-微店". Otherwise, including null or empty, only the
        // customer's status decides. Trailing empty parts are dropped by split, so "系统对接-" gives
        // one part and takes this branch.
        if (TextUtils.isEmpty(mergeSource) || mergeSource.split("-").length != 2) {
            // Uses the customer's own status, not the local status in setCustomerInfo. A null
            // customer or an empty status counts as editable; only "保有客户" and "成交客户" lock the
            // field.
            if (customer == null || TextUtils.isEmpty(customer.getStatus()) || (!customer.getStatus().equals("保有客户") && !customer.getStatus().equals("成交客户"))) {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.dark_gray));
                mCreateReason_txt.setClickable(true);
            } else {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.colorUnable));
                mCreateReason_txt.setClickable(false);
            }
        } else if (!mergeSource.split("-")[0].equals("主机厂/集团导入") && !mergeSource.split("-")[0].equals("系统对接") && (TextUtils.isEmpty(createSource) || !createSource.equals("微店") || TextUtils.isEmpty(createSource) || !mergeSource.split("-")[1].equals("微店"))) {
            if (customer == null || TextUtils.isEmpty(customer.getStatus()) || (!customer.getStatus().equals("保有客户") && !customer.getStatus().equals("成交客户"))) {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.dark_gray));
                mCreateReason_txt.setClickable(true);
            } else {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.colorUnable));
                mCreateReason_txt.setClickable(false);
            }
        } else {
            mCreateReason_txt.setTextColor(getResources().getColor(R.color.colorUnable));
            mCreateReason_txt.setClickable(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the start and end
        // pair up.
        MobclickAgent.onPageEnd("AddArriveTaskScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same page name as in onPause.
        MobclickAgent.onPageStart("AddArriveTaskScreen");
        MobclickAgent.onResume(this);
    }

    /**
     * 信息赋值
     */
    private void setInfo() throws Exception {
        // Besides the loss-reason label, the booking-car text is grayed for these three statuses.
        if ("成交客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus()) ||
                "战败客户".equals(customer.getStatus())) {// 设置战败原因为已申请
            textViewLoseReasonBg.setText("已申请");
            textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReasonBg.setBackgroundResource(R.color.white);
            textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
        }

        if (customer.getLatestContactOn() != null) {
            // If formatting the date throws, the label is shown without a date. When there is no
            // latest contact time the text is left as it was.
            try {
                textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
            } catch (Exception e) {
                textViewLastHistory.setText("上次商谈:");
            }
        }
        // A null history count is shown as 0 rounds of talks.
        if (customer.getHistoryCount() != null) {
            textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
        } else {
            textViewHistoryQuantity.setText("商谈:0次");
        }
        // Runs last, so its graying is applied after the texts and colors above are set.
        setOption();
    }

    /**
     * 成交客户的成交车型、战败原因和预定车型按钮置灰
     *
     */
    private void setOption() {
        // Only deal customers are grayed here; "保有客户" is not.
        if ("成交客户".equals(customer.getStatus())) {
            // 选中车型按钮设置为灰色
            ImageUtil.gray(textViewDealCarSerial.getBackground());

            ImageUtil.gray(textViewLoseReasonBg.getBackground());

            ImageUtil.gray(textViewBookingCar.getBackground());
        }

    }
}
