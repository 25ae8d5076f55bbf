/*
 * Binds one row per phone-task detail record on a daily dashboard list and opens a customer detail
 * screen when a row is tapped. onCreateViewHolder inflates the row layout into a Holder that
 * caches its child views, and onBindViewHolder fills four text fields, paints alternating
 * backgrounds and attaches a click listener. On a tap the listener looks up the stored Customer by
 * the row's sale event id and picks one of three detail screens from that customer's status,
 * passing the customer id and, for lost customers, extra flags.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.report.DashboardDayTelTaskFinishRateDTO;
import cn.obrotec.sa.dto.report.DashboardDayTelTaskFinishRateDTO.DetailInfo;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DashboardDayAddTelTaskRateListAdapter extends HolderAdapter<DashboardDayTelTaskFinishRateDTO.DetailInfo, DashboardDayAddTelTaskRateListAdapter.Holder>{

    private float size;
    /**
     * Background colours are resolved once in the constructor, so binding does not read resources
     * for every row.
     */
    private int colorEven;
    private int colorOdd;

    public void refreshList(List<DetailInfo> list, String value) {
        super.refreshList(list);
    }

    @Override
    public void refreshList(List<DetailInfo> list) {
        super.refreshList(list);
    }

    public DashboardDayAddTelTaskRateListAdapter(Context context, List<DetailInfo> list) {
        super(context, list);
        // Despite the names, colorOdd holds main_gray and is used for even positions (0, 2, 4),
        // while colorEven holds white and is used for odd ones.
        colorOdd = context.getResources().getColor(R.color.main_gray);
        colorEven = context.getResources().getColor(R.color.white);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflating with a null parent means the layout's root layout parameters are not resolved
        // against the list; the Holder then finds the child views once per row view.
        return new Holder(inflater.inflate(R.layout.dashboard_day_add_tel_task_rate_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final DetailInfo item = getItem(position);
        // Both branches set a colour, so a row view that is bound again never keeps the one from
        // its earlier position; for example, position 3 gives 3 % 2 == 1 and gets white.
        if (position % 2 == 0) {
            holder.getView().setBackgroundColor(colorOdd);
        } else {
            holder.getView().setBackgroundColor(colorEven);
        }

        // Null fields are written as empty text rather than skipped, so no stale text survives
        // when a row view is bound again.
        if (item.getCustomerName() != null) {
            holder.textViewName.setText(item.getCustomerName());
        } else {
            holder.textViewName.setText("");
        }

        if (item.getWillingLevel() != null) {
            holder.textViewWillingLevel.setText(item.getWillingLevel());
        } else {
            holder.textViewWillingLevel.setText("");
        }

        // The source goes through analySource only when it is non-empty; null or empty clears the
        // field, and this guard matters because analySource calls equals on its argument and would
        // fail on null.
        if (item.getSource() == null||"".equals(item.getSource())) {
            holder.textViewSource.setText("");
        } else {
            holder.textViewSource.setText(analySource(item.getSource()));
        }

        if (item.getStatus()==null||"".equals(item.getStatus())) {
            holder.textViewStatus.setText("");
        } else {
            holder.textViewStatus.setText(item.getStatus());
        }

        // A new listener is attached on every bind, replacing the previous one, and it captures
        // this row's item.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The lookup runs at click time, not bind time, so it sees whatever
                // CustomerService holds when the row is tapped; a null result makes the tap do
                // nothing beyond the trace enter and exit calls.
                Customer customer = CustomerService.getInstance().getBySaleEventId(item.getSaleEventId());
                if (customer != null) {
                    // Any exception while building or starting the intent is printed and kept
                    // inside the click handler instead of propagating out of it.
                    try {
                        // Three cases open CustomerInfoWillingScreen: either of two statuses, or
                        // the lost-customer status when getLoseSource matches one specific value.
                        if("\u6709\u6548\u5ba2\u6237".equals(customer.getStatus())
                                ||"\u7533\u8bf7\u6218\u8d25".equals(customer.getStatus())
                                ||("\u6218\u8d25\u5ba2\u6237".equals(customer.getStatus()) && "\u610f\u5411\u5ba2\u6237".equals(customer.getLoseSource()))
                        ){
                            Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                            intent.putExtra("key_customer_id",customer.getId());
                            // Only the lost-customer case adds the lose flag and, when present,
                            // the sale event id; the other two willing cases pass just the
                            // customer id.
                            if("\u6218\u8d25\u5ba2\u6237".equals(customer.getStatus())){
                                intent.putExtra("key_customer_is_lose","lose");
                                if(customer.getSaleEventId() != null){
                                    intent.putExtra("key_customer_saleevent_id",customer.getSaleEventId());
                                }
                            }
                            context.startActivity(intent);
                        }else {
                            // This branch is reached only when the first test failed, so a lost
                            // customer whose lose source does not match lands here and opens the
                            // booking screen with the lose-booking marker and the lose flag.
                            if ("\u8ba2\u8f66\u5ba2\u6237".equals(customer.getStatus())
                                    || "\u8ba2\u8f66\u7533\u8bf7\u6218\u8d25".equals(customer.getStatus())
                                    || "\u6218\u8d25\u5ba2\u6237".equals(customer.getStatus())) {
                                Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                                if ("\u6218\u8d25\u5ba2\u6237".equals(customer.getStatus())) {
                                    intent.putExtra("key_lose_booking_customer_id", "1");
                                    intent.putExtra("key_customer_is_lose", "lose");
                                    if (customer.getSaleEventId() != null) {
                                        intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                                    }
                                }
                                intent.putExtra("key_customer_id", customer.getId());
                                context.startActivity(intent);
                            } else {
                                // Every other status, including null, opens the deal screen,
                                // because each equals test above returns false for null.
                                Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                                intent.putExtra("key_customer_id", customer.getId());
                                if (customer.getSaleEventId() != null) {
                                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                                }
                                context.startActivity(intent);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

     }

    /**
     * Maps three known source codes to fixed display labels and returns any other code unchanged;
     * for example, "allot" becomes its label, while an unlisted code comes back as given. The
     * caller must pass a non-null value.
     */
    private String analySource(String source) {
        if(source.equals("willingLevel")){
            source = "按等级";
        }else if(source.equals("customerHistory")){
            source = "自建";
        }else if(source.equals("allot")){
            source = "重新分配";
        }
        return source;
    }

    /**
     * Resolves the row container and four text views once by id from the item layout;
     * onBindViewHolder relies on every id being present, because a missing one leaves its field
     * null.
     */
    static class Holder extends ViewHolder {
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewWillingLevel;
        public TextView textViewSource;
        public TextView textViewStatus;

        public Holder(View view) {
            super(view);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_dashboard_day_add_tel_task_rate_list_item);
            textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_day_add_tel_task_rate_list_item_customer_name);
            textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_dashboard_day_add_tel_task_rate_list_item_willing_level);
            textViewSource = (TextView) view.findViewById(R.id.text_view_dashboard_day_add_tel_task_rate_list_item_source);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_dashboard_day_add_tel_task_rate_list_item_status);
        }
    }
}
