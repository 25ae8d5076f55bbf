/*
 * Binds scheduled follow-up tasks (FutureTask) into list rows and handles each row's actions:
 * opening the customer screen, dialing, asking to cancel, and logging a finished call. Each bind
 * reads the task's customer, source, status and schedule date. It compares the date with today's
 * and tomorrow's midnight, which the constructor and refreshList recompute. Logging a call runs as
 * a chain: recodingCallLog reads today's device call log for the customer's number into the shared
 * array field, and a remote query hands already recorded call times to LoadCallOnCallback. That
 * callback fills callPhoneLogNames, and showCallPhoneLogDialog then opens a history form for the
 * chosen call. getTodayPosition and getOutDayPosition compute scroll targets in the same item
 * list.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.CallPhoneLog;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.FutureTask;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.FutureTaskService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.dialog.CallPhoneLogDialog;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over FutureTask rows using the Holder below. Day boundaries, per-date tags and the state
 * of the call-logging chain are kept in fields that all rows share.
 */
@SuppressLint("SimpleDateFormat")
@NBSInstrumented
public class FutureTaskListAdapter extends HolderAdapter<FutureTask, FutureTaskListAdapter.Holder> {

    /**
     * Epoch milliseconds of the last accepted tap on any row's OK button. There is one value for
     * the whole adapter, so the 5-second throttle applies across rows, not per row.
     */
    long lastClick;
    /**
     * Month.day pattern used as the grouping key in dateTag. It has no year, so the same month and
     * day in different years produce the same key.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    private String today = sdf.format(new Date());
    /**
     * Start of the current local day (00:00:00.000). Tasks scheduled before it count as overdue in
     * getTodayPosition and getOutDayPosition.
     */
    private Date todayZero = new Date();
    /**
     * Start of the next local day. A task at or after it is treated as a future task: its dial
     * button is hidden and, for most statuses, its action row too.
     */
    private Date tomorrowZero = new Date();
    /**
     * Holds one entry per item, in list order. The entry is the MM.dd string for the first task
     * seen on that date, or null for later tasks on the same date and for tasks with no schedule
     * date.
     */
    private List<String> dateTag = new ArrayList<String>();
    /**
     * Labels offered in the call-log dialog. The callbacks rebuild them from array after dropping
     * calls that are already recorded.
     */
    private String[] callPhoneLogNames = new String[0]; //通话记录  列表显示
    /**
     * Today's calls for the number last passed to recodingCallLog. Each call to recodingCallLog
     * replaces it, and the callbacks and the dialog read it later to map a chosen label back to
     * its call.
     */
    private ArrayList<CallPhoneLog> array; //通话记录 提交数据
    /**
     * Holds the label picked in the dialog. It is matched by exact text against the label stored
     * on each array entry.
     */
    private String callPhoneLogChoose; //通话记录选中
    private boolean isShowDateLine = false;
    private int colorAudit;
    private int colorReject;
    /**
     * Base text size in pixels, taken from min_text_size. The willingLevel source label uses this
     * value plus 3.
     */
    private float size;

    public FutureTaskListAdapter(Context context, List<FutureTask> data, boolean isShowDateLine) {
        super(context, data);
        today = sdf.format(new Date());
        todayZero = new Date();
        tomorrowZero = new Date();
        // Calendar.getInstance uses the default time zone. Clearing the hour through millisecond
        // fields gives local midnight, and adding one DATE gives the next midnight, rolling over
        // month ends. Example: at 15:20, todayZero becomes 00:00 of that day and tomorrowZero
        // 00:00 of the next.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        c.add(Calendar.DATE, 1);
        tomorrowZero = c.getTime();
        // initDateTag reads the inherited items field, so it is called only after the super
        // constructor has run.
        initDateTag();
        // Colors for the status label: the audit color for tasks under review, the reject color
        // for rejected ones.
        colorAudit = context.getResources().getColor(R.color.task_audit);
        colorReject = context.getResources().getColor(R.color.task_reject);
        size = context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
        this.isShowDateLine = isShowDateLine;
    }

