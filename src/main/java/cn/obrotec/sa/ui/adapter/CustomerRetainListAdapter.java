/*
 * Binds rows of customers opened with the "保有" marker. Each Customer from the superclass's list
 * fills a Holder of cached views with name, phone, sex, job, last contact, deal model and purchase
 * date, and each optional field is hidden when missing. onBindViewHolder attaches four click paths
 * to every row: the info area opens CustomerInfoDealScreen for a result, and the phone button
 * calls through PhoneCallModeScreen or UIUtil.call depending on the logged-in user. The SMS button
 * opens SMSSendScreen, and the leave-information area runs leaveDetail. leaveDetail fetches leave
 * records by phone and opens LeaveDetailTipScreen only when some are returned.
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
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.LeaveDetailTipScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerRetainListAdapter extends CustomerListAdapter<CustomerRetainListAdapter.Holder> {

    private int colorAudit;
    private int colorReject;

    public CustomerRetainListAdapter(Context context, List<Customer> items, String sort) {
        super(context, items, sort);

        // Both colors are resolved from resources once, when the adapter is built, rather than on
        // each bind.
        colorAudit = context.getResources().getColor(R.color.task_audit);
        colorReject = context.getResources().getColor(R.color.task_reject);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.customer_deal_list_item, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, final int position) {

        // The item is final so every listener below captures this row's customer. Rebinding a
        // holder replaces all four listeners, so none of them keeps pointing at a previous
        // customer.
        final Customer item = this.getItem(position);

        // The letter header shows only under the "按字母" sort and when letterTag has a non-null
        // entry for this position. Otherwise it is set GONE explicitly, so a holder bound again
        // does not show a header left from another row.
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
                // Every row opens the deal detail screen with the customer id, the sale event id
                // and "保有" under key_from_retain_adapter. The result returns to the hosting
                // activity with request code 5, and the cast throws ClassCastException if the
                // context is not a FragmentActivity.
                Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                intent.putExtra("key_customer_id", item.getId());
                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                intent.putExtra("key_from_retain_adapter", "保有");
                ((FragmentActivity) context).startActivityForResult(intent, 5);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.textViewName.setText(item.getName());
        holder.textViewPhone.setText(item.getPhone());

        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 3S去重
                view.setEnabled(false);
                // The Handler attaches to the UI thread running the click and re-enables the
                // button after 3000 ms. The view ignores taps while disabled.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000L);

                // getUseIpPhone is a Boolean, so it is checked for null before unboxing. Only an
                // explicit true goes through PhoneCallModeScreen with phone, remote id and sale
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

        // The badge is hidden for null or non-positive counts, shows the number from 1 to 99, and
        // shows "..." from 100 up. For example, 7 shows "7" and 230 shows "...".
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

        // Sex and job show only when non-null and not the empty string. Otherwise the text is
        // cleared and the view hidden, so a holder bound again shows nothing left over from a
        // prior row.
        if (item.getSex() != null && !"".equals(item.getSex())) {
            holder.textViewSex.setText(item.getSex());
            holder.textViewSex.setVisibility(View.VISIBLE);
        } else {
            holder.textViewSex.setText("");
            holder.textViewSex.setVisibility(View.GONE);
        }

        if (item.getJob() != null && !"".equals(item.getJob())) {
            holder.textViewJob.setText(item.getJob());
            holder.textViewJob.setVisibility(View.VISIBLE);
        } else {
            holder.textViewJob.setText("");
            holder.textViewJob.setVisibility(View.GONE);
        }

        // Label and date are cleared and hidden together when no contact date exists. Here the
        // label is set as plain text, and the date is formatted with DateUtil.richFormat.
        if (item.getLatestContactOn() != null) {
            holder.textViewLastDate.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setText("上次联系");
            holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
        } else {
            holder.textViewLastDate.setText("");
            holder.textViewLastDateTitle.setText("");
            holder.textViewLastDate.setVisibility(View.GONE);
            holder.textViewLastDateTitle.setVisibility(View.GONE);
        }

        // The deal model row appears whenever getModelStat is non-null, even for an empty string,
        // unlike the sex and job checks above.
        if (item.getModelStat() != null) {
            holder.textViewBuyCarType.setVisibility(View.VISIBLE);
            holder.textViewBuyCarTypeTitle.setVisibility(View.VISIBLE);
            holder.textViewBuyCarTypeTitle.setText("成交车型");
            holder.textViewBuyCarType.setText(item.getModelStat());
        } else {
            holder.textViewBuyCarType.setText("");
            holder.textViewBuyCarTypeTitle.setText("");
            holder.textViewBuyCarType.setVisibility(View.GONE);
            holder.textViewBuyCarTypeTitle.setVisibility(View.GONE);
        }

        // The purchase date is formatted with Constants.SDF_YMD. When it is null only the
        // visibility changes; any earlier text stays in the hidden views.
        if (item.getBuyOn() != null) {
            holder.textViewBuyDate.setVisibility(View.VISIBLE);
            holder.textViewBuyDateTitle.setVisibility(View.VISIBLE);
            holder.textViewBuyDateTitle.setText("购车日期");
            holder.textViewBuyDate.setText(Constants.SDF_YMD.format(item.getBuyOn()));
        } else {
            holder.textViewBuyDate.setVisibility(View.GONE);
            holder.textViewBuyDateTitle.setVisibility(View.GONE);
        }

        holder.imageButtonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 1S去重
                view.setEnabled(false);
                // The SMS button is locked for 1000 ms, shorter than the call button's 3000 ms,
                // and is re-enabled on the UI thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);

                Intent smsIntent = new Intent(context, SMSSendScreen.class);
                String name = item.getName();
                String phone = item.getPhone();
                // Name and phone extras are added only when non-null, so SMSSendScreen finds the
                // key missing instead of holding a null value.
                if (name != null) {
                    smsIntent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    smsIntent.putExtra("key_customer_phone", phone);
                }
                context.startActivity(smsIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The marker shows only when getIsSameLead is true. The leave-information area below is
        // clickable whether or not the marker is visible.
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
     * converted with toLeaveDetailDTO into a fresh list, and LeaveDetailTipScreen starts with that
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
     * Looks up each row's views once per inflated customer_deal_list_item layout, so binds reuse
     * the references.
     */
    static class Holder extends ViewHolder {
        public TextView textViewLetter;
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;

        public TextView textViewSex;
        public TextView textViewJob;
        public TextView textViewLastDate;
        public TextView textViewLastDateTitle;
        public ImageButton imageButtonSms;
        public TextView textViewBuyCarType;
        public TextView textViewBuyCarTypeTitle;
        public TextView textViewBuyDate;
        public TextView textViewBuyDateTitle;
        public TextView textViewLeaveInformation;
        public LinearLayout linearLayoutLeaveInformation;

        public Holder(View view) {
            super(view);
            textViewLetter = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_letter);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_customer_deal_list_item_info);
            textViewName = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_phone);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_customer_deal_list_item_phone);
            textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_history_count);

            textViewSex = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_sex);
            textViewJob = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_job);
            textViewLastDate = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_last_date);
            textViewLastDateTitle = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_last_date_titile);
            imageButtonSms = (ImageButton) view.findViewById(R.id.image_view_customer_deal_list_item_sms);
            textViewBuyCarType = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype);
            textViewBuyCarTypeTitle = (TextView) view
                    .findViewById(R.id.text_view_customer_deal_list_item_buy_cartype_title);
            textViewBuyDate = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_date);
            textViewBuyDateTitle = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_date_title);
            // These two lookups use the customer_willing ids, so the deal item layout must contain
            // views with those ids, or the binds that touch them fail on a null view.
            textViewLeaveInformation = (TextView) view
                    .findViewById(R.id.text_view_customer_willing_list_item_leave_information);
            linearLayoutLeaveInformation = (LinearLayout) view
                    .findViewById(R.id.linear_customer_willing_list_item_leave_information);
        }
    }
}
