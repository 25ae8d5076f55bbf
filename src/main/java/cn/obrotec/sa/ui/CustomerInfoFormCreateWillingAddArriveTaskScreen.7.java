package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.ui.dialog.LoseReasonDialog;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, TraceFieldInterface {

    @InjectView(R.id.textview_label1)
    private TextView textview_label1;
    @InjectView(R.id.textview_label2)
    private TextView textview_label2;
    @InjectView(R.id.textview_label3)
    private TextView textview_label3;
    @InjectView(R.id.textview_label4)
    private TextView textview_label4;
    @InjectView(R.id.textview_label5)
    private TextView textview_label5;

    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    @InjectView(R.id.ll_lable2)
    private LinearLayout ll_label2;

    @InjectView(R.id.framlayout_1)
    private FrameLayout framlayout_1;
    @InjectView(R.id.framlayout_2)
    private FrameLayout framlayout_2;
    @InjectView(R.id.framlayout_3)
    private FrameLayout framlayout_3;
    @InjectView(R.id.framlayout_4)
    private FrameLayout framlayout_4;
    @InjectView(R.id.framlayout_5)
    private FrameLayout framlayout_5;


    // Adds or removes a chosen label and shows up to five chosen labels in two rows
    public void resetChoosedItemdLabel(String label,String opt){
    	// opt is compared against "del" first, so a null opt throws; any other value adds the
    	// label. Deleting before anything was added leaves the set null and hides both rows below.
    	if(opt.equals("del")){
    		if(StringUtil.isNotEmpty(label)){
    			if(choosedItemSet != null){
    				choosedItemSet.remove(label);
    			}
    		}
    	}else{
    		if(choosedItemSet==null){
    			choosedItemSet = new LinkedHashSet<String>();
    		}
    		// LinkedHashSet ignores a repeated label and keeps the order labels were chosen, so
    		// the first chosen label always fills the first slot.
    		choosedItemSet.add(label);
    	}


		// The grid is refreshed even when the set is still null, so the adapter must accept a null
		// selection.
		gridAdapter.refresh(historyStageLabels, choosedItemSet);
    	if(choosedItemSet != null){
    		String[] choosedItemArry= new String[choosedItemSet.size()];
    		choosedItemSet.toArray(choosedItemArry);
    		// One to three labels use the first row only; the second row appears from four labels
    		// on.
    		switch (choosedItemSet.size()) {
   			case 0:
   				ll_label1.setVisibility(View.GONE);
   				ll_label2.setVisibility(View.GONE);
   				break;
    		case 1:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.GONE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.GONE);
    			framlayout_3.setVisibility(View.GONE);
    			framlayout_4.setVisibility(View.GONE);
    			framlayout_5.setVisibility(View.GONE);

    			textview_label1.setText(choosedItemArry[0]);

				break;
    		case 2:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.GONE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.GONE);
    			framlayout_4.setVisibility(View.GONE);
    			framlayout_5.setVisibility(View.GONE);

    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);

				break;
    		case 3:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.GONE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.VISIBLE);
    			framlayout_4.setVisibility(View.GONE);
    			framlayout_5.setVisibility(View.GONE);

    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			textview_label3.setText(choosedItemArry[2]);

    			break;
    		case 4:
    			ll_label1.setVisibility(View.VISIBLE);
    			ll_label2.setVisibility(View.VISIBLE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.VISIBLE);
    			framlayout_4.setVisibility(View.VISIBLE);
    			framlayout_5.setVisibility(View.GONE);

    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			textview_label3.setText(choosedItemArry[2]);
    			textview_label4.setText(choosedItemArry[3]);

				break;
     		case 5:
   				ll_label1.setVisibility(View.VISIBLE);
   				ll_label2.setVisibility(View.VISIBLE);
    			framlayout_1.setVisibility(View.VISIBLE);
    			framlayout_2.setVisibility(View.VISIBLE);
    			framlayout_3.setVisibility(View.VISIBLE);
    			framlayout_4.setVisibility(View.VISIBLE);
    			framlayout_5.setVisibility(View.VISIBLE);

    			textview_label1.setText(choosedItemArry[0]);
    			textview_label2.setText(choosedItemArry[1]);
    			textview_label3.setText(choosedItemArry[2]);
    			textview_label4.setText(choosedItemArry[3]);
    			textview_label5.setText(choosedItemArry[4]);

    			break;
    		// More than five labels leave the previous layout and texts as they were, so only the
    		// first five stay on screen.
    		default:
    			break;
    		}
    	}else{
    		XLog.d("******************7777777**************");
    		ll_label1.setVisibility(View.GONE);
   			ll_label2.setVisibility(View.GONE);
    	}

    }

    @SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean isGray) {
        if (isGray) {
            ImageUtil.gray(textViewHistoryImgLoad.getBackground());
        } else {
            // Clearing the filter undoes the gray set through ImageUtil.gray.
            textViewHistoryImgLoad.getBackground().setColorFilter(null);
        }
    }

    private void routeHistoryAction() {
        UIUtil.dismissLoadingDialog();
        // The screen's own reason is checked before the history's reason, so manual remark and
        // manual arrive always return RESULT_OK even for a call or visit history.
        if ("value_reason_manual_remark".equals(reason)) {
            XLog.e("从客户信息界面新建3333333333333");
            setResult(Activity.RESULT_OK);
        } else if ("value_reason_manual_arrive".equals(reason)) {
            XLog.e("从客户信息界面新建4444444444444");
            setResult(Activity.RESULT_OK);
        } else if ("到店".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else if ("来电".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else if ("去电".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else {
            setResult(Activity.RESULT_OK);
        }
        // Every path finishes this screen, including after the customer screen has been started.
        finish();
    }

    private History history;

    private void startCustomerInfoScreenFromCall() {
        // Result code 5, not RESULT_OK, is what the caller receives when a call or visit history
        // opens the customer screen.
        setResult(5);
        Intent intent;
        // Any status not listed, including null, opens the deal screen.
        if ("有效客户".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus())
                || "战败客户".equals(history.getCustomer().getStatus())) {
            intent = new Intent(this, CustomerInfoWillingScreen.class);
        } else if ("订车客户".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
            intent = new Intent(this, CustomerInfoBookingScreen.class);
        } else {
            intent = new Intent(this, CustomerInfoDealScreen.class);
        }
        intent.putExtra("key_customer_id", history.getCustomerId());
        // The page index is passed as the string "1", not an int.
        intent.putExtra("key_viewpager_id", 1 + "");
        startActivityForResult(intent, 0);
        Intent intentRefresh = new Intent();
        // The broadcast lets the main screen refresh after the history is saved.
        intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);
    }

    private void showRetouchTaskDate() {
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                // before and after are strict, so todayZero and sixMonthLatterZero themselves are
                // accepted.
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else if (date.after(sixMonthLatterZero)) {
                    UIUtil.toastLong("下次致电的选择范围为半年内的日期");
                    return false;
                } else {
                    // The same date is written to the retouch views of every section, so whichever
                    // section is visible shows it.
                    textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                    textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    orderingNextRetouch_txt.setBackgroundResource(R.color.white);
                    orderingNextRetouch_txt.setText(Constants.SDF_YMD.format(date));
                    losingNextRetouch_txt.setBackgroundResource(R.color.white);
                    losingNextRetouch_txt.setText(Constants.SDF_YMD.format(date));
                    dealingNextRetouch_txt.setBackgroundResource(R.color.white);
                    dealingNextRetouch_txt.setText(Constants.SDF_YMD.format(date));
                    history.setRetouchOn(date);
                    return true;
                }
            }
        });
    }

    /**
     * Unlike the retouch date, the arrive task date has no upper limit.
     */
    private void showArriveTaskDate() {
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else {
                    textViewArriveTaskDate.setBackgroundResource(R.color.white);
                    textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
                    orderingNextArrive_txt.setBackgroundResource(R.color.white);
                    orderingNextArrive_txt.setText(Constants.SDF_YMD.format(date));
                    dealingNextArrive_txt.setBackgroundResource(R.color.white);
                    dealingNextArrive_txt.setText(Constants.SDF_YMD.format(date));
                    losingNextArrive_txt.setBackgroundResource(R.color.white);
                    losingNextArrive_txt.setText(Constants.SDF_YMD.format(date));
                    history.setShopVisitOn(date);
                    return true;
                }
            }
        });
    }

    private TextView mArriveTime_txt;
    private Date mArriveTime;

    private void showArriveTimeDate() {
        UIUtil.time(this, null, new UIUtil.TimeDialogSaveListener() {
            @Override
            public boolean save(Date date2) {
                // Arrival must fall between the start of today and now; now is read at save time,
                // not when the dialog opened.
                if (date2.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else if (date2.after(new Date())) {
                    UIUtil.toastLong("不能选择当前时间之后的时间");
                    return false;
                } else {
                    mArriveTime_txt.setText(Constants.SDF_HM.format(date2));
                    mArriveTime = date2;
                    return true;
                }
            }
        });
    }

    private Date mLeaveTime;
    private TextView mLeaveTime_txt;

    private void showAwayTimeDate() {
        // Leave time uses the same window as arrival time; the two are not compared with each
        // other.
        UIUtil.time(this, null, new UIUtil.TimeDialogSaveListener() {
            @Override
            public boolean save(Date date2) {
                if (date2.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else if (date2.after(new Date())) {
                    UIUtil.toastLong("不能选择当前时间之后的时间");
                    return false;
                } else {
                    mLeaveTime_txt.setText(Constants.SDF_HM.format(date2));
                    mLeaveTime = date2;
                    return true;
                }
            }
        });
    }

    private void showLoseReasonDialog() {
        new LoseReasonDialog(this, textViewLoseReason.getText().toString(),
                new LoseReasonDialog.SaveListener() {
                    @Override
                    public boolean save(EditText remark, String reason) {
                        if (reason == null || "".equals(reason)) {
                            UIUtil.toastLong("请选战败原因");
                            return false;
                        } else {
                            history.setLoseReason(reason);
                            // Emptiness is judged on the filtered remark, but the unfiltered text
                            // is what gets stored and shown.
                            if (!"".equals(StringUtil.stringFilter(remark.getText().toString()))) {
                                history.setLoseReasonRemark(remark.getText().toString());
                                // Long remarks are shortened in the label
                                if (remark.getText().toString().length() > 12) {
                                    textViewLoseReason.setText(reason
                                            + "("
                                            + remark.getText().toString()
                                            .substring(0, 11) + "...)");
                                } else {
                                    textViewLoseReason.setText(reason + "("
                                            + remark.getText().toString() + ")");
                                }
                            } else {
                                textViewLoseReason.setText(reason);
                            }
                            // Once a lose reason is saved, the history is marked lost and the deal
                            // and booking backgrounds are grayed.
                            history.setIsLost(true);

                            textViewLoseReasonBg.setVisibility(View.GONE);
                            textViewLoseReason.setVisibility(View.VISIBLE);

                            textViewLoseReason.setTextSize(14);
                            textViewLoseReason.setPadding(10, 0, 10, 0);
                            ImageUtil.gray(textViewDealCarSerial.getBackground());
                            ImageUtil.gray(textViewBookingCar.getBackground());
                            return true;
                        }
                    }
                });
    }

    private List<String> historyStageLabels;
    private HistoryStagesGridAdapter gridAdapter;

    private TextView textViewRetouchTaskDate;
    private TextView textViewArriveTaskDate;

    private TextView textViewLoseReasonBg;
    private AutoAjustSizeTextView textViewLoseReason;
    private TextView textViewDealCarSerial;
    private TextView textViewBookingCar;
    @InjectView(R.id.text_view_me_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;

    private TextView orderingNextRetouch_txt;
    private TextView orderingNextArrive_txt;
    private TextView losingNextRetouch_txt;
    private TextView losingNextArrive_txt;
    private TextView dealingNextRetouch_txt;
    private TextView dealingNextArrive_txt;
    private String reason;
    /**
     * Lower bound for every date and time picker on this screen.
     */
    private Date todayZero;
    /**
     * Upper bound for the retouch date only.
     */
    private Date sixMonthLatterZero;
	/**
	 * Null until the first label is added.
	 */
	private LinkedHashSet<String> choosedItemSet;
}
