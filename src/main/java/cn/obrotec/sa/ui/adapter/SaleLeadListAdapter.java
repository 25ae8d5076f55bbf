/*
 * Binds a list of sale leads to recycled row views and turns row taps into phone calls, screen
 * launches and remote cancel requests. The constructor and the two-argument refreshList put the
 * shared items list in order with one of three comparators, chosen by a sort label.
 * onBindViewHolder fills each Holder and attaches listeners that capture that row's lead.
 * Cancelling goes either through the shared 未到店 dialog or through the disable-reason dialog and
 * then a confirm dialog. Both paths end in cancel, which, when the server succeeds, deletes the
 * lead locally, removes it from items and refreshes both the list and the fragment's count.
 * leaveDetail fetches a phone's leave records and opens a detail screen when there are any.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.support.LeaveDetailDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.support.LeaveInformationRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.CustomerInfoFormCreateWillingScreen;
import cn.obrotec.sa.ui.LeaveDetailTipScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoOperateNewScreen;
import cn.obrotec.sa.ui.dialog.DisableReasonDialog;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.fragment.SaleLeadListFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SaleLeadListAdapter extends HolderAdapter<SaleLead, SaleLeadListAdapter.Holder> {

    /**
     * Sort label that sort() matches against 是否联系, 创建时间 and 多次留资. Any other value, including null,
     * keeps the order the items arrived in.
     */
    protected String sort;

    @SuppressWarnings("unused")
    private float    size;

    /**
     * One dialog instance is built once in iniDelDialog and reused by every row. Its button
     * listeners are replaced on each tap, so they always act on the lead that was tapped last.
     */
    private MyDialog delDialog;

    /**
     * 无效用户原因
     */
    private String[] disableReasonNames  = new String[0];
    /**
     * Reason picked in the disable-reason dialog. save() writes it and the confirm listener reads
     * it later. The "考虑一下" button resets it to "".
     */
    private String   disableReasonChoose;

    public SaleLeadListAdapter(Context context, List<SaleLead> items, String sort) {
        super(context, items);
        // Replaces the empty default with the nine fixed reasons that showDisableReasonDialog
        // offers.
        disableReasonNames = new String[] { "号码错误", "未接听", "无意向", "外地客户", "关机", "促销不够", "选购他牌", "预算不足", "其它" };

        // sort must be assigned before sort() runs, because sort() reads this field to choose the
        // comparator.
        this.sort = sort;
        this.size = context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
        this.sort();
        // Only the dialog's texts are set here. Its listeners are attached per tap in
        // onBindViewHolder.
        this.iniDelDialog();
    }

    /**
     * Hands the new list to the superclass, records the new label, then orders items by that
     * label.
     */
    public void refreshList(List<SaleLead> items, String sort) {
        super.refreshList(items);
        this.sort = sort;
        this.sort();
    }

    /**
     * Only delegates and does not re-sort. cancel uses this after removing one lead, and the
     * remaining order is kept.
     */
    @Override
    public void refreshList(List<SaleLead> items) {
        super.refreshList(items);
    }

    /**
     * Each branch checks for null before equals, so a null label skips sorting instead of
     * throwing.
     */
    private void sort() {
        // 按照是否联系过
        if (sort != null && sort.equals("是否联系")) {
            this.sortHistoryCount();
        } else if (sort != null && sort.equals("创建时间")) {
            this.sortCreateDate();
        } else if (sort != null && sort.equals("多次留资")) {
            this.sortLeave();
        }
    }

    private void sortLeave() {
        // Skips null or empty lists. Sorting happens in place on the list the adapter holds.
        if (items != null && items.size() > 0) {
            Collections.sort(items, new LeaveComparator());
        }
    }

    /**
     * 按照创建时间排序
     */
    private void sortCreateDate() {
        // Orders the leads newest first through CreateDateComparator. A null or empty list is left
        // as it is.
        if (items != null && items.size() > 0) {
            Collections.sort(items, new CreateDateComparator());
        }
    }

    /**
     * 按照联系排序
     */
    private void sortHistoryCount() {
        // Orders the leads by descending contact count through HistoryCountComparator. Leads with
        // no count go last.
        if (items != null && items.size() > 0) {
            Collections.sort(items, new HistoryCountComparator());
        }
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflates one row layout for each new holder. Holder then looks up and caches the row's
        // child views.
        return new Holder(inflater.inflate(R.layout.salelead_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, final int position) {

        // Declared final so that every listener below can capture this row's lead rather than a
        // position that may later point to a different item.
        final SaleLead item = getItem(position);
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the lead detail screen with the local id and the create source, using
                // request code 5 so the hosting activity receives the result.
                Intent intentW = new Intent(context, SaleLeadInfoOperateNewScreen.class);
                intentW.putExtra("key_customer_id", item.getId());
                XLog.d("~~ SaleLeadListAdapter linearLayoutInfo onclick Constants.History.KEY_CUSTOMER_ID=" + item.getId());
                intentW.putExtra("key_sale_lead_createsource", item.getCreateSource());
                ((FragmentActivity) context).startActivityForResult(intentW, 5);
            }
        });
        // A null or empty name shows the placeholder 未知.
        if (item.getName() == null || "".equals(item.getName())) {
            holder.textViewName.setText("未知");
        } else {
            holder.textViewName.setText(item.getName());
        }

        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        } else {
            holder.textViewPhone.setText("");
        }
        // Both label texts are rebuilt on every bind through StringUtil.stringFill2, with widths 6
        // and 5 and a tab as the fill argument.
        holder.textViewRemarkTitle.setText(StringUtil.stringFill2("说明", 6, "\t", false));
        holder.textViewHistoryCountLabel.setText(StringUtil.stringFill2("已联系", 5, "\t", false));
        // Every optional section sets its visibility in both branches. Rows are recycled, so a
        // section shown for one lead would otherwise stay visible for the next.
        if (StringUtil.isNotEmpty(item.getSerial())) {
            holder.linearLayoutCarType.setVisibility(View.VISIBLE);
            holder.textViewCarType.setText(item.getSerial());
        } else {
            holder.linearLayoutCarType.setVisibility(View.GONE);
        }
        if (item.getCreatedOn() != null) {
            holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(item.getCreatedOn()));
        } else {
            holder.textViewCreateDate.setText("");
        }

        if (item.getMergeSource() != null) {
            holder.linearLayoutSource.setVisibility(View.VISIBLE);
            holder.textViewSource.setVisibility(View.VISIBLE);
            holder.textViewSource.setText(item.getMergeSource());
        } else {
            holder.linearLayoutSource.setVisibility(View.GONE);
            holder.textViewSource.setVisibility(View.GONE);
        }

        if (item.getRemark() != null) {
            holder.linearLayoutRemark.setVisibility(View.VISIBLE);
            holder.textViewRemark.setVisibility(View.VISIBLE);
            holder.textViewRemark.setText(item.getRemark());
        } else {
            holder.linearLayoutRemark.setVisibility(View.GONE);
            holder.textViewRemark.setVisibility(View.GONE);
        }

        // A null or zero count hides the count; for example, 3 shows "3次".
        if (item.getHistoryCount() != null && item.getHistoryCount().intValue() > 0) {
            holder.linearLayoutHistoryCount.setVisibility(View.VISIBLE);
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            holder.textViewHistoryCount.setText(item.getHistoryCount() + "次");
        } else {
            holder.linearLayoutHistoryCount.setVisibility(View.GONE);
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }

        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disables the button for 3000 ms so that repeated taps cannot start several
                // calls. The Handler posts back to the thread handling the click.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 3000);

                // If the logged-in user's useIpPhone flag is true, the call goes through
                // PhoneCallModeScreen with the lead's phone, a customer remote id of 0 and the
                // lead's remote id. A null or false flag dials directly through UIUtil.call.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD); // 打电话的来源
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", 0);
                    intent.putExtra("key_sale_lead_id", item.getRemoteId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(), null);
                }
            }
        });

        /* IDCC分配 和 自行到店 的线索  取消按钮  显示未到店*/
        if (item.getCreateSource() != null && (item.getCreateSource().equals("IDCC分配") || item.getCreateSource().equals("自行到店"))) {
            // Both sources relabel the button, but only 自行到店 disables it. Its grey colour signals
            // that the tap is blocked.
            holder.buttonCancel.setText("未到店");
            if (item.getCreateSource().equals("自行到店")) {
                // 未到店按钮 置灰 且不可点击
                holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.enable_color));
                holder.buttonCancel.setEnabled(false);
            } else {
                // 取消按钮 可点击
                holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.customer_tips_color));
                // The colour and enabled state are set here and in the else branch as well, so a
                // recycled row that was last bound to 自行到店 does not stay grey and disabled.
                holder.buttonCancel.setEnabled(true);
            }
        }
        // 其他线索  取消按钮  显示“战 败” 文字
        else {
            holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.customer_tips_color));
            holder.buttonCancel.setText("战 败");
            holder.buttonCancel.setEnabled(true);
        }
        // The tap handler is attached on every bind, so it always refers to the current row's
        // lead.
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 3000);
                // IDCC分配的线索先确认未到店，其他线索选择战败原因
                if (item.getCreateSource() != null && item.getCreateSource().equals("IDCC分配")) {
                    // New listeners replace those left by earlier taps on the shared dialog.
                    // Confirming sends this lead to cancel with the reason 未到店 and its create
                    // source.
                    delDialog.setLeftOnclick(new View.OnClickListener() {
                        public void onClick(View v) {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.setRightOnclick(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancel(item, "未到店", item.getCreateSource());
                            delDialog.dismiss();

                        }
                    });
                    delDialog.show();
                } else {
                    // Every other source, including a null one, asks for a disable reason instead.
                    // The button is disabled for 自行到店, so those leads never reach this path.
                    showDisableReasonDialog(position, item.getCreateSource());
                }
            }
        });

        // Opens the willing-customer form for this lead, passing the remote id and the local id,
        // after the same 3000 ms re-tap guard.
        holder.buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 3000);
                Intent intent = new Intent(context, CustomerInfoFormCreateWillingScreen.class);
                intent.putExtra("key_sale_lead_id", item.getRemoteId());
                intent.putExtra("localId", item.getId());
                context.startActivity(intent);
            }
        });
        // A missing appointment time clears the text and hides both the value and its title.
        if (item.getBespeakOn() != null) {
            holder.textViewBespeakDate.setVisibility(View.VISIBLE);
            holder.textViewBespeakDateTitle.setVisibility(View.VISIBLE);
            holder.textViewBespeakDate.setText(Constants.SDF_YMD_HM.format(item.getBespeakOn()));
        } else {
            holder.textViewBespeakDate.setText("");
            holder.textViewBespeakDate.setVisibility(View.GONE);
            holder.textViewBespeakDateTitle.setVisibility(View.GONE);
        }
        // Maps the stored creation-source codes to display labels. For example, import shows 推送
        // and customerHistory shows 自建. DCC and IDCC both show IDCC分配, and invoke and active both
        // show 激活. Any other value is shown as it is.
        if (item.getCreateSource() != null) {
            holder.textViewCreateSource.setVisibility(View.VISIBLE);
            holder.linearCampaignTitle.setVisibility(View.GONE);
            if (item.getCreateSource().equals("import")) {
                holder.textViewCreateSource.setText("推送");
            } else if (item.getCreateSource().equals("customerHistory")) {
                holder.textViewCreateSource.setText("自建");
            } else if ("DCC".equals(item.getCreateSource()) || "IDCC".equals(item.getCreateSource())) {
                holder.textViewCreateSource.setText("IDCC分配");
            } else if ("invoke".equals(item.getCreateSource())) {
                holder.textViewCreateSource.setText("激活");
            } else if ("allot".equals(item.getCreateSource())) {
                holder.textViewCreateSource.setText("重新分配");
            } else if ("active".equals(item.getCreateSource())) {
                holder.textViewCreateSource.setText("激活");
            } else {
                holder.textViewCreateSource.setText(item.getCreateSource());

                /** 微店显示活动标题 */
                if (item.getCreateSource().equals("微店")) {
                    // A null campaign title is shown as an empty string. The campaign row becomes
                    // visible only for 微店 leads.
                    holder.textViewCampaignTitle.setText(item.getCampaignTitle() == null ? "" : item.getCampaignTitle());
                    holder.linearCampaignTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.linearCampaignTitle.setVisibility(View.GONE);
                }

                /** 自行到店  */
                if (item.getCreateSource().equals("自行到店")) {
                    // 到店 旁边 显示 创建来源 这里取IDCC分配到店
                    holder.textViewCreateSource.setText("IDCC分配-自行到店");
                    // For 自行到店 the source label is overwritten with the combined text IDCC分配-自行到店.
                    holder.textViewSelfCome.setText(item.getCreateSource());
                    holder.textViewSelfCome.setVisibility(View.VISIBLE);
                    holder.textViewSelfCome.setVisibility(View.GONE);
                } else {
                    holder.textViewSelfCome.setVisibility(View.GONE);
                }
            }
        } else {
            holder.textViewCreateSource.setText("");
            holder.textViewCreateSource.setVisibility(View.GONE);
            holder.linearCampaignTitle.setVisibility(View.GONE);
        }

        // Only user tags that begin with 重新分配 are shown. An empty, null or differently prefixed
        // tag hides the view.
        if (StringUtil.isNotEmpty(item.getUserTag()) && item.getUserTag().startsWith("重新分配")) {
            holder.textViewReAssigned.setText(item.getUserTag());
            holder.textViewReAssigned.setVisibility(View.VISIBLE);
        } else {
            holder.textViewReAssigned.setVisibility(View.GONE);
        }

        if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
            holder.textViewCallHistoryCount.setVisibility(View.VISIBLE);
            // Concatenating "" turns the count into text. Passing the number itself would pick
            // setText(int), which treats the value as a string resource id.
            holder.textViewCallHistoryCount.setText(item.getHistoryCount() + "");
        } else {
            holder.textViewCallHistoryCount.setVisibility(View.GONE);
        }

        // Only a true isSameLead flag shows the 多次留资 marker. Null and false both hide it.
        if (item.getIsSameLead() != null && item.getIsSameLead()) {
            holder.textViewLeaveInformation.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLeaveInformation.setVisibility(View.GONE);
        }

        // The listener is attached whether or not the marker is shown, and it looks up leave
        // records by this lead's phone.
        holder.linearLayoutLeaveInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveDetail(item.getPhone());
            }
        });

    }

    /**
     * Cancels the lead on the server by its remote id, sending the reason and create source.
     */
    private void cancel(SaleLead saleLead, String cancelReason, String createSource) {
        SaleLeadRemoteService.getInstance().cancel(saleLead.getRemoteId(), cancelReason, createSource, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> t) {
                super.onSuccess(t);
                // The order here matters. The lead is deleted from the local store, removed from
                // items, the list is refreshed, and then the fragment's counter is set to the new
                // size.
                SaleLeadService.getInstance().delete(saleLead);
                items.remove(saleLead);
                refreshList(items);
                SaleLeadListFragment.setTextViewCount(items.size());
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The server message is shown only when it is not empty. The loading dialog is
                // dismissed on both success and failure.
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
            }

        });
    }

    /**
     * Shows the nine reasons with the flag true. Saving a non-empty reason opens a second confirm
     * dialog, and only confirming there calls cancel.
     */
    private void showDisableReasonDialog(final int position, String createSource) {
        // The lead object is fixed now, so that changes to items, such as other removals, before
        // the user confirms cannot shift which lead gets cancelled.
        final SaleLead tappedLead = items.get(position);
        new DisableReasonDialog(context, disableReasonNames, true, new DisableReasonDialog.DisableReasonSaveListener() {
            @Override
            public boolean save(final String disableReason) {
                // An empty or null choice shows a toast and returns false. Returning false is the
                // dialog's signal that the save was rejected.
                if (disableReason == null || "".equals(disableReason)) {
                    UIUtil.toastLong("请选择战败原因");
                    return false;
                } else {
                    disableReasonChoose = disableReason;
                    if (disableReasonChoose != null && !disableReasonChoose.equals("")) {
                        UIUtil.confirmExit(context, "温馨提示", "确认战败该线索吗？线索战败后将不再归属于您", "确认战败", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface arg0, int arg1) {
                                // Toggles the soft keyboard before the request is sent.
                                HideSoftInputUtil.toggleInput(context);
                                // The lead tapped when the dialog opened is sent with the
                                // chosen reason.
                                cancel(tappedLead, disableReasonChoose, createSource);
                                arg0.dismiss();
                            }
                        }, "考虑一下", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Backing out clears the stored reason, so a later confirm cannot
                                // reuse it.
                                disableReasonChoose = "";
                                arg0.dismiss();
                            }
                        });
                    }
                    // Returns true once the confirm dialog is shown, whatever the user later
                    // chooses there.
                    return true;
                }
            }
        });
    }

    /**
     * Builds the shared 未到店 dialog and sets its title, message and button labels once. The
     * listeners are supplied per tap.
     */
    private void iniDelDialog() {
        delDialog = new MyDialog(context);
        TextView titile = delDialog.getTitle();
        TextView content = delDialog.getContent();
        Button left = delDialog.getLeft();
        Button right = delDialog.getRight();
        titile.setText("未到店");
        content.setText("确定此客户未到店吗？\n确定后，该线索将返回给分配人继续跟进");
        left.setText("取消");
        right.setText("确定");
    }

    /**
     * Used for the 多次留资 sort, so leads flagged as same-lead come before unflagged ones.
     */
    public class LeaveComparator implements Comparator<SaleLead> {

        @Override
        public int compare(SaleLead lhs, SaleLead rhs) {
            // Both null compare equal; both set puts true before false, because Boolean orders
            // false below true and the result is negated. When exactly one side is null the null
            // side goes last.
            int c = -1;
            // c starts at -1, so the one case not matched below, lhs set and rhs null, keeps -1
            // and puts the null side last.
            if (lhs.getIsSameLead() == null && rhs.getIsSameLead() == null) {
                c = 0;
            } else if (lhs.getIsSameLead() == null) {
                c = 1;
            } else if (lhs.getIsSameLead() != null && rhs.getIsSameLead() != null) {
                c = -lhs.getIsSameLead().compareTo(rhs.getIsSameLead());
            }
            return c;
        }

    }

    /**
     * 根据联系次数排序
     * 最大排在前面
     */
    public class HistoryCountComparator implements Comparator<SaleLead> {

        @Override
        public int compare(SaleLead lhs, SaleLead rhs) {
            int c;
            // Larger counts come first and null counts go last; two null counts compare equal.
            // Counts 3, null, 5 sort to 5, 3, null.
            if (lhs.getHistoryCount() == null && rhs.getHistoryCount() == null) {
                c = 0;
            } else if (lhs.getHistoryCount() == null) {
                c = 1;
            } else if (rhs.getHistoryCount() == null) {
                c = -1;
            } else {
                // Negating the Integer comparison turns ascending order into descending order.
                c = -lhs.getHistoryCount().compareTo(rhs.getHistoryCount());
            }
            return c;
        }

    }

    /**
     * 根据创建时间排序
     * 最近的排在前面
     */
    public class CreateDateComparator implements Comparator<SaleLead> {

        @Override
        public int compare(SaleLead lhs, SaleLead rhs) {
            int c;
            // A null lhs time always returns 1, which ranks lhs after rhs. A null rhs with a
            // non-null lhs returns -1.
            if (lhs.getCreatedOn() == null) {
                c = 1;
            } else if (rhs.getCreatedOn() == null) {
                c = -1;
            } else {
                c = -lhs.getCreatedOn().compareTo(rhs.getCreatedOn());
            }
            return c;
        }

    }

    /**
     * Holds the views of one inflated row, looked up once by id, so that onBindViewHolder can
     * reuse them for whatever lead the row shows next.
     */
    static class Holder extends ViewHolder {
        public TextView   textViewName;
        public TextView   textViewPhone;
        public TextView   textViewCreateDateTitle;
        public TextView   textViewCreateDate;
        public TextView   textViewCarTypeTitle;
        public TextView   textViewCarType;
        public TextView   textViewSourceTitle;
        public TextView   textViewSource;
        public TextView   textViewRemarkTitle;
        public TextView   textViewRemark;

        public TextView   textViewHistoryCount;
        public TextView   textViewCreateSource;

        public Button     buttonCancel;
        public Button     buttonOk;
        public ImageButton imageButtonPhone;

        public LinearLayout linearLayoutCreateDate;
        public LinearLayout linearLayoutCarType;
        public LinearLayout linearLayoutSource;
        public LinearLayout linearLayoutRemark;
        public LinearLayout linearLayoutHistoryCount;
        public LinearLayout linearLayoutInfo;

        public TextView   textViewBespeakDate;
        public LinearLayout linearLayoutBespeakDate;
        public TextView   textViewBespeakDateTitle;
        
        public TextView textViewCampaignTitle;
        public LinearLayout linearCampaignTitle;
        public TextView textViewSelfCome;  	// 自行到店
        public TextView textViewReAssigned;    // 重新分配
        public TextView textViewCallHistoryCount;  //是否联系过
        public TextView textViewLeaveInformation; //多次留资
        public LinearLayout linearLayoutLeaveInformation;//多次留资点击处
		public TextView textViewHistoryCountLabel;

        public Holder(View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_phone);

            linearLayoutCreateDate = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_create_date_title);
            textViewCreateDateTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_date_title);
            textViewCreateDate = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_date);

            linearLayoutCarType = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_car_type_title);
            textViewCarTypeTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_car_type_title);
            textViewCarType = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_car_type);

            linearLayoutSource = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_source_title);
            textViewSourceTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_source_title);
            textViewSource = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_source);

            linearLayoutRemark = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_remark_title);
            textViewRemarkTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_remark_title);
            textViewRemark = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_remark);

            linearLayoutHistoryCount = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_historyCount_title);
            textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_historyCount);
            /** 是否联系过 label */
            textViewHistoryCountLabel = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_historyCount_label); 

            buttonCancel = (Button) view.findViewById(R.id.button_salelead_task_list_item_cancel);
            buttonOk = (Button) view.findViewById(R.id.button_salelead_task_list_item_ok);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_retouch_task_list_item_phone);

            linearLayoutBespeakDate = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_bespeak_title);
            textViewBespeakDate = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_bespeak);
            textViewBespeakDateTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_bespeak_title);
            textViewCreateSource = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_source);

            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_info);
            textViewCampaignTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_campaign_title);
            linearCampaignTitle=(LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_campaign_title);
            textViewSelfCome = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_selfcome);
            textViewReAssigned = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_reassigned);
            textViewCallHistoryCount = (TextView) view.findViewById(R.id.text_view_customer_willing_list_item_history_count);
            textViewLeaveInformation = (TextView) view.findViewById(R.id.text_view_customer_willing_list_item_leave_information);
            linearLayoutLeaveInformation = (LinearLayout) view.findViewById(R.id.linear_customer_willing_list_item_leave_information);
        }
    }
    /**
     * Fetches the leave records for a phone number and converts each one with toLeaveDetailDTO. It
     * opens LeaveDetailTipScreen only when at least one record came back.
     */
    public void leaveDetail(String phone) {
        LeaveInformationRemoteService.getInstance().DETAIL(phone,new AsyncCallBack<Response<Page<LeaveDetailDTO>>>() {
            @Override
            public void onSuccess(Response<Page<LeaveDetailDTO>> t) {
                super.onSuccess(t);
                Page<LeaveDetailDTO> page = t.getData();
                // This local list shadows the adapter's items field. It holds only the converted
                // leave records.
                List<LeaveDetailDTO> items = new ArrayList<LeaveDetailDTO>();
                for (LeaveDetailDTO leaveDetailDTO : page.getData()) {
                    items.add(leaveDetailDTO.toLeaveDetailDTO());
                }
                if(items.size()>0){
                    Intent leave = new Intent(context, LeaveDetailTipScreen.class);
                    // The list travels in the extra "item", cast to Serializable, which an
                    // ArrayList is.
                    leave.putExtra("item", (Serializable) items);
                    context.startActivity(leave);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure only reaches the superclass callback. No message or screen is shown
                // from this method.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
