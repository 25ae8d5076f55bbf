/*
 * Binds RetouchTask follow-up tasks into list rows and wires each row's buttons to other screens
 * and to remote calls. The constructors and refreshList snapshot today's and tomorrow's local
 * midnight and rebuild dateTag. onBindViewHolder compares each task's schedule date against those
 * snapshots and sets texts, colours and visibility from the task and customer status. The confirm
 * button runs a fixed sequence: recodingCallLog reads today's device calls for the customer into
 * the shared array field. LoadCallOnCallback then removes calls whose timestamps are already
 * recorded and fills callPhoneLogNames, and showCallPhoneLogDialog opens a history form for the
 * call the user picks.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.dialog.CallPhoneLogDialog;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 待办任务列表
 */
@SuppressLint("SimpleDateFormat")
public class RetouchTaskListAdapter extends HolderAdapter<RetouchTask, RetouchTaskListAdapter.Holder> {
    /**
     * Month.day pattern with no year; it builds both the today string and the dateTag keys, so the
     * same day in different years gives the same key.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    private String today = sdf.format(new Date());
    /**
     * Local midnight at the start of today, reset by the constructors and refreshList; rows bound
     * after midnight still compare against the old day until refreshList runs again.
     */
    private Date todayZero = new Date();
    /**
     * Local midnight at the start of tomorrow; a task whose schedule date is at or after this is
     * treated as a future task.
     */
    private Date tomorrowZero = new Date();
    /**
     * Holds one entry per item, in item order: the date key for the first item on that date and
     * null for later items on the same date or with no schedule date.
     */
    private List<String> dateTag = new ArrayList<String>();
    /**
     * Text colour for the "审批中" status label; the reject colour below is used for "已驳回".
     */
    private int colorAudit;
    private int colorReject;
    private float size;
    /**
     * The dialog entry last chosen; it is matched against CallPhoneLog.getText to find the call
     * that is passed to the form screen.
     */
    private String callPhoneLogChoose;
    /**
     * Today's device calls for the number last read by recodingCallLog; both callbacks and the
     * dialog read it, so it must be filled before they run.
     */
    private ArrayList<CallPhoneLog> array;
    /**
     * Labels offered in the call-log dialog, rebuilt by the callbacks; it starts empty so the
     * dialog has an array even before the first query.
     */
    private String[] callPhoneLogNames = new String[]{};
    private boolean isShowDateLine  = false;

    /**
     * 0 shows the phone frame and action buttons and greys finished tasks; any other value hides
     * the phone frame and button bar on every row.
     */
    private int flagRetouchTask = 0;
    /**
     * Kept as a Context, but the click handlers cast it to FragmentActivity to start screens with
     * request code 5, so it must be one.
     */
    private Context context;

    public int getFlagRetouchTask() {
		return flagRetouchTask;
	}

	/**
	 * Only rows bound after the change pick up the new value.
	 */
	public void setFlagRetouchTask(int flagRetouchTask) {
		this.flagRetouchTask = flagRetouchTask;
	}

	/**
	 * Adapter with flag 0; the midnight snapshots are taken here, so a list kept open past
	 * midnight keeps the old day until refreshList.
	 */
	public RetouchTaskListAdapter(Context context, List<RetouchTask> items, boolean isShowDateLine) {
        super(context, items);
        today = sdf.format(new Date());
        todayZero = new Date();
        tomorrowZero = new Date();
        // Starts from now and clears hour, minute, second and millisecond; at 15:30 on a day this
        // gives 00:00 that day, and adding one day gives 00:00 the next day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        // Calendar.add carries over month and year ends, so a last day of month rolls to the first
        // of the next month.
        c.add(Calendar.DATE, 1);
        tomorrowZero = c.getTime();
        // Reads the inherited items list, so it has to run after the super call.
        initDateTag();
        colorAudit = context.getResources().getColor(R.color.task_audit);
        colorReject = context.getResources().getColor(R.color.task_reject);
        size = context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
        
        this.isShowDateLine = isShowDateLine;
        this.context = context;
    }

	/**
	 * Same setup as the three-argument constructor, and also stores the flag that controls whether
	 * the phone and button areas are shown.
	 */
	public RetouchTaskListAdapter(Context context,
			List<RetouchTask> items,
			boolean isShowDateLine,int flag) {
		super(context, items);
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
		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
		size = context.getResources().getDimensionPixelSize(
				R.dimen.min_text_size);

		this.isShowDateLine = isShowDateLine;
		this.flagRetouchTask = flag;
        this.context = context;
	}

    /**
     * After the superclass replaces the items, the day snapshots are recomputed so the future and
     * overdue checks use the current date, and dateTag is rebuilt to line up with the new items.
     */
    @Override
    public void refreshList(List<RetouchTask> items) {
        super.refreshList(items);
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
        // Inflated without a parent, so the root view's layout attributes are not resolved against
        // the list.
        return new Holder(inflater.inflate(R.layout.retouch_task_list_item, null));
    }

    /**
     * Rows are recycled, so each property set here stays on the row view until a later bind sets
     * it again; blocks further down overwrite visibility chosen by earlier ones.
     */
    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        final RetouchTask item = getItem(position);

