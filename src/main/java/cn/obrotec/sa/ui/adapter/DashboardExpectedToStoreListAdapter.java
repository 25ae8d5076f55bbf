/*
 * Binds dashboard customer rows into list items and decides for each row whether a tap opens a
 * detail screen. Each bind fills the text views and maps the willing-level code to display text.
 * It then looks up a stored Customer by phone and sale event id. A stored match gets a listener
 * that picks the detail screen from the customer's status; without a match, the row falls back to
 * opening the willing screen by the DTO id. The status-based listener casts the adapter's context
 * to FragmentActivity, so the adapter must be built with such an activity.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Dashboard list of DashBoardCustomerDTO rows showing name, phone, willing level and model. A row
 * opens a detail screen only when its consultant id matches App.getLoginUser(); other rows get no
 * click action.
 */
public class DashboardExpectedToStoreListAdapter extends HolderAdapter<DashBoardCustomerDTO, DashboardExpectedToStoreListAdapter.Holder> {

    private String mContent;

    public DashboardExpectedToStoreListAdapter(Context context, List<DashBoardCustomerDTO> dataList, String content) {
        super(context, dataList);
        mContent = content;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.dashboard_expected_to_store_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {

        DashBoardCustomerDTO item = getItem(position);

        // A null name or phone leaves the view's current text unchanged.
        if (item.getName() != null) {
            holder.textViewName.setText(item.getName());
        }

        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        }

        // Maps the willing-level code: null shows "-", "O" shows 成交, "F" shows 战败, and any other
        // value is shown as is.
        if (item.getWillingLevel() == null) {
            holder.textViewWillingLevel.setText("-");
        } else if (item.getWillingLevel().equals("O")) {
            holder.textViewWillingLevel.setText("成交");
        } else if (item.getWillingLevel().equals("F")) {
            holder.textViewWillingLevel.setText("战败");
        } else {
            holder.textViewWillingLevel.setText(item.getWillingLevel());
        }

        // An empty model string still sets empty text, so a value left in the view earlier is
        // cleared.
        if(StringUtil.isNotEmpty(item.getModelStat())){
            holder.textViewCarType.setText(item.getModelStat());
        }else{
            holder.textViewCarType.setText("");
        }

        // Runs one CustomerService lookup on every bind. The result only chooses which click
        // listener the row gets.
        Customer customer = CustomerService.getInstance().getByPhone(item.getPhone(), item.getSaleEventId());
        if (customer != null) {
            // Needs a logged-in user with a non-null id, since equals is called on it. A null
            // consultant id just fails the match.
            if (App.getLoginUser().getId().equals(item.getConsultant_id())) {
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo(customer));
            } else {
                // Clearing the listener drops any listener that an earlier bind set on this view.
                holder.linearLayoutInfo.setOnClickListener(null);
            }
        } else {
            if (App.getLoginUser().getId().equals(item.getConsultant_id())) {
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo2(item.getId()));
            } else {
                holder.linearLayoutInfo.setOnClickListener(null);
            }
        }
    }


    /**
     * Caches the row's child views, looked up once when the item is inflated, so binding needs no
     * findViewById calls.
     */
    static class Holder extends ViewHolder {

        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;

        public TextView textViewCarType;

        public Holder(View view) {
            super(view);

            this.linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_dashboard_new_customer_list_item_info);
            this.textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_name);
            this.textViewPhone = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_phone);
            this.textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_cdashboard_new_customer_list_item_willing_level);
            this.textViewCarType = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_car_type);
        }
    }

    /**
     * The Customer object is captured at bind time, and its status and lose source are read only
     * when the row is clicked.
     */
    public View.OnClickListener getClickListenerToInfo(final Customer customer) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A status compare puts the constant first, so a null status skips the first three
                // branches.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 按客户状态打开对应的详情页
                if("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                    // Status 有效客户 or 申请战败 opens the willing screen with the customer and sale
                    // event ids and request code 5.
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }else if("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus())) {
                    // Status 订车客户 or 订车申请战败 opens the booking screen with only the customer id and
                    // request code 0.
                    Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                }else if("订车客户".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
                    // Status 战败客户 lands here. A lose source of 订车客户 picks the booking screen with
                    // the extra "1"; any other lose source, null included, picks the willing
                    // screen. Both carry the "lose" flag and request code 5.
                    Intent intent = null;
                    if(customer.getLoseSource()!=null && "订车客户".equals(customer.getLoseSource())) {
                        intent = new Intent(context, CustomerInfoBookingScreen.class);
                        intent.putExtra("key_lose_booking_customer_id", "1");
                    }else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                    }
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    intent.putExtra("key_customer_is_lose", "lose");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }else{
                    // Every remaining status, null included, opens the deal screen.
                    Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Used when no stored customer exists. It opens the willing screen with the DTO's own id and
     * no sale event id, through plain startActivity, so no result comes back to the host.
     */
    public View.OnClickListener getClickListenerToInfo2(final String id) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                intent.putExtra("key_customer_id", id);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }
}
