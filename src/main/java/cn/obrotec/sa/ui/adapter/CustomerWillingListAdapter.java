/*
 * Binds customer records to list rows, filling in name, phone, intent level, car series, dates,
 * closing ratio and status badges, and wires the taps on each row. A row tap opens the customer
 * detail screen. The phone button dials either through an in-app call screen or directly,
 * depending on the logged-in user's setting. The attention area hands the item back to the owner
 * through a listener, and the lead-information area fetches remote records by phone. Two
 * validation helpers use a local lookup and a remote query to check whether a phone belongs to
 * someone else before opening details or dialing, and report the refused cases through the handler
 * given at construction.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.support.LeaveDetailDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.remote.service.support.LeaveInformationRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.LeaveDetailTipScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.DoubleUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the base adapter for context, inflater, sort and letterTag, none of which are declared
 * here, and supplies its own row layout and holder type.
 */
public class CustomerWillingListAdapter extends CustomerListAdapter<CustomerWillingListAdapter.Holder> {

    /**
     * Receives the customer when its attention area is tapped; the adapter only reports the tap
     * and leaves any change to the item and any redraw to the listener.
     */
    private AttentionListener attentionListener;
    long lastClick;

    /**
     * Owner's handler; only the two validation helpers post to it, sending a message with what = 6
     * when the phone belongs to a lead or to another consultant.
     */
    private Handler mHandler;

    /**
     * The context must be a FragmentActivity, because the row and validation taps cast it to start
     * the detail screen for a result. Both badge colours are read from resources once here, so
     * binding does not look them up per row.
     */
    public CustomerWillingListAdapter(Context context, List<Customer> items, String sort, Handler mHandler,AttentionListener attentionListener) {
        super(context, items, sort);
        colorAudit = context.getResources().getColor(R.color.task_audit);
        colorReject = context.getResources().getColor(R.color.task_reject);
        this.attentionListener = attentionListener;
        this.mHandler = mHandler;
    }

