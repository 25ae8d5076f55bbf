package cn.obrotec.sa.ui;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,TraceFieldInterface {
    /**
     * Set by searchCustomerInfo: 1 when the customer is a lead (type "线索"), 2 otherwise. It stays
     * at its default 0 while customer is null.
     */
    private int CUSTOMER_TAG;
    private Customer customer;
    private SaleLead saleLead;
    private String serialId;
 
    private EditText mName_edit;//客户姓名
 
 
    private TextView mWillingLevel_txt;///客户意向等级
 
    private TextView mCreateReason_txt;//客户来源
    private TextView mWillingCarType_txt;//意向车型
    private TextView orderingBookingCar_txt;
    //控件显示隐藏的layout
    private LinearLayout mDealingLayout;//成交/保有客户
    private LinearLayout mOrderingLayout;//订车客户
    private LinearLayout mWillingLayout;//有效/申请战败/订车申请战败客户
    private LinearLayout mLosingLayout;//战败客户
    // 战败动作。
    private TextView textViewLoseReasonBg;
    // 定车动作。
    private TextView textViewBookingCar;
    // 成交动作。
    private TextView textViewDealCarSerial;
 
    private RelativeLayout willingLosing_layout;
 
     
    //已保存的客户才显示申请战败的Layout
    private void isShowApplyLose(){
        // A null or non-positive id means the customer has not been saved yet. INVISIBLE keeps the
        // layout's space, so the form does not shift when it appears.
        if (customer.getId()==null || customer.getId()<=0){
            willingLosing_layout.setVisibility(View.INVISIBLE);
        }else{
            willingLosing_layout.setVisibility(View.VISIBLE);
        }
    }
     
    
 
    //显示用户信息并隐藏部分按钮
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void searchCustomerInfo() {
        // With a null customer nothing is touched: the layouts, CUSTOMER_TAG and serialId keep
        // their previous state.
        if (customer != null) {
            // Leads are grayed out and converted to a SaleLead. They skip the status layouts,
            // setInfo and canAddFromDeal, and only the source check at the end applies to them.
            if (customer.getType() !=null && customer.getType().equals("线索")){
                setGrayAndCantClick();
                CUSTOMER_TAG=1;
                saleLead = toSaleLead(customer);
            }else{
                setNormal();
                CUSTOMER_TAG=2;
                String status = customer.getStatus();
                if (StringUtil.isNotEmpty(customer.getSerial()) && StringUtil.isNotEmpty(customer.getStatus())) {
                    if (customer.getStatus().equals("有效客户")) {
                    }
                }
                // serialId is copied for every non-lead customer, even when status is null and no
                // layout is changed.
                serialId = customer.getSerialId();
                /*
                 * 根据客户状态进行相应的显示
                 */
                if (status != null) {
                    if (status.equals("有效客户")) {// 有效
                        mWillingLayout.setVisibility(View.VISIBLE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级选择
                        mWillingLevel_txt.setClickable(true);
                            //来源选择
                        mCreateReason_txt.setClickable(true);
                        mWillingLevel_txt.setTextColor(getResources().getColor(R.color.black));
                        mCreateReason_txt.setTextColor(getResources().getColor(R.color.black));
                          //意向车型选择
                        mWillingCarType_txt.setClickable(true);
                          //判断是否为本人负责的客户
                        if(!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mWillingLevel_txt.setClickable(false);
                            mCreateReason_txt.setClickable(false);
                            mWillingCarType_txt.setClickable(false);
                            mWillingLayout.setVisibility(View.GONE);
                        }
                    } else if (status.equals("订车客户")) {//订车
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.VISIBLE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);

                        if (customer.getBuyType() != null) {
                            // buyType is a JSON string array, and the last entry is the booked
                            // car. For ["A","B"] both text views show "B". An empty array or bad
                            // JSON lands in the catch, which only logs and leaves the texts
                            // unchanged.
                            try {
                                Gson gs = new Gson();
                                String jsonString = customer.getBuyType();
                                String[] strings = gs.fromJson(jsonString, String[].class);
                                mWillingCarType_txt.setText(strings[strings.length - 1]);
                                orderingBookingCar_txt.setText(strings[strings.length - 1]);
                                orderingBookingCar_txt.setBackgroundResource(R.color.white);
                            } catch (Exception e) {
                                XLog.e("没有订车车型");
                            }
                        }
                        //判断是否为本人负责的客户
                        if(!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mOrderingLayout.setVisibility(View.GONE);
                        }
                    } else if (status.equals("成交客户")) {//成交
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.VISIBLE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源不能选
                        mCreateReason_txt.setClickable(false);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);
                        //判断是否为本人负责的客户
                        if (!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mDealingLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals("保有客户")) {//保有
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.VISIBLE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源不能选
                        mCreateReason_txt.setClickable(false);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);
                        //判断是否为本人负责的客户
                        if(!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mDealingLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals("战败客户")) {//战败
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.VISIBLE);
                        //意向等级可以选
                        mWillingLevel_txt.setClickable(true);
                        mWillingLevel_txt.setTextColor(getResources().getColor(R.color.black));
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        mCreateReason_txt.setTextColor(getResources().getColor(R.color.black));
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);

                        //判断是否为本人负责的客户
                        if(!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mLosingLayout.setVisibility(View.GONE);
                        }
                    } else if (status.equals("申请战败")) {//申请战败
                        mWillingLayout.setVisibility(View.VISIBLE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级可以选
                        mWillingLevel_txt.setClickable(true);
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        //意向车型
                        mWillingCarType_txt.setClickable(true);

                        //意向车型显示
                        Gson gs = new Gson();
                        String jsonString = customer.getCarType();
                        String[] strings = gs.fromJson(jsonString, String[].class);
                        if (strings != null) {
                            Serial serialsover_transform = SerialService.getInstance().getByCarTypeJsonArray(strings.toString());
                            if (serialsover_transform != null) {
                                // A serial named "未知" is shown as an empty field rather than as
                                // that text.
                                if (serialsover_transform.getName().equals("未知")) {
                                    mWillingCarType_txt.setText("");
                                } else {
                                    mWillingCarType_txt.setText(serialsover_transform.getName());
                                }
                            } else {
                                mWillingCarType_txt.setText("");
                            }
                        }




                        // All three action buttons are grayed while a lose request is pending, but
                        // they stay in the visible willing layout.
                        ImageUtil.gray(textViewBookingCar.getBackground());
                        ImageUtil.gray(textViewDealCarSerial.getBackground());
                        ImageUtil.gray(textViewLoseReasonBg.getBackground());

                        //判断是否为本人负责的客户
                        if(!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mWillingLayout.setVisibility(View.GONE);
                        }

                    } else if (status.equals("订车申请战败")) {//订车申请战败
                        mWillingLayout.setVisibility(View.VISIBLE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);
                        if (customer.getBuyType() != null) {
                            Gson gs = new Gson();
                            String jsonString = customer.getBuyType();
                            String[] strings = gs.fromJson(jsonString, String[].class);

                            // Same last-entry rule as for ordering customers, with "未知" shown as
                            // empty.
                            if(strings[strings.length - 1].equals("未知")){
                                mWillingCarType_txt.setText("");
                            }else{
                                mWillingCarType_txt.setText(strings[strings.length - 1]);
                            }

                        }
                        // In this state only the booking and deal buttons are grayed. The lose
                        // button is turned into a white "已申请" label to show the request is already
                        // filed.
                        ImageUtil.gray(textViewBookingCar.getBackground());
                        ImageUtil.gray(textViewDealCarSerial.getBackground());
                        textViewLoseReasonBg.setText("已申请");
                        textViewLoseReasonBg.setBackgroundResource(R.color.white);
                        textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
                        textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));


                        //判断是否为本人负责的客户
                        if(!App.getUser_2().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mWillingLayout.setVisibility(View.GONE);
                        }

                    }
                }
                // Failures in setInfo are swallowed so that canAddFromDeal("init") still runs and
                // the deal controls get initialised.
                try {
                    setInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                canAddFromDeal("init");
            }

            // This runs for both leads and regular customers, with the merge source and create
            // source deciding whether the source field can be clicked.
            setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());
        }

    }


}
