package cn.obrotec.sa.ui;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.ui.dialog.LoseReasonLabelDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements  RadioGroup.OnCheckedChangeListener, View.OnClickListener ,TraceFieldInterface{
    private LinearLayout mWillingLayout;
    private LinearLayout mLosingLayout;
    private History history;
    private TextView mWillingLevel_txt;
    private TextView mWillingCarType_txt;
    private TextView mCreateReason_txt;

    /**
     * Starts empty. Each willing-level dialog gets whatever array this field holds when it opens.
     */
    private String[] willingLevelNames = new String[]{};


    private Customer customer;
    private TextView orderingLosingCar_txt;
    private RelativeLayout willingLosing_layout;
    private TextView textViewLoseReasonBg;
    private AutoAjustSizeTextView textViewLoseReason;
    private RelativeLayout willingDealingCar_layout;
    private RelativeLayout willingBookingCar_layout;
    private TextView textViewDealCarSerial;
    private AutoAjustSizeTextView textViewDealCarVin;
    private TextView orderingDealingCar_txt;
    private AutoAjustSizeTextView orderingDealingCarVIN_txt;
    private TextView textViewBookingCar;
    private TextView orderingBookingCar_txt;

    private void showLoseReasonLabelDialog() {
        LoseReasonLabelDialog dialog = new LoseReasonLabelDialog(CustomerInfoFormCreateWillingAddArriveTaskScreen.this, history.getLoseReasonArr(), new LoseReasonLabelDialog.SaveLabelListener() {
            @Override
            public boolean save(EditText txt, String[] loseReasonArry) {
                // Returning false keeps the dialog open until at least one reason is chosen.
                if (loseReasonArry == null || loseReasonArry.length == 0) {
                    UIUtil.toastLong("请选择战败原因");
                    return false;
                }
                // Reasons are joined with commas and no trailing one, e.g. ["a","b","c"] gives
                // "a,b,c".
                StringBuilder loseReason = new StringBuilder("");
                int len = loseReasonArry.length;
                for (int i = 0; i < loseReasonArry.length - 1; i++) {
                    loseReason.append(loseReasonArry[i]).append(",");
                }
                if (len >= 1) {
                    loseReason.append(loseReasonArry[len - 1]);
                }
                XLog.d("showLoseReasonLabelDialog 保存按钮 战败标签="+loseReason.toString());
                history.setLoseReasonArr(loseReason.toString());
                // The remark is stored only when its filtered text is non-empty. Otherwise any
                // earlier remark stays on the record.
                if(!"".equals(StringUtil.stringFilter(txt.getText().toString()))){
                    history.setLoseReasonRemark(txt.getText().toString());
                }
                textViewLoseReason.setVisibility(TextView.VISIBLE);
                textViewLoseReason.setText("");
                history.setIsLost(true); //战败事件，状态设置为true
                textViewLoseReasonBg.setText("已选择");
                textViewLoseReasonBg.setVisibility(View.VISIBLE);
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextSize(14);
                // Once lost is chosen, deal and booking cannot be picked. Their backgrounds are
                // greyed and their layouts made unclickable.
                ImageUtil.gray(textViewDealCarSerial.getBackground());  //灰度化背景图片
                ImageUtil.gray(textViewBookingCar.getBackground());
                willingBookingCar_layout.setClickable(false);
                willingDealingCar_layout.setClickable(false);//可选单选框设置为不可选
                return true;
            }
        });
    }

    // 显示意向等级dialog
    private void showWillingLevelDialog() {
        WillingLevelDialog dialog = new WillingLevelDialog(CustomerInfoFormCreateWillingAddArriveTaskScreen.this, willingLevelNames,
                new WillingLevelDialog.WillingLevelSaveListener() {
                    @Override
                    public boolean save(String willingLevel) {
                        if (willingLevel == null || "".equals(willingLevel)) {
                            UIUtil.toastLong("请选择意向等级");
                            return false;
                        }
                        // Each level label must contain four spaces. Only the text before them is
                        // shown, so "A    text" displays "A".
                        mWillingLevel_txt.setText(willingLevel.substring(0, willingLevel.indexOf("    ")));
                        mWillingLevel_txt.setBackgroundColor(Color.WHITE);

                        // Any level other than "战败" lets the car type be picked again.
                        if (!mWillingLevel_txt.getText().equals("战败")) {
                            mWillingCarType_txt.setClickable(true); // 意向车型可点击

                            // A previously lost customer who gets a non-lost level switches back
                            // to the willing layout. Deal and booking become clickable again, and
                            // the lose option is greyed and locked.
                            if (customer != null && customer.getStatus().equals("战败客户")) {
                                mLosingLayout.setVisibility(View.GONE);
                                mWillingLayout.setVisibility(View.VISIBLE);
                                setNormal();
                                mCreateReason_txt.setClickable(true); // 创建原因可点击
                                willingBookingCar_layout.setClickable(true);//已预定车型
                                willingDealingCar_layout.setClickable(true);//已成交车型
                                textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
                                ImageUtil.gray(textViewLoseReasonBg.getBackground());
                                willingLosing_layout.setClickable(false);
                            }

                        }
                        return true;
                    }
                });
    }

    /**
     * Clears the chosen deal from both the views and the record, marking it not dealt. Removes the
     * grey filters on the booking and lose backgrounds so those options look available again.
     */
    private void recoverDeal() {
        textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);//成交车型
        textViewDealCarSerial.setText("");
        textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);//成交车型
        textViewDealCarVin.setText("");
        orderingDealingCar_txt.setText("");
        orderingDealingCar_txt.setBackgroundResource(R.drawable.contact_deal_big);
        orderingDealingCarVIN_txt.setText("");
        history.setDealSerial(null);
        history.setVinNumber("");
        history.setIsDeal(false);
        // Setting a null color filter reverses the greying applied by ImageUtil.gray.
        textViewBookingCar.getBackground().setColorFilter(null);//将背景灰度化还原
        textViewLoseReasonBg.getBackground().setColorFilter(null);//将背景灰度化还原
        orderingLosingCar_txt.getBackground().setColorFilter(null);
        textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
        orderingBookingCar_txt.setTextColor(getResources().getColor(R.color.main));
        setDefaultStages(null);

    }

    /**
     * Clears only the booking choice and un-greys the lose option. Deal fields are left as they
     * are.
     */
    private void recoverOrder() {
        textViewBookingCar.setText("");//已预定车型
        textViewBookingCar.setBackgroundResource(R.drawable.contact_booking_car_big);//已预定车型
        orderingBookingCar_txt.setText("");
        orderingBookingCar_txt.setBackgroundResource(R.drawable.contact_booking_car_big);//已预定车型

        history.setIsOrder(false);

        textViewLoseReasonBg.getBackground().setColorFilter(null);//将背景灰度化还原
        orderingLosingCar_txt.getBackground().setColorFilter(null);//将背景灰度化还原
        setDefaultStages(null);

    }
}