    /**
     * Each call builds a new row view from customer_willing_list_item and wraps it in a Holder
     * that caches its child views.
     */
    @Override
    protected Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(inflater.inflate(R.layout.customer_willing_list_item, null));
    }

    /**
     * Text colours for the "审批中" and "已驳回" status badges; they are set in the constructor and only
     * read in onBindViewHolder.
     */
    private int colorAudit;
    private int colorReject;

    /**
     * Each conditional below sets its view in both branches, so a holder bound again for another
     * customer does not keep text or visibility left from the previous one.
     */
    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final Customer item = getItem(position);

        // The letter header appears only under the "默认" sort and only when a tag exists for this
        // position. Under any other sort label the header is always hidden.
        if (sort != null && sort.equals("默认")) {
            if (letterTag == null || letterTag.size() <= 0 || letterTag.get(position) == null) {
                holder.textViewLetter.setVisibility(View.GONE);
            } else if (item.getAttention() != null && item.getAttention()){
                holder.textViewLetter.setVisibility(View.GONE);
            } else {
                holder.textViewLetter.setText(letterTag.get(position));
                holder.textViewLetter.setVisibility(View.VISIBLE);
            }
        }else {
            holder.textViewLetter.setVisibility(View.GONE);
        }
        // Opens the detail screen with the customer's local id and sale event id; the result
        // returns to the activity's onActivityResult with request code 0.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XLog.wr("意向客户信息 saleEvetId="+item.getSaleEventId());
                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                intent.putExtra("key_customer_id", item.getId());
                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                ((FragmentActivity) context).startActivityForResult(intent, 0);
            }
        });

        holder.textViewName.setText(item.getName());
        holder.textViewPhone.setText(item.getPhone());

        // A missing intent level is shown as "-" with 7 passed to StringUtil.stringFill2, and a
        // present level with 8, both filled with tab characters.
        if(item.getWillingLevel()==null) {
            holder.textViewWillingLevel.setText(StringUtil.stringFill2("-",7,"\t",false));
        }else {
            holder.textViewWillingLevel.setText(StringUtil.stringFill2(item.getWillingLevel(),8,"\t",false));
        }

        // Clearing the text when the series is empty stops a reused row from showing another
        // customer's car series.
        if (StringUtil.isNotEmpty(item.getSerial())) {
            holder.textViewCarType.setText(item.getSerial());
        } else {
            holder.textViewCarType.setText("");
        }

        // Dials the row's phone. Users whose IP-phone flag is true go through PhoneCallModeScreen
        // with phone, remote id and sale event id; a null or false flag calls through UIUtil.call.
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block repeated taps for three seconds
                v.setEnabled(false);

                // The Handler is created on the main thread during the click, so the re-enable
                // runs there 3000 ms later even if the row has since been bound to another
                // customer.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 3000);
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", item.getRemoteId());
                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(),item.getSaleEventId());
                }


            }
        });


        // Null or zero history hides the badge. Values 1 to 99 show the number, and 100 or more
        // show "..."; for example, 7 shows "7" and 150 shows "...".
        if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            if(item.getHistoryCount() < 100){
                holder.textViewHistoryCount.setText("" + item.getHistoryCount());
            }else{
                holder.textViewHistoryCount.setText("...");
            }
        } else {
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }

        // The creation-reason row is shown only for a non-empty merge source, which is displayed
        // as it is.
        if (item.getMergeSource() == null || "".equals(item.getMergeSource())) {
            holder.textViewCreatingReason.setText("");
            holder.linearLayoutCreateReason.setVisibility(View.GONE);
        } else {
            holder.linearLayoutCreateReason.setVisibility(View.VISIBLE);
            holder.textViewCreatingReason.setText(item.getMergeSource());
        }

        // The creation date is the preformatted createdOnStr. It is shown only when both createdOn
        // and that string are present; otherwise the text is cleared.
        if (item.getCreatedOn() != null) {
            if(StringUtil.isNotEmpty(item.getCreatedOnStr())) {
                holder.textViewCreateDate.setText(item.getCreatedOnStr());
            }else{
                holder.textViewCreateDate.setText("");
            }
        } else {
            holder.textViewCreateDate.setText("");
        }

        // The last-contact label, value and container are toggled together, and the value is
        // formatted by DateUtil.richFormat.
        if (item.getLatestContactOn() != null) {
            holder.textViewLastDate.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
            holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
            holder.linearLayoutLastDate.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutLastDate.setVisibility(View.GONE);
            holder.textViewLastDate.setVisibility(View.GONE);
            holder.textViewLastDateTitle.setVisibility(View.GONE);
        }

        // The next-contact date is formatted as year-month-day; without one, the whole row is
        // hidden.
        if (item.getNextContactOn() != null) {
            holder.linearLayoutNextContact.setVisibility(View.VISIBLE);
            holder.textViewNextContact.setText(DateUtil.format(item.getNextContactOn(), "yyyy-MM-dd"));
        } else {
            holder.linearLayoutNextContact.setVisibility(View.GONE);
        }

        // "申请战败" shows a non-clickable "审批中" badge in the audit colour. "有效客户" with a non-null
        // reject reason shows a clickable "已驳回" badge in the reject colour. Every other case hides
        // the badge.
        if ("申请战败".equals(item.getStatus())) {
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("审批中");
            holder.textViewStatus.setClickable(false);
            holder.textViewStatus.setTextColor(colorAudit);
        } else if ("有效客户".equals(item.getStatus()) && item.getRejectReason() != null) {
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("已驳回");
            holder.textViewStatus.setClickable(true);
            holder.textViewStatus.setTextColor(colorReject);
            holder.textViewStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rejectR = item.getRejectReason();
                    // The reason is read from the item again at click time, so the alert reflects
                    // the item as it is when tapped.
                    UIUtil.alert(context, "驳回原因", (rejectR == null || "".equals(rejectR)) ? "领导木有填写驳回原因，请自行脑补…" : rejectR);
                }
            });
        } else {
            holder.textViewStatus.setClickable(false);
            holder.textViewStatus.setVisibility(View.GONE);
        }
        // A null attention flag is treated as not followed.
        if (item.getAttention() != null && item.getAttention()) {
            holder.imageViewAttention.setImageResource(R.drawable.attention_yes);
        } else {
            holder.imageViewAttention.setImageResource(R.drawable.attention_no);
        }

        // The closing ratio is a fraction scaled to a percentage, passed to
        // DoubleUtil.getDecimalDown with 0 decimals and cast to int; for example, 0.5 becomes 50.0
        // and shows "50%". A null ratio clears the text.
        holder.textViewClosingRation.setText(item.getClosingRatio() == null ? "" : (int) DoubleUtil.getDecimalDown(item.getClosingRatio()*100,0)+"%");
        // The adapter only forwards the item; because the icon is set only during binding, the
        // listener must refresh the list for the icon to change.
        holder.linearLayoutAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attentionListener.attention(item);
            }
        });

        // The same-lead marker is shown only when isSameLead is true; null counts as false.
        if (item.getIsSameLead() != null && item.getIsSameLead()) {
            holder.textViewLeaveInformation.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLeaveInformation.setVisibility(View.GONE);
        }

        // Fetches lead records for this phone on each tap; nothing opens if the server returns
        // none.
        holder.linearLayoutLeaveInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveDetail(item.getPhone());
            }
        });

    }

    private SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Looks up a local customer by phone through getByPhoneOwn and does nothing if none is found.
     * A customer that already has a remote id opens the detail screen at once; otherwise the
     * server is queried by phone to decide whether it may be opened.
     */
    private void validatePhoneInfo(Customer item) {
        Customer customer = CustomerService.getInstance().getByPhoneOwn(item.getPhone(), null);
        if (customer != null) {
            if (customer.getRemoteId() == null) {
                // The outcome arrives in the callback, so the detail screen opens only after the
                // server answers; a null response or null data leads to no action.
                CustomerRemoteService.getInstance().query(item.getPhone(), new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        if (response != null && response.getData() != null) {
                            Customer customer = response.getData().toCustomer();
                            // A "线索" record shows a toast naming the owner, prefixed by the role
                            // name and using the consultant or, failing that, the creator. It then
                            // posts message 6 to the owner's handler instead of opening details.
                            if (customer.getType() != null && "线索".equals(customer.getType())) {
                                UIUtil.toastCenter((customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() != null ? customer.getConsultant() : customer.getCreator() == null ? "" : customer.getCreator()) + "的线索");
                                Message msg= new Message();
                                msg.what = 6;
                                mHandler.sendMessage(msg);
                            } else if (customer.getConsultantId() != null && !customer.getConsultantId().equals(App.getLoginUser().getId())) {
                                String toastMsg;
                                // "有效客户" and "申请战败" get the same intent-customer label, "订车申请战败"
                                // gets the order label, and any other status is appended verbatim;
                                // for example, role "A", consultant "B" and status "有效客户" give
                                // "AB的意向客户".
                                if(customer.getStatus().equals("有效客户")) {
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的意向客户";
                                }else if (customer.getStatus().equals("申请战败")){
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的意向客户";
                                }else if (customer.getStatus().equals("订车申请战败")){
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的订车客户";
                                }else {
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的"+customer.getStatus();
                                }
                                UIUtil.toastCenter(toastMsg);
                                Message msg= new Message();
                                msg.what = 6;
                                mHandler.sendMessage(msg);
                            } else {
                                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                                intent.putExtra("key_customer_id", item.getId());
                                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                                ((FragmentActivity) context).startActivityForResult(intent, 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("666666666666"+errorNo+strMsg);
                        UIUtil.toastCenter("当前网络状态不稳定，请稍后再试");
                    }
                });
            } else {
                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                intent.putExtra("key_customer_id", item.getId());
                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                ((FragmentActivity) context).startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Makes the same ownership checks as validatePhoneInfo, but the permitted outcome is a call,
     * dialed the same way as the row's phone button: through PhoneCallModeScreen for IP-phone
     * users, otherwise through UIUtil.call.
     */
    private void validatePhoneCall(Customer item) {
        Customer customer = CustomerService.getInstance().getByPhoneOwn(item.getPhone(), null);
        if (customer != null) {
            if (customer.getRemoteId() == null) {
                CustomerRemoteService.getInstance().query(item.getPhone(), new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        if (response != null && response.getData() != null) {
                            Customer customer = response.getData().toCustomer();
                            if (customer.getType() != null && "线索".equals(customer.getType())) {
                                UIUtil.toastCenter((customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() != null ? customer.getConsultant() : customer.getCreator() == null ? "" : customer.getCreator()) + "的线索");
                                Message msg= new Message();
                                msg.what = 6;
                                mHandler.sendMessage(msg);
                            } else if (customer.getConsultantId() != null && !customer.getConsultantId().equals(App.getLoginUser().getId())) {
                                String toastMsg;
                                if(customer.getStatus().equals("有效客户")) {
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的意向客户";
                                }else if (customer.getStatus().equals("申请战败")){
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的意向客户";
                                }else if (customer.getStatus().equals("订车申请战败")){
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的订车客户";
                                }else {
                                    toastMsg = (customer.getRoleName() == null ? "" : customer.getRoleName()) + (customer.getConsultant() == null ? "" : customer.getConsultant()) + "的"+customer.getStatus();
                                }
                                UIUtil.toastCenter(toastMsg);
                                Message msg= new Message();
                                msg.what = 6;
                                mHandler.sendMessage(msg);
                            } else {
                                // Reached only after the server reports a record that is neither a
                                // lead nor another consultant's; the ids passed are the list
                                // item's, not the queried record's.
                                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                                    intent.putExtra("key_customer_phone", item.getPhone());
                                    intent.putExtra("key_customer_remote_id", item.getRemoteId());
                                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                                    context.startActivity(intent);
                                } else {
                                    UIUtil.call(context, item.getPhone(),item.getSaleEventId());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("666666666666"+errorNo+strMsg);
                        UIUtil.toastCenter("当前网络状态不稳定，请稍后再试");
                    }
                });
            } else {
                // A local customer that already has a remote id skips the server check and dials
                // straight away.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", item.getRemoteId());
                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(),item.getSaleEventId());
                }
            }
        }
    }


    /**
     * Requests lead records for the phone, converts each one with toLeaveDetailDTO into a new
     * list, and opens LeaveDetailTipScreen only when that list is non-empty. A failure ends after
     * the base callback without any message to the user.
     */
    public void leaveDetail(String phone) {
        LeaveInformationRemoteService.getInstance().DETAIL(phone, new AsyncCallBack<Response<Page<LeaveDetailDTO>>>() {
            @Override
            public void onSuccess(Response<Page<LeaveDetailDTO>> response) {
                super.onSuccess(response);
                Page<LeaveDetailDTO> page = response.getData();
                List<LeaveDetailDTO> items = new ArrayList<LeaveDetailDTO>();
                for (LeaveDetailDTO item : page.getData()) {
                    items.add(item.toLeaveDetailDTO());
                }
                // An empty page opens nothing, so a tap with no records gives no visible response.
                if (items.size() > 0) {
                    Intent intent = new Intent(context, LeaveDetailTipScreen.class);
                    // The list is an ArrayList, which is Serializable, so it can be passed as the
                    // "item" extra.
                    intent.putExtra("item",(Serializable)items);
                    context.startActivity(intent);
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }


    /**
     * Caches each child view of a row once, at creation, so binding only sets values and
     * listeners.
     */
    static class Holder extends ViewHolder {
        public TextView textViewLetter;
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public TextView textViewCreatingReason;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;
        public TextView textViewCreateDate;
        public TextView textViewLastDate;
        public TextView textViewLastDateTitle;
        public TextView textViewStatus;
        public ImageView imageViewAttention;
        public LinearLayout linearLayoutAttention;
        public TextView textViewCreateDateTitle;
        public TextView textViewClosingRation;
        public LinearLayout linearLayoutCreateReason;
        public LinearLayout linearLayoutNextContact;
        public TextView textViewNextContactTitle;
        public TextView textViewNextContact;
        public TextView textViewLeaveInformation;
        public LinearLayout linearLayoutLeaveInformation;
        public LinearLayout linearLayoutLastDate;

        /**
         * Each lookup must match an id in customer_willing_list_item; a missing id leaves the
         * field null, and binding that field would then fail.
         */
        public Holder(View itemView) {
            super(itemView);
            textViewLetter = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_letter);
            linearLayoutInfo = (LinearLayout) itemView.findViewById(R.id.linear_layout_customer_willing_list_item_info);
            textViewName = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_name);
            textViewPhone = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_phone);
            textViewWillingLevel = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_willing_level);
            textViewCarType = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_car_type);
            textViewCreatingReason = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_create_reason);
            imageButtonPhone = (ImageButton) itemView.findViewById(R.id.image_button_customer_willing_list_item_phone);
            textViewHistoryCount = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_history_count);
            textViewCreateDate = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_create_date);
            textViewLastDate = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_last_date);
            textViewLastDateTitle = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_last_date_titile);
            textViewStatus = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_reject_status);
            imageViewAttention = (ImageView) itemView.findViewById(R.id.image_view_customer_willing_list_item_attention);
            linearLayoutAttention = (LinearLayout) itemView.findViewById(R.id.linear_customer_willing_list_item_attention);
            textViewCreateDateTitle = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_create_date_title);
            textViewClosingRation = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_closing_ration);
            linearLayoutCreateReason = (LinearLayout) itemView.findViewById(R.id.linear_customer_willing_list_item_create_reason);
            linearLayoutNextContact = (LinearLayout) itemView.findViewById(R.id.linear_next_contact);
            textViewNextContactTitle = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_next_contact_title);
            textViewNextContact = (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_next_contact);
            textViewLeaveInformation =  (TextView) itemView.findViewById(R.id.text_view_customer_willing_list_item_leave_information);
            linearLayoutLeaveInformation = (LinearLayout) itemView.findViewById(R.id.linear_customer_willing_list_item_leave_information);
            linearLayoutLastDate = (LinearLayout) itemView.findViewById(R.id.linear_last_date);
        }
    }

    /**
     * Implemented by the owner to react to a tap on a row's attention area; it receives that row's
     * customer.
     */
    public interface AttentionListener {
        public void attention(Customer item);
    }
}