		// Routes the tap by customer status. "有效客户", "申请战败", and "战败客户" lost from "意向客户" open the
		// willing screen; "订车客户", "订车申请战败" and other "战败客户" open the booking screen; every other
		// status opens the deal screen. A null customer throws inside the try, and the catch logs
		// it.
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				XLog.d("~~~ flagRetouchTask=" + flagRetouchTask);
				try{
				if(
						"有效客户".equals(item.getCustomer().getStatus())
						||"申请战败".equals(item.getCustomer().getStatus())
						||
						("战败客户".equals(item.getCustomer().getStatus())
						&&
						"意向客户".equals(item.getCustomer().getLoseSource())
						)
						)
				{
					Intent in = new Intent(context,CustomerInfoWillingScreen.class);
					// This branch passes the task's customer id, while the other two branches pass
					// the customer object's id.
					in.putExtra("key_customer_id", item.getCustomerId());
					// The lose marker and sale event id are added only for "战败客户"; a valid
					// customer opens the screen without them.
					if ("战败客户".equals(item.getCustomer().getStatus()))
					{
						in.putExtra("key_customer_is_lose", "lose");
						if(item.getCustomer() != null &&
								item.getCustomer().getSaleEventId() != null){
							in.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
						}
					}
					((FragmentActivity)context).startActivityForResult(in,5);
					
				}else if("订车客户".equals(item.getCustomer().getStatus())||
						"订车申请战败".equals(item.getCustomer().getStatus()) ||
						"战败客户".equals(item.getCustomer().getStatus())){					
					Intent intent_b = new Intent(context,CustomerInfoBookingScreen.class);
					if ("战败客户".equals(item.getCustomer().getStatus())){
						// Marks a lost customer that reached the booking screen, alongside the
						// shared lose flag.
						intent_b.putExtra("key_lose_booking_customer_id", "1");
						intent_b.putExtra("key_customer_is_lose", "lose");
						if(item.getCustomer() != null &&
								item.getCustomer().getSaleEventId() != null){
							intent_b.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
						}
					}
					intent_b.putExtra("key_customer_id", item.getCustomer().getId());
					((FragmentActivity)context).startActivityForResult(intent_b,5);
				}
				else{
					// Any status not matched above lands here, including a null status, because
					// equals against null is false in every earlier test.
					Intent in = new Intent(context,CustomerInfoDealScreen.class);
					in.putExtra("key_customer_id", item.getCustomer().getId());
					if(item.getCustomer() != null &&
							item.getCustomer().getSaleEventId() != null){
						in.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
					}
					((FragmentActivity)context).startActivityForResult(in,5);
				}
				}catch(Exception err)
				{
					// The status part of the log reads "null" for a missing customer and
					// ".stutus=null" for a missing status.
					XLog.d(
							"MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM e=" + err.toString() 
							+ ",customer=" + (item.getCustomer() == null ? "null" : 				
								(item.getCustomer().getStatus() == null ? ".stutus=null" : 
								item.getCustomer().getStatus()))
							+ ","
							);
					err.printStackTrace();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

        if (null != item.getCustomer()) {
            holder.textViewName.setText(item.getCustomer().getName());
            holder.textViewPhone.setText(item.getCustomer().getPhone());

            /**
             * 客户等级的显示
             * 如果客户等级为O 则是成交客户
             * 	如果是保有客户推送，则按客户状态显示成交或保有
             * 如果客户等级为F，则是战败客户
             * */
            if (item.getCustomerWillingLevel() ==null) {
            	 // A missing level shows a dash. Single-character levels and the dash are passed
            	 // to stringFill2 with width 14, while the two-character labels below use 10.
            	 holder.textViewWillingLevel.setText(StringUtil.stringFill2("-", 14, " ", false));
			}else if (item.getCustomerWillingLevel().equals("O") ) {
				// Level "O" reads as a deal unless the reason is "保有客户推送"; then the customer's own
				// status picks between "成交" and "保有".
				if (StringUtil.isNotEmpty(item.getReason()) && item.getReason().equals("保有客户推送")) {
					if (item.getCustomer().getStatus().equals("成交客户")) {
						holder.textViewWillingLevel.setText(StringUtil.stringFill2("成交", 10, " ", false));
					}else {
						holder.textViewWillingLevel.setText(StringUtil.stringFill2("保有", 10, " ", false));
					}
				}else {
					holder.textViewWillingLevel.setText(StringUtil.stringFill2("成交", 10, " ", false));
				}
				
			}else if(item.getCustomerWillingLevel().equals("F")){
				 holder.textViewWillingLevel.setText(StringUtil.stringFill2("战败", 10, " ", false));				
			}else {
				// For other levels the task's copy of the customer status, not the customer
				// object's status, decides whether "保有" replaces the raw level letter.
				if (item.getCustomerStatus() != null && item.getCustomerStatus().equals("保有客户")) {
					holder.textViewWillingLevel.setText(StringUtil.stringFill2("保有", 10, " ", false));
				}else {
					holder.textViewWillingLevel.setText(StringUtil.stringFill2("" + item.getCustomerWillingLevel(), 14, " ", false));
				}
			}
            if (null != item.getModelStat()) {
                holder.textViewCarType.setText(item.getModelStat());
            } else {
                holder.textViewCarType.setText("");
            }
        } else {
            // With no customer all four fields are cleared, so a recycled row does not show the
            // previous task's customer.
            holder.textViewName.setText("");
            holder.textViewPhone.setText("");

            holder.textViewWillingLevel.setText("");
            holder.textViewCarType.setText("");
        }
        // Shown only when there is a customer and a last-contact time; the schedule block further
        // down sets this container's visibility and text again for unfinished tasks.
        if ((null != item.getCustomer()) && (null != item.getLatestContactOn())) {
            holder.textViewLastDate.setVisibility(View.VISIBLE);
            holder.textViewLastTitle.setVisibility(View.VISIBLE);
            holder.textViewLastTitle.setText(StringUtil.stringFill2("上次联系", 4, "\t", false));
            holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
        } else {
            holder.textViewLastDate.setVisibility(View.GONE);
            holder.textViewLastTitle.setVisibility(View.GONE);
        }

        if (item.getCustomer() != null) {
            // This path needs both a non-empty days list and a times count. Without them, the
            // combined level and times line below is built instead.
            if (item.getCustomer().getStatus() != null && ("成交客户".equals(item.getCustomer().getStatus()) || "战败客户".equals(item.getCustomer().getStatus())) && StringUtil.isNotEmpty(item.getDays()) && item.getTimes() != null) {
                String timesText = "";

                timesText = " 第";
                int index = item.getTimes();
                // split drops trailing empty strings, so a days value of only commas yields length
                // 0, and this block then sets nothing.
                String[] callArray = item.getDays().split(",");

                if ((null != callArray) && (0 < callArray.length)) {
                    // times is zero-based: times 0 gives "第1次电话任务" and times 2 gives "第3次电话任务".
                    timesText += (index + 1) + "次电话任务";
                    if (item.getCustomer() != null) {
                        timesText = (item.getCustomerWillingLevel() == null ? "" : StringUtil.changeWillingLevelToWillingDisplayName(item.getCustomerWillingLevel())) + timesText;
                    }
                    holder.linearRetouchTaskWillinglevelTimes.setVisibility(View.VISIBLE);
                    holder.textViewWillinglevelTimes.setText(Html.fromHtml(timesText));
                }
            } else {
                StringBuilder sbTmp = new StringBuilder();

                if (item.getCustomer() != null) {
                    // "O" or "F" levels use the overload that also takes customer status and add a
                    // space; other levels get "级" appended to the display name.
                    if (item.getCustomerWillingLevel() != null && (item.getCustomerWillingLevel().contains("O") || item.getCustomerWillingLevel().contains("F"))) {
                        sbTmp.append(item.getCustomerWillingLevel() == null ? "" : StringUtil.changeWillingLevelToWillingDisplayName(item.getCustomerWillingLevel(), item.getCustomer().getStatus()) + " ");
                    } else {
                        sbTmp.append(item.getCustomerWillingLevel() == null ? "" : StringUtil.changeWillingLevelToWillingDisplayName(item.getCustomerWillingLevel()) + "级");
                    }
                }
                // Appended after the level part whether or not a level was written, so a task with
                // only a times count still shows a line.
                sbTmp.append((item.getTimes() == null ? "" : " 第" + (item.getTimes() + 1) + "</font>次电话任务"));

                // Empty only when there is no level and no times count; then the whole line is
                // hidden.
                if (StringUtil.isNotEmpty(sbTmp.toString())) {
                    holder.linearRetouchTaskWillinglevelTimes.setVisibility(View.VISIBLE);
                    holder.textViewWillinglevelTimes.setText(Html.fromHtml(sbTmp.toString()));
                } else {
                    holder.linearRetouchTaskWillinglevelTimes.setVisibility(View.GONE);
                }
            }
        } else {
            holder.linearRetouchTaskWillinglevelTimes.setVisibility(View.GONE);
        }

        if (item.getSource() != null) {
            // Maps source codes to labels: "import" to "推送", "willingLevel" to "按等级",
            // "customerHistory" to "自建", "DCC" or "IDCC" to "IDCC分配", "invoke" and "active" both
            // to "激活", and "allot" to "重新分配". Unknown codes show as they are, and a null source
            // shows nothing.
            if (item.getSource().equals("import")) {
                holder.textViewSource.setText("推送");
            } else if (item.getSource().equals("willingLevel")) {
                try {
                    holder.textViewSource.setText("按等级");
                } catch (Exception err) {
                    holder.textViewSource.setText("按等级");
                }
            }
            else if (item.getSource().equals("customerHistory")) {
                holder.textViewSource.setText("自建");
            } else if (item.getSource().equals("DCC") || item.getSource().equals("IDCC")) {
                holder.textViewSource.setText("IDCC分配");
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
            public void onClick(final View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Disabled for three seconds so repeated taps do not start several calls; the
                // Handler posts the re-enable back on the thread running this click.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 3000);

                try {
                    // The task id is stored before dialing, on both the IP-phone path and the
                    // direct path.
                    PreferencesUtil.putString("sp_retouch_task_id", item.getId());

                    // getUseIpPhone returns a Boolean, so it is null-checked before unboxing; only
                    // an explicit true takes the IP-phone screen.
                    if ((null != App.getLoginUser().getUseIpPhone()) && App.getLoginUser().getUseIpPhone()) {
                        Intent intent = new Intent(context, PhoneCallModeScreen.class);

                        intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                        intent.putExtra("key_customer_phone", item.getCustomer().getPhone());
                        intent.putExtra("key_customer_remote_id", item.getCustomer().getRemoteId());
                        intent.putExtra("key_customer_saleevent_id", item.getCustomer().getSaleEventId());
                        context.startActivity(intent);
                    } else {
                        // Direct dialing is skipped when the customer or the phone number is
                        // missing; the call time is recorded first, then the call is placed.
                        if ((null != item.getCustomer()) &&!TextUtils.isEmpty(item.getCustomer().getPhone())) {
                        	UIUtil.recodingCallTime(item.getCustomer().getPhone());
                        	UIUtil.call(context,item.getCustomer().getPhone(), item.getCustomer().getSaleEventId());
                        }
                    }
                } catch (Exception err) {
                    XLog.e(Log.getStackTraceString(err));
                    err.printStackTrace();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // INVISIBLE keeps the button's space in the row. A task due exactly at tomorrow's midnight
        // already counts as future and hides it, while one due at 23:59 today keeps it.
        if (item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
            holder.imageButtonPhone.setVisibility(View.INVISIBLE);
        } else {
            holder.imageButtonPhone.setVisibility(View.VISIBLE);
        }
        // Under audit: the button bar and confirm button show, cancel is disabled and greyed, and
        // the label reads "审批中" in the audit colour.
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
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    String rejectR = item.getRejectReason();
                    // A null or empty reject reason is replaced by a fixed message, so the alert
                    // never opens blank.
                    if (rejectR == null || "".equals(rejectR)) {
                        rejectR = "领导木有填写驳回原因，请自行脑补…";
                    }
                    UIUtil.alert(context, "驳回原因", rejectR);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.buttonCancel.setEnabled(true);
            holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));

            holder.textViewLine.setVisibility(View.VISIBLE);
            holder.textViewStatus.setVisibility(View.VISIBLE);

            if (item.getScheduleDate().getTime() >= tomorrowZero.getTime()) {
                holder.linearLayoutButton.setVisibility(View.GONE);
            } else {
                holder.linearLayoutButton.setVisibility(View.VISIBLE);
                holder.textViewLine.setVisibility(View.VISIBLE);
                holder.buttonCancel.setVisibility(View.VISIBLE);

                // The dialog returns false with a toast when the reason is empty; only non-empty
                // text reaches cancelTask.
                holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null, new UIUtil.InputDialogSaveListener() {
                            @Override
                            public boolean save(EditText editText) {
                                if (editText.getText().toString().equals("")) {
                                    UIUtil.toastLong("请填写申请原因！");
                                    return false;
                                } else {
                                    cancelTask(item, editText.getText().toString());
                                }
                                return true;
                            }
                        });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else if (item.getStatus().equals("已取消")) {
            // Cancelled tasks show neither the button bar nor the status label.
            holder.linearLayoutButton.setVisibility(View.GONE);
            holder.textViewStatus.setVisibility(View.GONE);
        } else {
            // Any other status, such as a task not yet handled, gets an enabled cancel button and
            // no status label; the bar is hidden for future tasks.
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
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null, new UIUtil.InputDialogSaveListener() {
                            @Override
                            public boolean save(EditText editText) {
                                if (editText.getText().toString().equals("")) {
                                    UIUtil.toastLong("请填写申请原因！");
                                    return false;
                                } else {
                                    cancelTask(item, editText.getText().toString());
                                }
                                return true;
                            }
                        });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
        // Set after the status branches, this listener replaces any cancel listener set above, so
        // it is the one in effect on every row; whether it can fire depends on the enabled state
        // and bar visibility set earlier.
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                UIUtil.input(context, "请填写申请取消任务原因...", "确定", "取消", null, new UIUtil.InputDialogSaveListener() {
                    @Override
                    public boolean save(EditText editText) {
                        if (editText.getText().toString().equals("")) {
                            UIUtil.toastLong("请填写申请原因！");
                            return false;
                        } else {
                            cancelTask(item, editText.getText().toString());
                        }
                        return true;
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // lastClick is a single adapter field, so the five-second guard covers taps on any
                // row. A tap 4000 ms after the last accepted one is refused, and one at 5001 ms
                // goes through; exactly 5000 ms is still refused.
                if (System.currentTimeMillis() - lastClick <= 5000) {
                    UIUtil.toastCenter("点击过快，请稍后再操作哟!!!");
                } else {
                    lastClick = System.currentTimeMillis();

                    if (item.getCustomer() != null) {
                        // Starts the call-log sequence, which ends in the call-log dialog; without
                        // a customer nothing happens, but the click time is still recorded.
                        recodingCallLog(item.getCustomer().getPhone(), item);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Because && binds tighter than ||, the last condition means "no phones and no visits".
        // The contacted row is therefore shown only for a task with a customer and a customer
        // status, not 已回访 or 已取消, and with at least one positive count.
        if (!(item.getCustomer() == null || item.getCustomerStatus() == null || item.getStatus().equals("已回访") || item.getStatus().equals("已取消") || (item.getPhoneCount() == null || item.getPhoneCount() <= 0) && (item.getArriveCount() == null || item.getArriveCount() <= 0))) {
            XLog.d("~~~~~~~~ RetouchTaskListAdapter 有已联系 customer.name=" + item.getCustomer().getName());
            holder.textViewRelation.setVisibility(View.VISIBLE);
            holder.textViewRelationTitle.setVisibility(View.VISIBLE);
            holder.textViewRelationTitle.setText(StringUtil.stringFill2("已  联  系", 7, "\t", false));

            String relation = "";

            // Phone 2 and visits 1 give "电话2次,到店1次"; phone 0 and visits 3 give "到店3次"; phone 2 and
            // visits 0 give "电话2次," with the comma kept.
            relation = ((item.getPhoneCount() == null || item.getPhoneCount() <= 0) ? "" : "电话" + item.getPhoneCount() + "次,") + ((item.getArriveCount() == null || item.getArriveCount() <= 0) ? "" : "到店" + item.getArriveCount() + "次");
            holder.textViewRelation.setText(relation);
        } else {
            holder.textViewRelation.setVisibility(View.GONE);
            holder.textViewRelationTitle.setVisibility(View.GONE);
        }
        //爆单显示
        try {
            // Uses the same status set that sends the info tap to the willing screen, and also
            // needs attention explicitly true; a null attention hides the icon.
            if (item.getCustomer() != null &&
                    ("有效客户".equals(item.getCustomer().getStatus())
                            || "申请战败".equals(item.getCustomer().getStatus())
                            || ("战败客户".equals(item.getCustomer().getStatus())
                            && "意向客户".equals(item.getCustomer().getLoseSource())))
                    && item.getCustomer().getAttention() != null
                    && item.getCustomer().getAttention()
                    ) {
                holder.imageViewAttention.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewAttention.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Finished tasks show the time they were closed and a plain schedule date, and hide the
        // last-contact row; other tasks show the pending schedule date instead.
        if (item.getStatus() != null && (
                item.getStatus().equals("已回访")
                        || item.getStatus().equals("已取消"))) {
            holder.linearLayoutStatusOn.setVisibility(View.VISIBLE);
            holder.textViewStatusOn.setText(DateUtil.format(item.getStatusOn(), "yyyy-MM-dd HH:mm"));
            holder.linearLayoutScheduleDate.setVisibility(View.VISIBLE);
            holder.linearLayoutScheduleDated.setVisibility(View.GONE);
            holder.textViewScheduleDate.setText(DateUtil.format(item.getScheduleDate(), "yyyy-MM-dd"));
            holder.linearRetouchTaskLastTime.setVisibility(View.GONE);
        } else {
            holder.linearLayoutStatusOn.setVisibility(View.GONE);
            holder.linearLayoutScheduleDate.setVisibility(View.GONE);
            holder.linearLayoutScheduleDated.setVisibility(View.VISIBLE);
            holder.textViewScheduleDated.setText(DateUtil.format(item.getScheduleDate(), "yyyy-MM-dd"));
            // Unfinished tasks show the last-contact row only when a contact time exists,
            // rewriting the title and date set earlier.
            if ((null != item.getLatestContactOn())) {
                holder.linearRetouchTaskLastTime.setVisibility(View.VISIBLE);
                holder.textViewLastTitle.setText(StringUtil.stringFill2("上次联系", 4, "\t", false));
                holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
            } else {
                holder.linearRetouchTaskLastTime.setVisibility(View.GONE);
            }
            // Uses DateUtil's today midnight at bind time rather than the todayZero snapshot;
            // tasks due before it show their date in orange.
            if(item.getScheduleDate().getTime() < DateUtil.getTodayZero().getTime()){
                holder.textViewScheduleDated.setTextColor(context.getResources().getColor(R.color.orange));
                holder.textViewScheduleDatedLabel.setTextColor(context.getResources().getColor(R.color.orange));
            }
            else{
                holder.textViewScheduleDated.setTextColor(context.getResources().getColor(R.color.dark_black));
                holder.textViewScheduleDatedLabel.setTextColor(context.getResources().getColor(R.color.side_bar));
            }
        }
        // Only in flag 0 mode are finished tasks greyed out, and "确认取消" counts as finished here
        // although the other checks leave it out. Their phone icon is swapped and made
        // non-clickable; the else branch restores colours and clickability for reused rows.
        if (getFlagRetouchTask() == 0 && item.getStatus() != null
                && (item.getStatus().equals("已回访")
                || item.getStatus().equals("确认取消")
                || item.getStatus().equals("已取消"))) {
            ImageUtil.gray(holder.textViewName.getBackground());
            holder.textViewName.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewPhone.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewWillingLevel.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewCarType.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewRelation.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewStatusOn.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewScheduleDate.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.textViewLastDate.setTextColor(context.getResources().getColor(R.color.side_bar));
            holder.imageButtonPhone.setImageResource(R.drawable.already_call);
            holder.imageButtonPhone.setClickable(false);
        } else {
            holder.textViewName.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewPhone.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewWillingLevel.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewCarType.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewRelation.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewStatusOn.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewScheduleDate.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.textViewLastDate.setTextColor(context.getResources().getColor(R.color.amountOut));
            holder.imageButtonPhone.setImageResource(R.drawable.phone_img);
            holder.imageButtonPhone.setClickable(true);
        }

        // Runs after the status branches, so in flag 0 mode the bar is visible for every task not
        // 已回访 or 已取消, including future ones hidden above; other flag values hide the bar and the
        // phone frame.
        if (getFlagRetouchTask() == 0) {
            holder.frameLayoutPhone.setVisibility(View.VISIBLE);
            if (item.getStatus() != null
                    && (item.getStatus().equals("已回访")
                    || item.getStatus().equals("已取消"))) {
                holder.linearLayoutButton.setVisibility(View.GONE);
            } else {
                holder.linearLayoutButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.linearLayoutButton.setVisibility(View.GONE);
            holder.frameLayoutPhone.setVisibility(View.GONE);
        }

        // The badge shows the phone count only when it is positive.
        if ((null != item.getPhoneCount()) && item.getPhoneCount() > 0) {
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            holder.textViewHistoryCount.setText("" + item.getPhoneCount());
        } else {
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }
    }

    /**
     * @todo 取消
     */
    private void cancelTask(final RetouchTask retouchTask, String cancelReason) {
        // Shows the loading dialog first; both callbacks dismiss it, so it stays up until the
        // request finishes either way.
        UIUtil.showLoadingDialog(context);
        RetouchTaskRemoteService.getInstance().cancelTask(
                retouchTask.getId(),
                cancelReason,
                new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // On success the task is set locally to "审核中" and saved. refreshList then
                        // rebuilds the list, so the row redraws in the under-audit state without a
                        // reload.
                        retouchTask.setStatus("审核中");
                        RetouchTaskService.getInstance().save(retouchTask);
                        refreshList(items);
                        UIUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The failure message is shown only when it is non-empty; the loading
                        // dialog is dismissed either way.
                        if (!TextUtils.isEmpty(strMsg)) {
                            UIUtil.toastLong(strMsg);
                        }
                        UIUtil.dismissLoadingDialog();
                    }
                });
    }

    /**
     * Opens the dialog with the current callPhoneLogNames. hasRecordedCalls tells the dialog that
     * some of today's calls were left out because they are already recorded.
     */
    private void showCallPhoneLogDialog(final String id, final Long customerId, final String status, boolean hasRecordedCalls) {
        new CallPhoneLogDialog(context, callPhoneLogNames, hasRecordedCalls,
                new CallPhoneLogDialog.CallPhoneLogSaveListener() {

                    @Override
                    public boolean save(String callPhoneLogChooes) {
                        // A null or empty choice returns false with a toast; otherwise the choice
                        // is saved in the field before the screen is chosen.
                        if (callPhoneLogChooes == null || "".equals(callPhoneLogChooes)) {
                            UIUtil.toastLong("请选择通话记录");
                            return false;
                        } else {
                            callPhoneLogChoose = callPhoneLogChooes;
                        }
                        if (callPhoneLogChoose != null && !callPhoneLogChoose.equals("")) {
                            Intent intent;
                            // Valid, lose-applied and lost customers get the general history form;
                            // "订车客户" and "订车申请战败" get the booking history form; all other statuses
                            // get the vehicle history form.
                            if ("有效客户".equals(status) ||
                                    "申请战败".equals(status) ||
                                    "战败客户".equals(status)) {
                                intent = new Intent(context, HistoryFormScreen.class);
                            } else if ("订车客户".equals(status)
                                    || "订车申请战败".equals(status)) {
                                intent = new Intent(context, CustomerInfoVehicleBookingHistoryFormScreen.class);
                            } else {
                                intent = new Intent(context, CustomerInfoVehicleHistoryFormScreen.class);
                            }

                            intent.putExtra("key_customer_id", customerId);
                            intent.putExtra("key_retouch_task_id", id);
                            // Finds the call by its label, which is built as type, date and length
                            // in the same format here and in the callbacks. The loop does not stop
                            // at the first match, so the last call with an equal label sets the
                            // extras; "去电" counts as outgoing and every other type as incoming.
                            if (array != null && array.size() > 0) {
                                for (CallPhoneLog bean : array) {
                                    if (bean.getText().equals(callPhoneLogChoose)) {
                                        if ("去电".equals(bean.getCalltype())) {
                                            intent.putExtra("key_reason", "value_reason_out");
                                        } else {
                                            intent.putExtra("key_reason", "value_reason_in");
                                        }
                                        intent.putExtra("key_duration", bean.getDuration());
                                        intent.putExtra("key_calldate_on", bean.getCalldateOn().getTime());
                                    }
                                }
                            }
                            ((FragmentActivity)context).startActivityForResult(intent,5);

                        }
                        return true;
                    }

                });
    }

    /**
     * Built in item order. Dates 03.05, 03.05, 03.06 and one missing date give ["03.05", null,
     * "03.06", null], so index i always matches items[i]; a null or empty list gives an empty tag
     * list.
     */
    private void initDateTag() {
        dateTag = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (RetouchTask retouchTask : items) {
                if (retouchTask.getScheduleDate() != null) {
                    String date = sdf.format(retouchTask.getScheduleDate());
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
     * Returns the first item scheduled today; failing that the first overdue item; failing that
     * the last index, which is -1 for an empty list.
     */
    public int getTodayPosition() {
        Integer todayPosition = null;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                RetouchTask retouchTask = items.get(i);
                if (retouchTask.getScheduleDate() != null) {

                    // The first pass looks for a schedule date in [todayZero, tomorrowZero), the
                    // half-open range of today.
                    if (retouchTask.getScheduleDate().before(tomorrowZero)) {
                        if (retouchTask.getScheduleDate().getTime() >= todayZero.getTime()) {
                            todayPosition = i;
                            break;
                        }
                    }
                }
            }
            if (todayPosition == null) {
                // The second pass runs only when nothing is due today, and takes the first item
                // dated before today's midnight.
                for (int i = 0; i < items.size(); i++) {
                    RetouchTask retouchTask = items.get(i);
                    if (retouchTask.getScheduleDate() != null) {

                        if (retouchTask.getScheduleDate().before(todayZero)) {
                            todayPosition = i;
                            break;
                        }
                    }
                }
                if (todayPosition == null) {
                    // When no item is due today or overdue, the last index is used, for example 4
                    // for five items.
                    todayPosition = items.size() - 1;
                }
            }

        }
        return todayPosition != null ? todayPosition : -1;
    }

    /**
     * Returns the index after the first overdue item, or the list size if none are overdue.
     * Example: 5 items with the first overdue at index 3 gives 4; none overdue gives 5; no items
     * gives 0.
     */
    public int getOutDayPosition() {
        Integer todayPosition = null;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                RetouchTask retouchTask = items.get(i);
                if (retouchTask.getScheduleDate() != null) {
                    // The same overdue test as in getTodayPosition, against the todayZero
                    // snapshot.
                    if (retouchTask.getScheduleDate().before(todayZero)) {
                        todayPosition = i;
                        break;
                    }
                }
            }

            if (todayPosition == null) {
                todayPosition = items.size() - 1;
            }

            // The increment applies to both the found index and the fallback, so the result is
            // always one past the chosen index.
            todayPosition++;

        }
        return todayPosition != null ? todayPosition : 0;
    }

    /**
     * Time of the last accepted confirm tap. It starts at 0, so the first tap always passes the
     * five-second check.
     */
    long lastClick;

    /**
     * Looks up a row's child views once per inflated row, so binding does not search the view tree
     * each time.
     */
    static class Holder extends ViewHolder {
        public FrameLayout frameLayoutDate;
        public ImageButton imageButtonCancel;
        public RelativeLayout relativeLayoutDate;
        public TextView textViewDate;
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public TextView textViewSource;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;
        public TextView textViewStatus;
        public TextView textViewLastTitle;
        public TextView textViewLastDate;
        public LinearLayout linearLayoutButton;
        public Button buttonCancel;
        public Button buttonOk;

        public TextView textViewRelationTitle;
        public TextView textViewRelation;
        public TextView textViewLine;
        public FrameLayout frameLayoutPhone;

        public ImageView imageViewAttention;

        public LinearLayout linearLayoutScheduleDate;
        public TextView textViewScheduleDate;

        public LinearLayout linearLayoutScheduleDated;
        public TextView textViewScheduleDated;

        public LinearLayout linearLayoutStatusOn;
        public TextView textViewStatusOn;

        public LinearLayout linearRetouchTaskListItem;

        public LinearLayout linearRetouchTaskLastTime;
        public LinearLayout linearRetouchTaskWillinglevelTimes;
        public TextView textViewWillinglevelTimes;
        public TextView textViewScheduleDatedLabel;

        public Holder(View view) {
            super(view);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_retouch_task_list_item_info);
            textViewName = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_phone);

            textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_willing_level);
            textViewCarType = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_car_type);
            textViewSource = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_source);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_retouch_task_list_item_phone);
            textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_history_count);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_status);
            textViewLastTitle = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_last_date_title);
            textViewLastDate = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_last_date);

            linearLayoutButton = (LinearLayout) view.findViewById(R.id.layout_button);
            buttonCancel = (Button) view.findViewById(R.id.button_retouch_task_list_item_cancel);
            buttonOk = (Button) view.findViewById(R.id.button_retouch_task_list_item_conversion);

            textViewRelationTitle = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_relation_title);
            textViewRelation = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_relation);
            textViewLine = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_line);
            frameLayoutPhone = (FrameLayout) view.findViewById(R.id.frame_layout_retouch_task_list_item_phone);

            imageViewAttention = (ImageView) view.findViewById(R.id.image_view_retouch_task_list_item_attention);

            linearLayoutScheduleDate = (LinearLayout) view.findViewById(R.id.linear_retouch_task_list_item_scheduleDate);
            textViewScheduleDate = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_scheduleDate);

            linearLayoutScheduleDated = (LinearLayout) view.findViewById(R.id.linear_retouch_task_list_item_scheduleDated);
            textViewScheduleDated = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_scheduleDated);

            linearLayoutStatusOn = (LinearLayout) view.findViewById(R.id.linear_retouch_task_list_item_statusOn);
            textViewStatusOn = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_statusOn);

            linearRetouchTaskListItem = (LinearLayout) view.findViewById(R.id.linear_retouch_task_list_item);
            linearRetouchTaskLastTime = (LinearLayout) view.findViewById(R.id.linear_retouch_task_list_item_last_date);

            linearRetouchTaskWillinglevelTimes = (LinearLayout) view.findViewById(R.id.linear_retouch_task_list_item_willinglevel_times);
            textViewWillinglevelTimes = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_willinglevel_times);

            textViewScheduleDatedLabel = (TextView) view.findViewById(R.id.text_view_retouch_task_list_item_scheduleDated_label);

            // This second lookup, under the willing-list id, replaces the value found earlier, so
            // the badge updates go to this view.
            textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_customer_willing_list_item_history_count);
        }
    }


    //从系统取通话记录
    public void recodingCallLog(String number, RetouchTask item) {
        // Blocks the calling thread for one second before reading the call log; an interrupt ends
        // the wait early and the method goes on.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Replaced on each call, so the callbacks and the dialog only see the number queried last.
        array = new ArrayList<CallPhoneLog>();

        Date now = new Date();

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date dateTmp = c.getTime();
        // Keeps calls to or from the number since local midnight that have some duration; type 3
        // is MISSED_TYPE. The number is passed as a bound argument, while the midnight timestamp
        // is written into the selection text.
        String sql = "number=? and date>=" + dateTmp.getTime()
                + " and type!=3 and duration>0";
        // When the network provider name matches this carrier string, only calls longer than 60
        // seconds are kept.
        if (StringUtil.isNotEmpty(NetUtil.getProvidersName())
                && NetUtil.getProvidersName().equals("中国电信")) {
            sql = "number=? and date>=" + dateTmp.getTime()
                    + " and type!=3 and duration>60";
        }

        ContentResolver resolver = App.getApp().getContentResolver();

        // Column order fixes the cursor indexes used below: 0 number, 1 cached name, 2 type, 3
        // duration, 4 date. Sorting by _id descending usually lists newest first.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE},
                sql, new String[]{String.valueOf(number)}, "_id desc ");

        Long callOn = 0L;

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CallPhoneLog bean = new CallPhoneLog();
                bean.setPhonenumber(cursor.getString(0));
                bean.setPhonename(cursor.getString(1));
                bean.setCallsecondes(GetCallLengthMethod(cursor.getInt(3)));
                bean.setDuration(cursor.getInt(3));
                // The date column is read as a string and parsed to milliseconds; the same value
                // feeds the relative label and calldateOn, which is later compared with the
                // server's timestamps.
                bean.setCalldate(GetDateMethod(Long.parseLong(cursor.getString(4))));
                bean.setCalltype(GetCallTypeMethod(cursor.getInt(2)));
                bean.setCalltimes("(1)");
                // This label is what the dialog shows and what a choice is matched against, so it
                // must be built the same way as the strings in the callbacks.
                bean.setText(bean.getCalltype() + "   " + bean.getCalldate() + "      " + bean.getCallsecondes());
                bean.setCalldateOn(new Date(Long.parseLong(cursor.getString(4))));
                array.add(bean);

            }

        } else {
            XLog.e("没有通话");
        }
        // Closed after reading on both paths; when no calls are found the array stays empty but is
        // not null.
        if (cursor != null)
            cursor.close();

        // The server lookup runs only after the array is filled, and its callback carries the task
        // id, customer id and customer status through to the dialog. item.getCustomer() is
        // non-null because the confirm handler checks it before calling here.
        HistoryRemoteService.getInstance().queryCall(
                item.getCustomer(),
                new LoadCallOnCallback(item.getId(), item.getCustomerId(), item.getCustomer().getStatus()));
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

            Gson gson = Constants.GSON_SDF;
            String json = response.getData();
            // The anonymous TypeToken subclass keeps the generic Page<Long> type for Gson to parse
            // into.
            Type type = new TypeToken<Page<Long>>() {
            }.getType();

            Page<Long> page = null;

            // Taken whenever gson is non-null; the instrumented fromJson parses the same JSON to
            // the same type.
            if (gson instanceof Gson) {
                page = NBSGsonInstrumentation.fromJson(gson, json, type);
            } else {
                page = gson.fromJson(json, type);
            }
            List<Long> list = page.getData();

            try {
                // The preference holds comma-separated millisecond values. An empty or malformed
                // value ends in the catch, so list keeps only the server's timestamps.
                String callons = PreferencesUtil.getString("sp_customer_list_query_time_retouch_callon_key");

                String callonArr[] = null;

                if (StringUtil.isNotEmpty(callons)) {
                    callonArr = callons.split(",");
                }

                Long num[] = new Long[callonArr.length];
                for (int i = 0; i < callonArr.length; i++) {
                    num[i] = Long.parseLong(callonArr[i]);
                }

                List<Long> tmp = Arrays.asList(num);
                if (tmp.size() > 0)
                    list.addAll(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean hasRecordedCalls = false;
            List<String> arrayList = new ArrayList<String>();
            if (array != null && array.size() > 0) {
                for (CallPhoneLog bean : array) {
                    XLog.d("callcheck" + bean.getCalldate());
                    XLog.d("callcheck" + bean.getCallsecondes());
                    XLog.d("callcheck" + bean.getCalltimes());
                    XLog.d("callcheck" + bean.getCalltype());
                    XLog.d("callcheck" + bean.getPhonename());
                    XLog.d("callcheck" + bean.getPhonenumber());
                    XLog.d("callcheck  a " + bean.getCalldateOn().getTime());

                    XLog.d("callcheck Constants.SDF_YMD.format  " + Constants.SDF_YMD_HMS.format(bean.getCalldateOn()));
                    // contains uses Long.equals, so a call is treated as recorded only when its
                    // millisecond timestamp matches exactly. With recorded [T1] and calls at T1
                    // and T2, only T2 is offered and hasRecordedCalls becomes true.
                    if (!list.contains(bean.getCalldateOn().getTime()))
                        arrayList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      " + bean.getCallsecondes());
                    else
                        hasRecordedCalls = true;
                }
                // Rebuilt from the filtered labels; with no calls it is reset to empty so stale
                // labels are not offered.
                callPhoneLogNames = arrayList.toArray(new String[arrayList.size()]);
            } else {
                callPhoneLogNames = new String[]{};
            }
            showCallPhoneLogDialog(id, customerId, status, hasRecordedCalls);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            List<String> arrayList = new ArrayList<String>();
            if (array != null && array.size() > 0) {
                for (CallPhoneLog bean : array) {
                    arrayList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      " + bean.getCallsecondes());
                }
                callPhoneLogNames = arrayList.toArray(new String[arrayList.size()]);
            }
            // On failure every local call is offered and hasRecordedCalls is always passed as true. If array
            // is empty, callPhoneLogNames keeps its previous value.
            showCallPhoneLogDialog(id, customerId, status,true);
        }
    }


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
            if (response.getData().getData() != null && response.getData().getData().size() > 0) {
                for (HistoryDTO historyDTO : response.getData().getData()) {
                    if (historyDTO.getUser() != null && historyDTO.getUser().getId() != null) {
                        // A user is saved only when no local record with that id exists.
                        if (UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
                            UserService.getInstance().save(historyDTO.getUser().toUser());
                        }
                    }
                    try {
                        if (historyDTO.getVoiceRecord() != null) {
                            VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
                            VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());
                            if (voiceRecordLocal == null) {
                                VoiceRecordService.getInstance().save(voiceRecord);
                            } else {
                                // When the voice record already exists locally, its isSync value
                                // is copied onto the new copy before saving, so the saved record
                                // keeps the local sync state.
                                voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
                                VoiceRecordService.getInstance().save(voiceRecord);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    History history = historyDTO.toHistory();
                    // Each history is linked to the customer loaded locally by the id given to
                    // this callback.
                    Customer customer = CustomerService.getInstance().load(customerId);
                    history.setCustomer(customer);
                    // A history that matches a local one by remote id takes that local id before
                    // saving.
                    History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
                    if (historyLocal != null) {
                        history.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(history);
                }
            }

            List<String> arrayList = new ArrayList<String>();
            boolean hasRecordedCalls = false;
            if (array != null && array.size() > 0) {
                for (CallPhoneLog bean : array) {
                    XLog.d("callcheck" + bean.getCalldate());
                    XLog.d("callcheck" + bean.getCallsecondes());
                    XLog.d("callcheck" + bean.getCalltimes());
                    XLog.d("callcheck" + bean.getCalltype());
                    XLog.d("callcheck" + bean.getPhonename());
                    XLog.d("callcheck" + bean.getPhonenumber());
                    XLog.d("callcheck  a " + bean.getCalldateOn().getTime());

                    XLog.d("callcheck Constants.SDF_YMD.format  " + Constants.SDF_YMD_HMS.format(bean.getCalldateOn()));

                    // Counts local histories with this call time and number; a count of 0 means
                    // the call is offered, any other value means it is already recorded.
                    Long count = HistoryService.getInstance().countCallDateOn(
                            bean.getCalldateOn().getTime(), bean.getPhonenumber());

                    if (count == 0)
                        arrayList.add(bean.getCalltype() + "   " + bean.getCalldate() + "      " + bean.getCallsecondes());
                    else
                        hasRecordedCalls = true;
                    XLog.d("callcheck count  " + count);

                }
                callPhoneLogNames = arrayList.toArray(new String[arrayList.size()]);
            } else {
                callPhoneLogNames = new String[]{};
            }
            showCallPhoneLogDialog(id, customerId, status, hasRecordedCalls);

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // Tries to read strMsg as a Response and shows its message; an unparseable body, or a
            // null result that throws on getMessage, falls to the connection toast.
            try {
                Gson gson = new Gson();

                Response response = null;
                if (gson instanceof Gson) {
                    response = NBSGsonInstrumentation.fromJson(gson, strMsg, Response.class);
                } else {
                    response = gson.fromJson(strMsg, Response.class);
                }

                if (!TextUtils.isEmpty(response.getMessage())) {
                    UIUtil.toastLong(response.getMessage());
                }
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }
        }
    }

    /**
     * Formats seconds as minutes'seconds'': 5 gives "00'05''", 45 gives "00'45''" and 125 gives
     * "02'05''". Exactly 60 matches neither branch and returns "". Minutes past 99 print with
     * three digits.
     */
    private String GetCallLengthMethod(int duration) {

        String times = "";
        if (duration < 60) {
            times = "00'" + ((duration < 10) ? "0" + duration : duration) + "''";
        } else if (duration > 60) {
            times = ((duration / 60 < 10) ? "0" + (duration / 60) : (duration / 60)) + "'" + ((duration % 60 < 10) ? "0" + (duration % 60) : (duration % 60)) + "''";
        }

        return times;

    }

    /**
     * Maps the platform call-type constants to labels; any other type gives "". The call-log query
     * leaves out type 3, so "未接" does not appear from that query.
     */
    private String GetCallTypeMethod(int type) {

        String typ = "";
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:// 1
                typ = "来电";
                break;
            case CallLog.Calls.OUTGOING_TYPE:// 2
                typ = "去电";
                break;
            case CallLog.Calls.MISSED_TYPE:// 3
                typ = "未接";
                break;
            default:

                break;

        }
        return typ;
    }

    /**
     * Labels a call time relative to now, in whole minutes: 30 minutes ago gives "30 分钟前", 90
     * gives "1 小时前", 3000 gives "2 天前", and a week or more gives month-day. A time in the future
     * gives a negative minute count.
     */
    private String GetDateMethod(long date) {


        long currentTime = new Date().getTime(); //当前时间
        // Integer division truncates, so 119 seconds ago counts as 1 minute.
        long timeDValue = (currentTime - date) / 60000; //当前时间与通话时间的差值，单位：分

        String dateDisplay = ""; //通话时间的显示值

        if (timeDValue < 60) //小于1小时
        {

            dateDisplay = timeDValue + " 分钟前";
        } else if (timeDValue >= 60 && timeDValue < 1440) //小于1天
        {
            long hour = timeDValue / 60;
            dateDisplay = hour + " 小时前";

        } else if (timeDValue >= 1440 && timeDValue < 10080) //小于1周
        {
            long day = timeDValue / 1440;
            dateDisplay = day + " 天前";

        } else //大于一周
        {
            // A new formatter is built per call with a fixed locale; this format uses a dash,
            // unlike the dotted adapter-wide pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
            dateDisplay = sdf.format(new Date(date));
        }

        return dateDisplay;
    }
}