    @Override
    public void refreshList(List<FutureTask> data) {
        super.refreshList(data);
        today = sdf.format(new Date());
        todayZero = new Date();
        tomorrowZero = new Date();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        c.add(Calendar.DATE, 1);
        tomorrowZero = c.getTime();
        initDateTag();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Every row is inflated from future_retouch_task_list_item with no parent view passed.
        return new Holder(inflater.inflate(R.layout.future_retouch_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        // The listeners below capture this item. Because they are reattached on every bind, a
        // recycled holder acts on the task it currently shows.
        final FutureTask item = getItem(position);
        // Tapping the info area opens a customer screen chosen by customer status, using request
        // code 5 in every branch. The cast requires context to be a FragmentActivity.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getCustomer() != null && item.getCustomer().getStatus() != null) {
                    XLog.d("EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE  " + item.getCustomer().getStatus());
                }
                try {
                    // First branch: status 有效客户 or 申请战败, or 战败客户 whose lose source is 意向客户. A 战败客户
                    // with any other lose source falls to the second branch. A task with no
                    // customer throws here, and the catch swallows the exception, so nothing
                    // opens.
                    if ("有效客户".equals(item.getCustomer().getStatus()) ||
                            "申请战败".equals(item.getCustomer().getStatus()) ||
                            ("战败客户".equals(item.getCustomer().getStatus()) && "意向客户".equals(item.getCustomer().getLoseSource()))
                            ) {
                        Intent intent = new Intent(context, CustomerInfoNewScreen.class);
                        // This branch passes the task's own getCustomerId. The other two branches
                        // pass the loaded customer's getId.
                        intent.putExtra("key_customer_id", item.getCustomerId());
                        ((FragmentActivity) context).startActivityForResult(intent, 5);
                    } else if (
                            "订车客户".equals(item.getCustomer().getStatus()) ||
                                    "订车申请战败".equals(item.getCustomer().getStatus()) ||
                                    "战败客户".equals(item.getCustomer().getStatus())
                            ) {
                        Intent intent = new Intent(context, CustomerInfoBookingNewScreen.class);
                        intent.putExtra("key_customer_id", item.getCustomer().getId());
                        ((FragmentActivity) context).startActivityForResult(intent, 5);
                    } else {
                        // Any other status, null included, opens CustomerInfoDealNewScreen.
                        Intent intent = new Intent(context, CustomerInfoDealNewScreen.class);
                        intent.putExtra("key_customer_id", item.getCustomer().getId());
                        ((FragmentActivity) context).startActivityForResult(intent, 5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With no customer, all four text fields are cleared so a reused holder does not show
        // another task's values.
        if (item.getCustomer() != null) {
            holder.textViewName.setText(item.getCustomer().getName());
            holder.textViewPhone.setText(item.getCustomer().getPhone());
            // A null or 未知 willing level is shown as "-". Both paths go through
            // StringUtil.stringFill2 with width 16.
            if (item.getCustomer().getWillingLevel() == null || item.getCustomer().getWillingLevel().equals("未知")) {
                holder.textViewWillingLevel.setText(StringUtil.stringFill2("-", 16, " ", false));
            } else {
                holder.textViewWillingLevel.setText(StringUtil.stringFill2(item.getCustomer().getWillingLevel(), 16, " ", false));
            }
            // carType is read as a JSON array of strings and only its last element is shown, e.g.
            // ["X","Y"] shows "Y". Malformed JSON and an empty array (index -1) both throw, are
            // caught and leave the field blank.
            if (item.getCustomer().getCarType() != null) {
                try {
                    Gson gson = new Gson();
                    String[] cars2 = gson.fromJson(item.getCustomer().getCarType(), String[].class);
                    holder.textViewCarType.setText(cars2[cars2.length - 1]);
                } catch (Exception e) {
                    XLog.d("意向车型解析失败" + e.getMessage());
                    holder.textViewCarType.setText("");
                }
            } else {
                holder.textViewCarType.setText("");
            }
        } else {
            holder.textViewName.setText("");
            holder.textViewPhone.setText("");
            holder.textViewWillingLevel.setText("");
            holder.textViewCarType.setText("");
        }
        // The last-contact title and date appear only when there is both a customer and a latest
        // contact time; otherwise both are hidden.
        if (item.getCustomer() != null && item.getLatestContactOn() != null) {
            holder.textViewLastDate.setVisibility(View.VISIBLE);
            holder.textViewLastTitle.setVisibility(View.VISIBLE);
            holder.textViewLastTitle.setText(StringUtil.stringFill2("上次联系:", 5, "\t", false));
            holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
        } else {
            holder.textViewLastDate.setVisibility(View.GONE);
            holder.textViewLastTitle.setVisibility(View.GONE);
        }

        // The source label's default tip style is reapplied on every bind. The willingLevel branch
        // changes its background, color, padding and size, and a reused holder would otherwise
        // keep those changes.
        holder.textViewSource.setBackgroundResource(R.drawable.common_tip_bg);
        holder.textViewSource.setTextColor(context.getResources().getColor(R.color.main));
        holder.textViewSource.setPadding(5, 3, 10, 3);
        holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Source codes map to display labels: invoke and active both show 激活, unknown codes show
        // as-is, and a null source shows blank.
        if (item.getSource() != null) {
            if (item.getSource().equals("import")) {
                holder.textViewSource.setText("推送");
            } else if (item.getSource().equals("willingLevel")) {
                try {
                    if ("O".equals(item.getCustomer().getWillingLevel())) {
                    }
                    // taskIndex is zero-based and shown plus one. Example: level H with index 1
                    // gives H级第2次电话任务, where the 2 is colored #33b5e5 through Html.fromHtml.
                    int index = item.getTaskIndex();
                    String tips = "";
                    if (item.getCustomer().getWillingLevel() == null || item.getCustomer().getWillingLevel().equals("未知")) {
                        // This overwrites the padded willing-level text set earlier in the bind
                        // with a bare "-".
                        holder.textViewWillingLevel.setText("-");
                        tips = "第<font color=\"#33b5e5\">" + (index + 1) + "</font>次电话任务";
                    } else {
                        tips = item.getCustomer().getWillingLevel() + "级第<font color=\"#33b5e5\">" + (index + 1) + "</font>次电话任务";

                    }
                    holder.textViewSource.setText(Html.fromHtml(tips));
                    holder.textViewSource.setBackgroundColor(Color.TRANSPARENT);
                    holder.textViewSource.setTextColor(context.getResources().getColor(R.color.customer_tips_color));
                    holder.textViewSource.setPadding(0, 3, 5, 3);
                    holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 3);
                } catch (Exception e) {
                    holder.textViewSource.setText("按等级");
                    holder.textViewSource.setBackgroundResource(R.drawable.common_tip_bg);
                    holder.textViewSource.setTextColor(context.getResources().getColor(R.color.main));
                    holder.textViewSource.setPadding(5, 3, 10, 3);
                    holder.textViewSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            } else if (item.getSource().equals("customerHistory")) {
                holder.textViewSource.setText("自建");
            } else if (item.getSource().equals("DCC")) {
                holder.textViewSource.setText("DCC分配");
            } else if (item.getSource().equals("invoke")) {
                holder.textViewSource.setText("激活");
            } else if (item.getSource().equals("allot")) {
                holder.textViewSource.setText("重新分配");
            } else if (item.getSource().equals("active")) {
                holder.textViewSource.setText("激活");
            } else {
                holder.textViewSource.setText(item.getSource());
            }
        } else {
            holder.textViewSource.setText("");
        }
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // 将 imageButton 设为不可点击
                view.setEnabled(false);

                // 3秒后重新设置为可点击
                Handler handler = new Handler();
                // The Handler is created inside the click callback, so it posts to the UI thread's
                // looper and re-enables the button there. Repeated taps within 3 seconds are
                // ignored because the view is disabled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000);
                // Returning here still leaves the button disabled until the posted runnable
                // re-enables it.
                if (item.getCustomer() == null) {
                    return;
                }
                // The task id is saved under sp_retouch_task_id before either dial path starts, so
                // it is already stored when the call screen or the dialer opens.
                PreferencesUtil.putString("sp_retouch_task_id", item.getId());
                // getUseIpPhone is a Boolean, and null is treated as false, which leads to
                // UIUtil.call.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent phoneIntent = new Intent(context, PhoneCallModeScreen.class);
                    phoneIntent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    phoneIntent.putExtra("key_customer_phone", item.getCustomer().getPhone());
                    phoneIntent.putExtra("key_customer_remote_id", item.getCustomer().getRemoteId());
                    phoneIntent.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
                    context.startActivity(phoneIntent);
                } else {
                    UIUtil.call(context, item.getCustomer().getPhone(), item.getCustomer().getSaleEventId());
                }
            }
        });
        // Future tasks (at or after tomorrowZero) get INVISIBLE, which keeps the button's space in
        // the layout. Both this check and the status checks below dereference getScheduleDate and
        // getStatus, so each bound task needs both.
        if (item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
            holder.imageButtonPhone.setVisibility(View.INVISIBLE);
        } else {
            holder.imageButtonPhone.setVisibility(View.VISIBLE);
        }
        // Under review: the action row and OK are shown, cancel is disabled and greyed, and the
        // label reads 审批中 in the audit color. Unlike the other branches, this one keeps the action
        // row visible even for future tasks.
        if (item.getStatus().equals("审核中")) {
            holder.linearLayoutButton.setVisibility(View.VISIBLE);
            holder.buttonOk.setVisibility(View.VISIBLE);
            holder.buttonCancel.setEnabled(false);
            holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("审批中");
            holder.textViewStatus.setTextColor(colorAudit);
        } else if (item.getStatus().equals("已驳回")) {
            holder.linearLayoutButton.setVisibility(View.VISIBLE);
            holder.buttonOk.setVisibility(View.VISIBLE);
            holder.buttonCancel.setEnabled(false);
            holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("已驳回");
            holder.textViewStatus.setTextColor(colorReject);
            holder.textViewStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rejectR = item.getRejectReason();
                    // A null or empty reject reason shows a fixed fallback text instead.
                    UIUtil.alert(context, "驳回原因", rejectR != null && !"".equals(rejectR) ? rejectR : "领导木有填写驳回原因，请自行脑补…");
                }
            });
            holder.buttonCancel.setEnabled(true);
            holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
            holder.textViewLine.setVisibility(View.VISIBLE);
            holder.textViewStatus.setVisibility(View.VISIBLE);
            // Rejected tasks dated at or after tomorrowZero hide the whole action row.
            if (item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
                holder.linearLayoutButton.setVisibility(View.GONE);
            } else {
                holder.linearLayoutButton.setVisibility(View.VISIBLE);
                holder.textViewLine.setVisibility(View.VISIBLE);
                holder.buttonCancel.setVisibility(View.VISIBLE);
                holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null, new UIUtil.InputDialogSaveListener() {

                            @Override
                            public boolean save(EditText editText) {
                                if (editText.getText().toString().equals("")) {
                                    UIUtil.toastLong("请填写申请原因！");
                                    return false;
                                } else {
                                    cancelTask(item, editText.getText().toString());
                                    return true;
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Any other status hides the status label and enables cancel. The action row is shown
            // only for tasks due before tomorrow.
            holder.buttonCancel.setEnabled(true);
            holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
            holder.textViewLine.setVisibility(View.VISIBLE);
            holder.textViewStatus.setVisibility(View.GONE);
            if (item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
                holder.linearLayoutButton.setVisibility(View.GONE);
            } else {
                holder.linearLayoutButton.setVisibility(View.VISIBLE);
                holder.textViewLine.setVisibility(View.VISIBLE);
                holder.buttonCancel.setVisibility(View.VISIBLE);
                holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null, new UIUtil.InputDialogSaveListener() {

                            @Override
                            public boolean save(EditText editText) {
                                if (editText.getText().toString().equals("")) {
                                    UIUtil.toastLong("请填写申请原因！");
                                    return false;
                                } else {
                                    cancelTask(item, editText.getText().toString());
                                    return true;
                                }
                            }
                        });
                    }
                });
            }
        }
        // This is set after the status branches, so it is the cancel listener every row ends up
        // with. The reason is compared to the empty string exactly as typed, so a reason made only
        // of spaces is accepted and sent to cancelTask.
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null, new UIUtil.InputDialogSaveListener() {

                    @Override
                    public boolean save(EditText editText) {
                        if (editText.getText().toString().equals("")) {
                            UIUtil.toastLong("请填写申请原因！");
                            return false;
                        } else {
                            cancelTask(item, editText.getText().toString());
                            return true;
                        }
                    }
                });
            }
        });
        // OK starts the call-logging chain for this task's customer.
        holder.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 5-second window is checked against the adapter-wide lastClick. Example:
                // after a tap accepted at t, a tap at t+4000 ms shows the toast and one at t+5001
                // ms proceeds; exactly t+5000 is still rejected because of <=.
                if ((System.currentTimeMillis() - lastClick) <= 5 * 1000) {
                    UIUtil.toastCenter("点击过快，请稍后再操作哟!!!");
                    return;
                }
                // lastClick is updated only after this check, so a tap on a task without a
                // customer does not start the throttle window.
                if (item.getCustomer() == null) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                recodingCallLog(item.getCustomer().getPhone(), item);
            }
        });

        // Both counts must be non-null and at least one positive. Example: phone 2 and arrive 0
        // give 电话2次,; phone 0 and arrive 3 give 到店3次; both together give 电话2次,到店3次.
        if (item.getPhoneCount() != null && item.getArriveCount() != null && (item.getPhoneCount() > 0 || item.getArriveCount() > 0)) {
            holder.textViewRelation.setVisibility(View.VISIBLE);
            holder.textViewRelationTitle.setVisibility(View.VISIBLE);
            holder.textViewRelationTitle.setText(StringUtil.stringFill2("已  联  系:", 7, "\t", false));
            String relation = (item.getPhoneCount() != null && item.getPhoneCount() > 0 ? "电话" + item.getPhoneCount() + "次," : "")
                    + (item.getArriveCount() != null && item.getArriveCount() > 0 ? "到店" + item.getArriveCount() + "次" : "");
            holder.textViewRelation.setText(relation);
        } else {
            holder.textViewRelation.setVisibility(View.GONE);
            holder.textViewRelationTitle.setVisibility(View.GONE);
        }
        // The attention icon shows when the attention flag is true and the status is 有效客户, 申请战败,
        // or 战败客户 with lose source 意向客户. Exceptions thrown by the status checks are printed and
        // leave the icon's visibility unchanged.
        try {
            if ((item.getCustomer() != null && "有效客户".equals(item.getCustomer().getStatus())
                    || "申请战败".equals(item.getCustomer().getStatus()) ||
                    "战败客户".equals(item.getCustomer().getStatus()) && "意向客户".equals(item.getCustomer().getLoseSource()))
                    && item.getCustomer().getAttention() != null && item.getCustomer().getAttention()) {
                holder.imageViewAttention.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewAttention.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches each row's child views once per inflated row so that binding does not repeat
     * findViewById.
     */
    static class Holder extends ViewHolder {
        public LinearLayout linearLayoutInfo;
        /**
         * 姓名
         */
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewStatus;
        public TextView textViewCarType;
        public TextView textViewWillingLevel;
        public TextView textViewSource;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;

        public TextView textViewLine;
        public TextView textViewRelation;
        public TextView textViewRelationTitle;

        public LinearLayout linearLayoutButton;
        public Button buttonOk;
        public Button buttonCancel;
        public TextView textViewLastDate;
        public TextView textViewLastTitle;
        public TextView textViewDate;
        public FrameLayout frameLayoutDate;
        public FrameLayout frameLayoutPhone;
        public RelativeLayout relativeLayoutDate;
        public ImageView imageViewAttention;
        public ImageButton imageButtonCancel;


        /**
         * The lookups use the ids in future_retouch_task_list_item. A view whose id is missing
         * from that layout comes back null, and the bind would throw when it reaches it.
         */
        public Holder(View view) {
            super(view);
            linearLayoutInfo = (LinearLayout) view
                    .findViewById(R.id.linear_layout_retouch_task_list_item_info);
            textViewName = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_name);
            textViewPhone = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_phone);
            textViewWillingLevel = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_willing_level);
            textViewCarType = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_car_type);
            textViewSource = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_source);
            imageButtonPhone = (ImageButton) view
                    .findViewById(R.id.image_button_future_retouch_task_list_item_phone);
            textViewHistoryCount = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_history_count);
            textViewStatus = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_status);
            textViewLastTitle = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_last_date_title);
            textViewLastDate = (TextView) view
                    .findViewById(R.id.text_view_retouch_task_list_item_last_date);
            linearLayoutButton = (LinearLayout) view.findViewById(R.id.layout_button);
            buttonCancel = (Button) view.findViewById(R.id.button_retouch_task_list_item_cancel);
            buttonOk = (Button) view.findViewById(R.id.button_retouch_task_list_item_conversion);
            textViewRelationTitle = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_relation_title);
            textViewRelation = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_relation);
            textViewLine = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_line);
            frameLayoutPhone = (FrameLayout) view.findViewById(R.id.frame_layout_retouch_task_list_item_phone);
            imageViewAttention = (ImageView) view.findViewById(R.id.image_view_retouch_task_list_item_attention);

        }

    }

    /**
     * The dialog is built from the current callPhoneLogNames, so it must run after a callback has
     * rebuilt that field for this task. hasRecordedCalls tells the dialog whether some calls were
     * left out.
     */
    private void showCallPhoneLogDialog(final String id, final Long customerId, final String status, boolean hasRecordedCalls) {
        new CallPhoneLogDialog(context, callPhoneLogNames, hasRecordedCalls, new CallPhoneLogDialog.CallPhoneLogSaveListener() {

            @Override
            public boolean save(String string) {
                // A null or empty selection shows a toast and returns false. A non-empty one
                // returns true after starting the form.
                if (string == null || "".equals(string)) {
                    UIUtil.toastLong("请选择通话记录");
                    return false;
                } else {
                    callPhoneLogChoose = string;
                    if (callPhoneLogChoose != null && !callPhoneLogChoose.equals("")) {
                        Intent intent;
                        // The form screen depends on status. Unlike the row tap, 战败客户 goes to
                        // HistoryFormScreen whatever its lose source, and any other status, null
                        // included, goes to CustomerInfoVehicleHistoryFormScreen.
                        if ("有效客户".equals(status) || "申请战败".equals(status) || "战败客户".equals(status)) {
                            intent = new Intent(context, HistoryFormScreen.class);
                        } else if ("订车客户".equals(status) || "订车申请战败".equals(status)) {
                            intent = new Intent(context, CustomerInfoVehicleBookingHistoryFormScreen.class);
                        } else {
                            intent = new Intent(context, CustomerInfoVehicleHistoryFormScreen.class);
                        }
                        intent.putExtra("key_customer_id", customerId);
                        intent.putExtra("key_retouch_task_id", id);
                        if (array != null && array.size() > 0) {
                            // The loop matches the chosen label against array entries by text and
                            // does not stop at the first match. If two calls share a label (same
                            // type, same relative time, same length), the extras of the last one
                            // win.
                            for (CallPhoneLog bean : array) {
                                if (bean.getText().equals(callPhoneLogChoose)) {
                                    // Direction comes from the type label: 去电 maps to outgoing,
                                    // and anything else, including an empty type label, maps to
                                    // incoming.
                                    if ("去电".equals(bean.getCalltype())) {
                                        intent.putExtra("key_reason", "value_reason_out");
                                    } else {
                                        intent.putExtra("key_reason", "value_reason_in");

                                    }
                                    // Passes the call length in seconds and the call start time in
                                    // epoch milliseconds, the same start time the callbacks
                                    // compare against.
                                    intent.putExtra("key_duration", bean.getDuration());
                                    intent.putExtra("key_calldate_on", bean.getCalldateOn().getTime());
                                }
                            }
                        }
                        ((FragmentActivity) context).startActivityForResult(intent, 5);
                    }
                    return true;
                }
            }

        });
    }

    /**
     * Example: schedule dates 03.05, 03.05, 03.06 give ["03.05", null, "03.06"]. An empty or null
     * item list leaves dateTag as a new empty list.
     */
    private void initDateTag() {
        dateTag = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (FutureTask retouchTask : items) {
                if (retouchTask.getScheduleDate() != null) {
                    String date = sdf.format(retouchTask.getScheduleDate());
                    // contains scans the whole tag list, not just the previous entry. A date that
                    // reappears after other dates also gets null, e.g. 03.05, 03.06, 03.05 give
                    // ["03.05", "03.06", null].
                    if (dateTag.contains(date)) {
                        dateTag.add(null);
                    } else {
                        dateTag.add(date);
                    }
                } else {
                    dateTag.add(null);
                }
            }

        }
    }

    /**
     * 获取第一个今日任务
     */
    public int getTodayPosition() {
        Integer todayPosition = null;
        if (items != null && items.size() > 0) {
            // 第一个今日任务
            for (int i = 0; i < items.size(); i++) {
                FutureTask retouchTask = items.get(i);
                if (retouchTask.getScheduleDate() != null
                        && retouchTask.getScheduleDate().before(tomorrowZero)
                        && retouchTask.getScheduleDate().getTime() >= todayZero.getTime()) {
                    todayPosition = i;
                    break;
                }
            }
            // 第一个过期任务
            if (todayPosition == null) {
                for (int i = 0; i < items.size(); i++) {
                    FutureTask retouchTask = items.get(i);
                    if (retouchTask.getScheduleDate() != null && retouchTask.getScheduleDate().before(todayZero)) {
                        todayPosition = i;
                        break;
                    }
                }
                if (todayPosition == null) {
                    // When no task is due today or overdue, the last index is used.
                    todayPosition = items.size() - 1; // 最后一个
                }
            }
        }
        // -1 is returned only for a null or empty list.
        return todayPosition != null ? todayPosition : -1;
    }

    /**
     * 获取第一个过期任务的下一个位置
     */
    public int getOutDayPosition() {
        Integer todayPosition = null;
        if (items != null && items.size() > 0) {
            // 第一个过期任务
            for (int i = 0; i < items.size(); i++) {
                FutureTask retouchTask = items.get(i);
                if (retouchTask.getScheduleDate() != null && retouchTask.getScheduleDate().before(todayZero)) {
                    todayPosition = i;
                    break;
                }
            }
            if (todayPosition == null) {
                todayPosition = items.size() - 1; // 最后一个
            }
            todayPosition++;
        }
        return todayPosition != null ? todayPosition : 0;
    }

    /**
     * 申请取消回访任务
     *
     * @param retouchTask
     * @param cancelReason
     */
    private void cancelTask(final FutureTask retouchTask, String cancelReason) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        UIUtil.showLoadingDialog(context);
        RetouchTaskRemoteService.getInstance().cancelTask(retouchTask.getId(), cancelReason, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> data) {
                super.onSuccess(data);
                // On success the task is marked 审核中 locally and saved. The row then renders in the
                // under-review state without another fetch.
                retouchTask.setStatus("审核中");
                FutureTaskService.getInstance().save(retouchTask);
                // Passing the same list back reruns the day-boundary and date-tag computation.
                refreshList(items);
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The failure message from the callback is shown exactly as received.
                UIUtil.toastLong(strMsg);
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * The item must have a customer, since its phone and status are read below; the OK handler
     * checks this before calling. array is replaced on each call, so only the most recent task's
     * calls are kept.
     */
    public void recodingCallLog(final String phoneNumber, final FutureTask item) {
        try {
            // Pauses the calling thread for one second before the call log is read. An
            // interruption is ignored and reading continues.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        array = new ArrayList<CallPhoneLog>();
        // This local todayZero hides the field and is computed fresh. The query therefore covers
        // the current day even when the adapter's boundaries date from an earlier refresh.
        Date todayZero = new Date();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        // 今日记录
        String sql = "number=? and date>=" + todayZero.getTime() + " and type!=3 and duration>0";
        Cursor cursor = App.getApp().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
                        CallLog.Calls.DATE}, sql, new String[]{String.valueOf(phoneNumber)}, "_id desc ");
        Long callRecord = 0l;
        if (cursor != null && cursor.getCount() > 0) {
            // Columns are read by their position in the projection: 0 number, 1 cached name, 2
            // type, 3 duration, 4 date.
            while (cursor.moveToNext()) {
                CallPhoneLog bean = new CallPhoneLog();
                bean.setPhonenumber(cursor.getString(0));
                bean.setPhonename(cursor.getString(1));
                bean.setCallsecondes(GetCallLengthMethod(cursor.getInt(3)));
                bean.setDuration(cursor.getInt(3));
                // The date column is read as a string and parsed to a long. It is used both for
                // the relative text shown and, at 670, as the exact start time used for matching.
                bean.setCalldate(GetDateMethod(Long.parseLong(cursor.getString(4))));
                bean.setCalltype(GetCallTypeMethod(cursor.getInt(2)));
                bean.setCalltimes("(" + 1 + ")");
                // The callbacks build their labels with the same format, and the dialog's choice
                // is matched back against this text, so the three formats must stay identical.
                bean.setText(bean.getCalltype() + "   " + bean.getCalldate() + "      "
                        + bean.getCallsecondes());
                bean.setCalldateOn(new Date(Long.parseLong(cursor.getString(4))));
                array.add(bean);
            }
        } else {
            XLog.d("没有通话");
        }

        if (cursor != null) {
            cursor.close();
        }

        // The callback carries the task id, customer id and status so it can open the right form
        // once the recorded call times come back.
        HistoryRemoteService.getInstance().queryCall(item.getCustomer(),
                new LoadCallOnCallback(item.getId(), item.getCustomerId(), item.getCustomer().getStatus()));

    }

    /**
     * Elapsed time is truncated to whole minutes, then to hours or days. Examples: 45 minutes give
     * 45 分钟前, 90 minutes give 1 小时前, 3000 minutes give 2 天前, and 7 days or more give an MM-dd
     * date.
     */
    private String GetDateMethod(long timemillis) {
        String time = "";
        long now = new Date().getTime();

        long m = (now - timemillis) / (1000 * 60);
        if (m < 60) {
            time = m + " 分钟前";
        } else if (m >= 60 && m < 60 * 24) {
            time = m / 60 + " 小时前";

        } else if (m >= 60 * 24 && m < 60 * 24 * 7) {
            time = m / (60 * 24) + " 天前";

        } else {
            // This local formatter hides the adapter's MM.dd field, so the older-call text uses a
            // dash separator instead.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
            time = sdf.format(new Date(timemillis));

        }

        return time;
    }

    /**
     * Maps CallLog.Calls types 1 (incoming), 2 (outgoing) and 3 (missed) to labels; any other type
     * gives an empty string. The query excludes only type 3, so other types reach the dialog with
     * an empty label.
     */
    private String GetCallTypeMethod(int i) {
        String typ = "";
        switch (i) {
            case 1:
                typ = "来电";
                break;
            case 2:
                typ = "去电";
                break;
            case 3:
                typ = "未接";
                break;
        }
        return typ;
    }

    /**
     * Formats seconds as minutes'seconds'' with two-digit padding. Examples: 7 gives 00'07'', 75
     * gives 01'15'', and 3725 gives 62'05''. Minutes are not folded into hours.
     */
    private String GetCallLengthMethod(int calllength) {
        String length = "";
        if (calllength < 60) {
            length = "00'" + (calllength < 10 ? "0" + calllength : calllength) + "''";
        } else if (calllength >= 60) {
            length = (calllength / 60 < 10 ? "0" + calllength / 60 : calllength / 60) + "'"
                    + (calllength % 60 < 10 ? "0" + calllength % 60 : calllength % 60) + "''";
        }
        return length;
    }

    /**
     * Stores a page of contact histories locally, then filters today's calls by local history rows
     * instead of by a server list. It then opens the same dialog.
     */
    @NBSInstrumented
    class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>> {
        private String id;
        private Long customerId;
        private String status;

        public LoadCallback(String id, Long customerId, String status) {
            this.customerId = customerId;
            this.id = id;
            this.status = status;
        }

        @Override
        public void onSuccess(Response<Page<HistoryDTO>> response) {
            super.onSuccess(response);
            // response.getData() is dereferenced without a null check. Only the inner list is
            // checked for null or emptiness.
            if (response.getData().getData() != null && response.getData().getData().size() > 0) {
                for (HistoryDTO historyDTO : response.getData().getData()) {
                    if (historyDTO.getUser() != null && historyDTO.getUser().getId() != null) {
                        // A history's user is saved only when no local user with that id exists
                        // yet.
                        if (UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
                            UserService.getInstance().save(historyDTO.getUser().toUser());
                        }
                    }
                    try {
                        // When a voice record with the same name already exists locally, its
                        // isSync flag is copied onto the downloaded one, so saving it does not
                        // change the local sync state. A failure here is printed, and the history
                        // below is still saved.
                        if (historyDTO.getVoiceRecord() != null) {
                            VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
                            VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());
                            if (voiceRecordLocal == null) {
                                VoiceRecordService.getInstance().save(voiceRecord);
                            } else {
                                voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
                                VoiceRecordService.getInstance().save(voiceRecord);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    History history = historyDTO.toHistory();
                    // The customer is loaded locally by id and attached to each saved history.
                    Customer customer = CustomerService.getInstance().load(customerId);
                    history.setCustomer(customer);

                    // 如果已经存在，则必须覆盖即可
                    History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
                    // Reusing the local id, found by remote id, lets the save update the existing
                    // row instead of adding a second copy.
                    if (historyLocal != null) {
                        history.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(history);
                }
            }
            List<String> callPhoneLogList = new ArrayList<String>();
            boolean hasRecordedCalls = false;
            if (array != null && array.size() > 0) {
                for (CallPhoneLog bean : array) {
                    XLog.d("callLog" + bean.getCalldate());
                    XLog.d("callLog" + bean.getCallsecondes());
                    XLog.d("callLog" + bean.getCalltimes());
                    XLog.d("callLog" + bean.getCalltype());
                    XLog.d("callLog" + bean.getPhonename());
                    XLog.d("callLog" + bean.getPhonenumber());
                    XLog.d("callLog  a " + bean.getCalldateOn().getTime());
                    XLog.d("callLog Constants.SDF_YMD.format  " + Constants.SDF_YMD_HMS.format(bean.getCalldateOn()));
                    // Counts local histories with exactly this call start time in milliseconds and
                    // this phone number. A count of zero means the call is still offered in the
                    // dialog.
                    Long count = HistoryService.getInstance().countCallDateOn(bean.getCalldateOn().getTime(), bean.getPhonenumber());
                    if (count == 0) {
                        callPhoneLogList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      "
                                + bean.getCallsecondes());
                    } else {
                        hasRecordedCalls = true;
                    }
                    XLog.d("callLog count  " + count);
                }
                callPhoneLogNames = callPhoneLogList.toArray(new String[callPhoneLogList.size()]);
            } else {
                callPhoneLogNames = new String[0];
            }
            showCallPhoneLogDialog(id, customerId, status, hasRecordedCalls);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            try {
                // strMsg is parsed as a JSON Response to show the server's message. If parsing or
                // display throws, a generic network message is shown instead.
                Response<?> response = new Gson().fromJson(strMsg, Response.class);
                UIUtil.toastLong(response.getMessage());
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }
        }
    }

    @NBSInstrumented
    class LoadCallOnCallback extends AsyncCallBack<Response<String>> {
        private String id;
        private Long customerId;
        private String status;

        public LoadCallOnCallback(String id, Long customerId, String status) {
            this.customerId = customerId;
            this.id = id;
            this.status = status;
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            // The response body is itself a JSON string, parsed with Constants.GSON_SDF into a
            // page of epoch-millisecond call times.
            Page<Long> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<Long>>() {
            }.getType());
            // page and its data list are used without null checks, and the contains test below
            // relies on the list holding Long values.
            List<Long> longs = page.getData();
            List<String> callPhoneLogList = new ArrayList<String>();
            boolean hasRecordedCalls = false;
            if (array != null && array.size() > 0) {
                for (CallPhoneLog bean : array) {
                    XLog.d("callLog" + bean.getCalldate());
                    XLog.d("callLog" + bean.getCallsecondes());
                    XLog.d("callLog" + bean.getCalltimes());
                    XLog.d("callLog" + bean.getCalltype());
                    XLog.d("callLog" + bean.getPhonename());
                    XLog.d("callLog" + bean.getPhonenumber());
                    XLog.d("callLog  a " + bean.getCalldateOn().getTime());
                    XLog.d("callLog Constants.SDF_YMD.format  " + Constants.SDF_YMD_HMS.format(bean.getCalldateOn()));
                    // The server list holds call start times in epoch milliseconds. A call whose
                    // exact start time is in it counts as already recorded and is hidden, and
                    // hasRecordedCalls tells the dialog that at least one was hidden.
                    if (!longs.contains(bean.getCalldateOn().getTime())) {
                        callPhoneLogList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      "
                                + bean.getCallsecondes());
                    } else {
                        hasRecordedCalls = true;
                    }
                }
                callPhoneLogNames = callPhoneLogList.toArray(new String[callPhoneLogList.size()]);
            } else {
                callPhoneLogNames = new String[0];
            }
            showCallPhoneLogDialog(id, customerId, status, hasRecordedCalls);
        }

        /**
         * When the server cannot be asked, every call from today is offered and hasRecordedCalls is passed
         * as true.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            List<String> callPhoneLogList = new ArrayList<String>();
            if (array != null && array.size() > 0) {
                for (CallPhoneLog bean : array) {
                    callPhoneLogList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      "
                            + bean.getCallsecondes());
                }
                callPhoneLogNames = callPhoneLogList.toArray(new String[callPhoneLogList.size()]);
            }
            // callPhoneLogNames is rebuilt only when array has entries, and the dialog opens
            // either way.
            showCallPhoneLogDialog(id, customerId, status, true);
        }
    }
}
