/*
 * Shows each day-detail row as a customer item with name, phone, source, willing level and model,
 * and opens a customer detail screen when the row is tapped. onCreateViewHolder inflates the item
 * and Holder caches its views. onBindViewHolder fills those views and installs the click handler.
 * The click handler finds a Customer in this order: the current local record by phone, then the
 * own local record, then a remote query whose result is saved locally. toCustomerDetailInfo then
 * picks the screen from the customer's status.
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
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardDaySaleleadCustomerStatDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DashboardDayAddCustomerListAdapter extends HolderAdapter<DashboardDaySaleleadCustomerStatDTO.DetailInfo,
        DashboardDayAddCustomerListAdapter.Holder> {

    private float size;

    public DashboardDayAddCustomerListAdapter(Context context, List<DashboardDaySaleleadCustomerStatDTO.DetailInfo> list) {
        super(context, list);
    }

    /**
     * Both overloads hand the list straight to the base refreshList, so this one behaves like the
     * one-argument version.
     */
    public void refreshList(List<DashboardDaySaleleadCustomerStatDTO.DetailInfo> list, String sort){
        super.refreshList(list);
    }

    public void refreshList(List<DashboardDaySaleleadCustomerStatDTO.DetailInfo> list){
        super.refreshList(list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The item is inflated without a parent, so the layout_* attributes on the item root are
        // not applied at inflation time.
        return new Holder(inflater.inflate(R.layout.dashboard_day_add_customer_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final DashboardDaySaleleadCustomerStatDTO.DetailInfo item = this.getItem(position);
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // An empty or null name shows the placeholder "未知". The other fields fall back to "" so
        // that a recycled holder never keeps the previous row's text.
        if (item.getCustomerName() != null&&!"".equals(item.getCustomerName())) {
            holder.textViewName.setText(item.getCustomerName());
        } else {
            holder.textViewName.setText("未知");
        }
        if (item.getCustomerPhone() != null) {
            holder.textViewPhone.setText(item.getCustomerPhone());
        } else {
            holder.textViewPhone.setText("");
        }
        if (item.getMergeSource() != null) {
            holder.textViewSource.setText(item.getMergeSource());
        } else {
            holder.textViewSource.setText("");
        }
        // The two single-letter codes "O" and "F" are mapped to display labels. Any other code is
        // shown as it is, so "A" shows "A", and null shows a blank.
        if (item.getWillingLevel() != null) {
            if(item.getWillingLevel().equals("O")){
                holder.textViewWillingLevel.setText("成交");
            }else if(item.getWillingLevel().equals("F")){
                holder.textViewWillingLevel.setText("战败");
            }else{
                holder.textViewWillingLevel.setText(item.getWillingLevel()+"");
            }
        } else {
            holder.textViewWillingLevel.setText("");
        }
        if (item.getModelStat() != null) {
            holder.textViewCarType.setText(item.getModelStat());
        } else {
            holder.textViewCarType.setText("");
        }
        // This listener replaces the one set above. Every tap repeats the local lookup before it
        // goes to the network.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Customer customer = CustomerService.getInstance().getCurrentCurrentByPhone(item.getCustomerPhone());
                if(customer==null){
                    // The fallback lookup passes null as its second argument and is only reached
                    // when no current customer matches the phone.
                    customer=CustomerService.getInstance().getByPhoneOwn(item.getCustomerPhone(),null);
                }
                if(customer!=null){
                    toCustomerDetailInfo(customer);
                }else {
                    // The remote query runs only when neither local lookup matched. A null
                    // response or null data does nothing, and a failure only runs the base
                    // callback, so the tap opens no screen.
                    CustomerRemoteService.getInstance().query(item.getCustomerPhone(), new AsyncCallBack<Response<CustomerDTO>>() {
                        @Override
                        public void onSuccess(Response<CustomerDTO> customerDTO) {
                            super.onSuccess(customerDTO);
                            if(customerDTO!=null&&customerDTO.getData()!=null){
                                Customer customer= customerDTO.getData().toCustomer();
                                // The fetched customer is saved locally before navigating, so the
                                // detail screen gets the id of the saved record.
                                CustomerService.getInstance().save(customer);
                                toCustomerDetailInfo(customer);
                            }
                        }
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * The branch order matters because the status "战败客户" appears in the first two tests. It goes
     * to the willing screen only when its lose source is "意向客户"; any other lose source falls
     * through to the booking screen. For example, status "战败客户" with lose source "意向客户" opens
     * CustomerInfoWillingScreen with the lose flag. Exceptions are caught and printed, so a failed
     * launch just logs.
     */
    private void toCustomerDetailInfo(Customer customer) {
        //进入详细页面
        try {
            if ("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus()) || ("战败客户".equals(customer.getStatus()) && "意向客户".equals(customer.getLoseSource()))) {//有效客户、申请战败
                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                intent.putExtra("key_customer_id", customer.getId());
                // The lose flag and sale event id are added only for lost customers, and the sale
                // event id is left out when it is null.
                if ("战败客户".equals(customer.getStatus())) {
                    intent.putExtra("key_customer_is_lose", "lose");
                    if (customer.getSaleEventId() != null) {
                        intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    }
                }
                context.startActivity(intent);
            } else if ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {//订车客户、订车申请战败
                Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                // A lost customer reaching the booking screen also gets
                // key_lose_booking_customer_id set to "1".
                if ("战败客户".equals(customer.getStatus())) {
                    intent.putExtra("key_lose_booking_customer_id", "1");
                    intent.putExtra("key_customer_is_lose", "lose");
                    if (customer.getSaleEventId() != null) {
                        intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    }
                }
                intent.putExtra("key_customer_id", customer.getId());
                context.startActivity(intent);
            } else {
                // Every other status lands on the deal screen, which receives the sale event id
                // whenever one is present, whatever the status.
                Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                intent.putExtra("key_customer_id", customer.getId());
                if (customer.getSaleEventId() != null) {
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the six views once per inflated item. Each id must exist in
     * dashboard_day_add_customer_item, or the field stays null and binding fails.
     */
    static class Holder extends ViewHolder{
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewSource;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public LinearLayout linearLayoutInfo;
        public Holder(View v){
            super(v);
            linearLayoutInfo= (LinearLayout) v.findViewById(R.id.linear_dashboard_day_add_customer);
            textViewName= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_customer_name);
            textViewPhone= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_customer_phone);
            textViewSource= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_customer_source);
            textViewWillingLevel= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_customer_willinglevel);
            textViewCarType= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_customer_cartype);
        }
    }

}
