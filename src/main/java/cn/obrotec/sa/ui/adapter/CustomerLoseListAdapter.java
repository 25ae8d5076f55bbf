/*
 * Binds rows for customers marked as lost. Each Customer from the superclass's list fills a Holder
 * of cached views, showing name, phone, reason, dates, operator and a history count, and
 * onBindViewHolder attaches three click paths to every row. Tapping the info area opens a detail
 * screen picked by the customer's lose source. The phone button calls through PhoneCallModeScreen
 * or UIUtil.call, depending on the logged-in user. The leave-information area runs leaveDetail,
 * which queries LeaveInformationRemoteService by phone and opens LeaveDetailTipScreen only when
 * records come back.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.support.LeaveDetailDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.LeaveInformationRemoteService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.LeaveDetailTipScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerLoseListAdapter extends CustomerListAdapter<CustomerLoseListAdapter.Holder> {

    private int colorAudit;
    private int colorReject;

    public CustomerLoseListAdapter(Context context, List<Customer> items, String sort) {
        super(context, items, sort);

        // Both colors are resolved from resources once, when the adapter is built, rather than on
        // each bind.
        colorAudit = context.getResources().getColor(R.color.task_audit);
        colorReject = context.getResources().getColor(R.color.task_reject);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.customer_lose_list_item, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, final int position) {

        // The item is final so the listeners created below capture this row's customer. Each bind
        // replaces those listeners, so a holder bound again never acts on an earlier customer.
        final Customer item = this.getItem(position);

        // The letter header shows only under the "按字母" sort and only when letterTag has a non-null
        // entry for this position. Every other case sets GONE explicitly, because a holder bound
        // again to another row would otherwise keep a stale header.
        if (sort != null && sort.equals("按字母")) {
            if (letterTag != null && letterTag.size() > 0 && letterTag.get(position) != null) {
                holder.textViewLetter.setText(letterTag.get(position));
                holder.textViewLetter.setVisibility(View.VISIBLE);
            } else {
                holder.textViewLetter.setVisibility(View.GONE);
            }
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }

        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                Intent intent = null;
                // A lose source equal to "订车客户" opens the booking detail screen with the extra
                // flag "1". A null or any other source opens the willing detail screen. Both
                // receive the customer id, the sale event id and the "lose" marker.
                if (item.getLoseSource() != null && "订车客户".equals(item.getLoseSource())) {
                    intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_lose_booking_customer_id", "1");
                } else {
                    intent = new Intent(context, CustomerInfoWillingScreen.class);
                }
                intent.putExtra("key_customer_id", item.getId());
                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                intent.putExtra("key_customer_is_lose", "lose");
                ((FragmentActivity) context).startActivityForResult(intent, 5);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.textViewName.setText(item.getName());
        holder.textViewPhone.setText(item.getPhone());

        // The reason text is chosen by priority: a non-blank sub-reason, then a non-empty reason
        // array, then the reason with its remark as "reason(remark)", then the reason alone; with
        // none of these the view is hidden. For example, reason A with remark B and no sub-reason
        // or array shows "A(B)", while reason A with an empty remark shows "A".
        if (StringUtil.isNotBlank(item.getLoseSubreason())) {
            holder.textViewLoseReason.setVisibility(View.VISIBLE);
            holder.textViewLoseReason.setText(item.getLoseSubreason());
        } else if (StringUtil.isNotEmpty(item.getLoseReasonArr())) {
            holder.textViewLoseReason.setVisibility(View.VISIBLE);
            holder.textViewLoseReason.setText(item.getLoseReasonArr());
        } else if (item.getLoseReason() != null && item.getLoseReasonRemark() != null
                && !StringUtil.isEmpty(item.getLoseReasonRemark())) {
            holder.textViewLoseReason.setVisibility(View.VISIBLE);
            holder.textViewLoseReason.setText(item.getLoseReason() + "(" + item.getLoseReasonRemark() + ")");
        } else if (item.getLoseReason() != null) {
            holder.textViewLoseReason.setVisibility(View.VISIBLE);
            holder.textViewLoseReason.setText(item.getLoseReason());
        } else {
            holder.textViewLoseReason.setVisibility(View.GONE);
        }

        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 3S去重
                view.setEnabled(false);
                // The Handler attaches to the thread running the click, which is the UI thread, so
                // the button is re-enabled there after 3000 ms. Taps in that window reach no
                // listener because the view is disabled.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000L);

                // getUseIpPhone is a Boolean, so it is checked for null before unboxing. Only an
                // explicit true routes through PhoneCallModeScreen with phone, remote id and sale
                // event id; null or false dials directly through UIUtil.call.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,
                            PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", item.getRemoteId());
                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(), item.getSaleEventId());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The count badge is hidden for null or values up to 0, shows digits from 1 to 99, and
        // shows "..." from 100 up. For example, 42 shows "42" and 150 shows "...".
        if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            if (item.getHistoryCount() < 100) {
                holder.textViewHistoryCount.setText("" + item.getHistoryCount());
            } else {
                holder.textViewHistoryCount.setText("...");
            }
        } else {
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }

        // A null status date clears the text but leaves the view visible, unlike the last-contact
        // fields below, which are hidden.
        if (item.getStatusOn() != null) {
            holder.textViewLoseDate.setText(Constants.SDF_YMD.format(item.getStatusOn()));
        } else {
            holder.textViewLoseDate.setText("");
        }

        holder.textViewLoser.setText(item.getOperator() == null ? "" : item.getOperator());

        // The last-contact label and value are cleared and hidden together when there is no
        // contact date. Otherwise the label goes through StringUtil.stringFill2 with 6, a tab and
        // false, and the date through DateUtil.richFormat.
        if (item.getLatestContactOn() != null) {
            holder.textViewLastDate.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setText(StringUtil.stringFill2("上次联系", 6, "\t", false));
            holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
        } else {
            holder.textViewLastDate.setText("");
            holder.textViewLastDateTitle.setText("");
            holder.textViewLastDate.setVisibility(View.GONE);
            holder.textViewLastDateTitle.setVisibility(View.GONE);
        }
        // The marker shows only for a true Boolean. The leave-information area below gets its
        // listener whether or not the marker is visible.
        if (item.getIsSameLead() != null && item.getIsSameLead()) {
            holder.textViewLeaveInformation.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLeaveInformation.setVisibility(View.GONE);
        }

        holder.linearLayoutLeaveInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                leaveDetail(item.getPhone());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Requests this phone number's leave records asynchronously. On success each record is
     * converted with toLeaveDetailDTO into a new list, and LeaveDetailTipScreen opens with that
     * list under the "item" extra only when it holds at least one entry. An empty page opens
     * nothing, and onFailure only defers to AsyncCallBack's default handling.
     */
    public void leaveDetail(String phone) {

        LeaveInformationRemoteService.getInstance().DETAIL(phone, new AsyncCallBack<Response<Page<LeaveDetailDTO>>>() {

            @Override
            public void onSuccess(Response<Page<LeaveDetailDTO>> response) {
                super.onSuccess(response);
                Page page = response.getData();
                List<LeaveDetailDTO> items = new ArrayList<>();
                LeaveDetailDTO daoDTO;
                for (LeaveDetailDTO item : ((List<LeaveDetailDTO>) page.getData())) {
                    daoDTO = item.toLeaveDetailDTO();
                    items.add(daoDTO);
                }
                if (items.size() > 0) {
                    Intent leave=new Intent(context,LeaveDetailTipScreen.class);
                    leave.putExtra("item", (Serializable) items);
                    context.startActivity(leave);
                }
            }

            @Override
            public void onFailure(java.lang.Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
            }
        });
    }

    /**
     * Looks up each row's views once per inflated layout, so binds do no repeated searches. The
     * last two lookups use the customer_willing ids, so customer_lose_list_item must contain views
     * with those ids, or the binds that touch them fail on a null view.
     */
    static class Holder extends ViewHolder {
        public TextView textViewLetter;
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewLoseReason;
        public TextView textViewLoseDate;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;
        public TextView textViewLoser;
        public TextView textViewLastDate;
        public TextView textViewLastDateTitle;
        public TextView textViewLeaveInformation;
        public LinearLayout linearLayoutLeaveInformation;

        public Holder(View view) {
            super(view);
            textViewLetter = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_letter);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_customer_lose_list_item_info);
            textViewName = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_phone);
            textViewLoseReason = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_lose_reason);
            textViewLoseDate = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_lose_date);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_customer_lose_list_item_phone);
            textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_history_count);
            textViewLoser = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_loser);
            textViewLastDate = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_last_date);
            textViewLastDateTitle = (TextView) view.findViewById(R.id.text_view_customer_lose_list_item_last_date_titile);
            textViewLeaveInformation = (TextView) view
                    .findViewById(R.id.text_view_customer_willing_list_item_leave_information);
            linearLayoutLeaveInformation = (LinearLayout) view
                    .findViewById(R.id.linear_customer_willing_list_item_leave_information);
        }
    }
}
