/*
 * Binds DashBoardCustomerDTO items into rows that use the dashboard_new_deal row layout and its
 * view ids, and wires a call action and a detail action on each row. Holder caches the views when
 * a row is inflated. onBindViewHolder writes the name, willing level and phone, then matches a
 * local Customer by phone and sale event id. If the logged-in user is the row's consultant, the
 * call button shows and tapping the row opens CustomerInfoBookingScreen. Otherwise a status text
 * replaces the button. The call listener chooses between PhoneCallModeScreen and a direct dial.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Context, inflater and getItem are inherited from HolderAdapter; this class adds only its row
 * logic and listeners.
 */
public class DashboardNewOrderCustomerListAdapter extends
        HolderAdapter<DashBoardCustomerDTO, DashboardNewOrderCustomerListAdapter.Holder> {

    public DashboardNewOrderCustomerListAdapter(Context context, List<DashBoardCustomerDTO> list) {
        super(context, list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The row layout is inflated with no parent, and the new Holder looks up its children
        // once.
        return new Holder(inflater.inflate(R.layout.dashboard_new_deal_customer_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        DashBoardCustomerDTO item = getItem(position);

        holder.textViewName.setText(item.getName());

        // 匹配意愿程度
        if (item.getWillingLevel() == null) {
            // A null willing level shows "-", and text is written in both branches so a rebound
            // holder keeps no old value.
            holder.textViewWillingLevel.setText("-");
        } else {
            holder.textViewWillingLevel.setText(item.getWillingLevel());
        }

        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        } else {
            // An empty string replaces a null phone, so a rebound holder clears the previous
            // number.
            holder.textViewPhone.setText("");
        }

        // The lookup uses phone plus sale event id. If nothing matches, the phone listener is
        // cleared and the info row stays unclickable.
        Customer customer = CustomerService.getInstance().getByPhone(item.getPhone(),
                item.getSaleEventId());
        // When no customer matches, null replaces any earlier listener. The listener is set before
        // the ownership test, so a hidden button may still hold one.
        holder.imageButtonPhone.setOnClickListener(customer != null ? getClickListenerToPhone(item.getPhone(), customer.getRemoteId(), item.getSaleEventId()) : null);
        // 当前置业顾问id等于登录用户id
        if (App.getLoginUser().getId().equals(item.getConsultant_id())) {
            //置业顾问是自己，可以打电话，并且可以进入详情
            holder.imageButtonPhone.setVisibility(View.VISIBLE);
            // Example: login user id 7 matching consultant id 7 shows the button and hides the
            // status text; consultant id 9 leads to the else branch.
            holder.textViewStatus.setVisibility(View.GONE);
            // The detail link requires a matched customer and passes its local id, while the call
            // listener uses the remote id.
            holder.linearLayoutInfo.setOnClickListener(customer != null ? getClickListenerToInfo(customer.getId()) : null);
        } else {
            //置业顾问不是自己，不能打电话，也不能进入详情
            holder.imageButtonPhone.setVisibility(View.GONE);
            holder.textViewStatus.setVisibility(View.VISIBLE);
            // Explicitly cleared, so a holder rebound from the user's own customer drops the
            // detail link.
            holder.linearLayoutInfo.setOnClickListener(null);
        }

    }

    /**
     * Six views are looked up once in the constructor, using the dashboard_new_deal ids; any id
     * absent from the layout leaves its field null.
     */
    static class Holder extends HolderAdapter.ViewHolder {

        public LinearLayout linearLayoutInfo;

        public TextView textViewName;

        public ImageButton imageButtonPhone;

        /**
         * Shown only for rows owned by another consultant, in place of the call button.
         */
        public TextView textViewStatus;

        public TextView textViewPhone;

        public TextView textViewWillingLevel;

        public Holder(View convertView) {
            super(convertView);
            linearLayoutInfo = (LinearLayout) convertView.findViewById(R.id.linear_layout_dashboard_new_deal_customer_list_item_info);
            textViewName = (TextView) convertView.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_name);
            imageButtonPhone = (ImageButton) convertView.findViewById(R.id.image_button_dashboard_new_deal_customer_list_item_phone);
            textViewStatus = (TextView) convertView.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_reject_status);
            textViewPhone = (TextView) convertView.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_phone);
            textViewWillingLevel = (TextView) convertView.findViewById(R.id.text_view_cdashboard_new_deal_customer_list_item_willing_level);
        }
    }

    /**
     * Each click starts CustomerInfoBookingScreen, passing the captured local customer id as
     * "key_customer_id".
     */
    public View.OnClickListener getClickListenerToInfo(final Long id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trace enter and exit calls enclose the handler, so added work goes between
                // them.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                intent.putExtra("key_customer_id", id);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * The values are captured when the row is bound, so a click acts on that row's phone, remote
     * id and sale event id.
     */
    public View.OnClickListener getClickListenerToPhone(final String phone, final String remoteId, final String saleEventId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The tapped view stays disabled for 3000 ms against double taps. The Handler
                // belongs to the UI thread's looper, and its runnable re-enables the same view.
                v.setEnabled(false);
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                };
                handler.postDelayed(r, 3000);

                // getUseIpPhone is a Boolean that may be null. Null is checked before unboxing and
                // is treated as false, which dials through UIUtil.call.
                if (App.getLoginUser().getUseIpPhone()!=null&&App.getLoginUser().getUseIpPhone()) {
                    // The intent carries the call source constant plus phone, remote id and sale
                    // event id under fixed string keys.
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", phone);
                    intent.putExtra("key_customer_remote_id", remoteId);
                    intent.putExtra("key_customer_saleevent_id", saleEventId);
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, phone, saleEventId);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

}
