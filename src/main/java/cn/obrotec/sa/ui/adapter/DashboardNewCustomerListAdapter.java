/*
 * Binds dashboard customer rows that show contact details, willing level, intended model, tag,
 * creating reason and lose reasons, and wires a call button and a row tap. Each bind sets the
 * optional views to VISIBLE or GONE explicitly, then looks up a stored Customer by phone and sale
 * event id. That lookup decides which remote id the call listener gets and which detail listener
 * the row gets. Whether the login user matches the row's consultant decides if the call button or
 * the status text shows. The detail listeners cast the context to FragmentActivity, and the call
 * listener reads the login user's IP-phone setting at tap time.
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
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class DashboardNewCustomerListAdapter extends HolderAdapter<DashBoardCustomerDTO, DashboardNewCustomerListAdapter.Holder> {

    private String mContent;

    public DashboardNewCustomerListAdapter(Context context, List<DashBoardCustomerDTO> dataList, String content) {
        super(context, dataList);
        mContent = content;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.dashboard_new_customer_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {

        DashBoardCustomerDTO item = getItem(position);

        // A null name or phone leaves the view's existing text unchanged.
        if (item.getName() != null) {
            holder.textViewName.setText(item.getName());
        }

        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        }

        // getStatus must not be null, since equals is called on it. Rows with status 保有客户 or 战败客户
        // hide the willing level. All other rows show it, with "-" for a null level.
        if(!(item.getStatus().equals("保有客户") || item.getStatus().equals("战败客户"))) {
            holder.textViewWillingLevel.setVisibility(View.VISIBLE);
            if (item.getWillingLevel() == null) {
                holder.textViewWillingLevel.setText("-");
            } else {
                holder.textViewWillingLevel.setText(item.getWillingLevel());
            }
        }else {
            holder.textViewWillingLevel.setVisibility(View.GONE);
        }

        // Shows only the last entry of the car-type array; for example, {"A","B","C"} shows "C".
        // An empty array throws an index error, which is caught, logged and turned into empty
        // text.
        if (item.getCarType() != null) {
            try {
                String[] carType = item.getCarType();
                holder.textViewCarType.setText(carType[carType.length-1]);
            }catch (Exception e) {
                XLog.d("意向车型解析失败："+ e.getMessage() );
                holder.textViewCarType.setText("");
            }

        } else {
            holder.textViewCarType.setText("");
        }

        // The tag and the creating reason each get VISIBLE or GONE on every bind, so no earlier
        // visibility state carries over.
        if (StringUtil.isNotEmpty(item.getUserTag())) {
            holder.textViewUserTag.setVisibility(View.VISIBLE);
            holder.textViewUserTag.setText(item.getUserTag());
        } else {
            holder.textViewUserTag.setVisibility(View.GONE);
        }

        if(item.getMergeSource() != null) {
            holder.textViewCreatingReason.setVisibility(View.VISIBLE);
            holder.textViewCreatingReason.setText(item.getMergeSource());
        }else{
            holder.textViewCreatingReason.setVisibility(View.GONE);
        }

        // The phone listener is set in both branches. Its remote id comes from the stored customer
        // when one exists.
        Customer customer = CustomerService.getInstance().getByPhone(item.getPhone(), item.getSaleEventId());
        if (customer != null) {
            holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(item.getPhone(), customer.getRemoteId(), item.getSaleEventId()));
            // The login user's id must be non-null. A match shows the call button, hides the
            // status text and makes the row clickable. A mismatch reverses both views and clears
            // the row listener.
            if (App.getLoginUser().getId().equals(item.getConsultant_id())){
                holder.imageButtonPhone.setVisibility(View.VISIBLE);
                holder.textViewStatus.setVisibility(View.GONE);
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo(customer));
            }else{
                holder.imageButtonPhone.setVisibility(View.GONE);
                holder.textViewStatus.setVisibility(View.VISIBLE);
                holder.linearLayoutInfo.setOnClickListener(null);
            }
        } else {
            // With no stored customer, the DTO id is passed in the remote-id position.
            holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(item.getPhone(), item.getId(), item.getSaleEventId()));
            if (App.getLoginUser().getId().equals(item.getConsultant_id())) {
                holder.imageButtonPhone.setVisibility(View.VISIBLE);
                holder.textViewStatus.setVisibility(View.GONE);
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo2(customer));
            } else {
                holder.imageButtonPhone.setVisibility(View.GONE);
                holder.textViewStatus.setVisibility(View.VISIBLE);
                holder.linearLayoutInfo.setOnClickListener(null);
            }
        }
        // Joins the lose reasons with "-" between entries; for example, {"A","B","C"} gives
        // "A-B-C" and a single entry gives no dash. An empty array shows the title with empty
        // text.
        if(item.getLoseReason() != null) {
            holder.textViewLoseReasonTitle.setVisibility(View.VISIBLE);
            holder.textViewLoseReason.setVisibility(View.VISIBLE);
            StringBuffer losereason = new StringBuffer();
            for (int i = 0; i < item.getLoseReason().length; i++) {
                losereason.append(item.getLoseReason()[i]);
                if (i + 1 != item.getLoseReason().length) {
                    losereason.append("-");
                }
            }
            holder.textViewLoseReason.setText(losereason.toString());
        }else{
            holder.textViewLoseReasonTitle.setVisibility(View.GONE);
            holder.textViewLoseReason.setVisibility(View.GONE);
        }
    }


    /**
     * Caches every child view once for each inflated item. Several ids are the same ones the
     * expected-to-store item uses for its matching views.
     */
    static class Holder extends ViewHolder {

        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;

        public TextView textViewCarType;
        public TextView textViewCreatingReason;
        public TextView textViewUserTag;
        public ImageButton imageButtonPhone;
        public TextView textViewStatus;
        public TextView textViewLoseReasonTitle;
        public TextView textViewLoseReason;

        public Holder(View view) {
            super(view);

            this.linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_dashboard_new_customer_list_item_info);
            this.textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_name);
            this.textViewPhone = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_phone);
            this.textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_cdashboard_new_customer_list_item_willing_level);
            this.textViewCarType = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_car_type);
            this.textViewCreatingReason = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_create_reason);
            this.textViewUserTag = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_user_tag);
            this.imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_dashboard_new_customer_list_item_phone);
            this.textViewStatus = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_reject_status);
            this.textViewLoseReasonTitle =  (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_lose_reason_titile);
            this.textViewLoseReason = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_lose_reason);
        }
    }

    /**
     * Routes by status the same way as the expected-to-store adapter's listener, and writes an
     * XLog line before each launch.
     */
    public View.OnClickListener getClickListenerToInfo(final Customer customer) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Constant-first equals means a null status skips the first three branches and
                // opens the deal screen.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 按客户状态打开对应的详情页
                if("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }else if("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus())) {
                    // Booking-status customers get request code 0 and no sale event id. The other
                    // branches use request code 5 and pass both ids.
                    Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                }else if("订车客户".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
                    // Reached for status 战败客户. A 订车客户 lose source picks the booking screen with
                    // the "1" extra; otherwise the willing screen opens. Both carry the "lose"
                    // flag.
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
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }else{
                    Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("333333333333333");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Takes the Customer itself and checks for null at click time rather than at bind time.
     */
    public View.OnClickListener getClickListenerToInfo2(final Customer customer) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The exit call runs before returning, so the trace bracket opened above is closed
                // on this path too.
                if (customer == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // 按客户状态打开对应的详情页
                if("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }else if("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus())) {
                    Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                }else if("订车客户".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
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
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }else{
                    Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("333333333333333");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * The phone, remote id and sale event id are captured when the row is bound. The login user's
     * IP-phone setting is read only when the button is tapped.
     */
    public View.OnClickListener getClickListenerToPhone(final String phone, final String remoteId, final String saleEventId) {

        return new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 防止重复点击，3秒后恢复
                view.setEnabled(false);
                // The Handler binds to the clicking thread's looper, which is the UI thread for
                // clicks, so the re-enable runs there after 3000 ms. The Runnable keeps the view
                // referenced until then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000);

                // getUseIpPhone returns a Boolean that may be null; checking null first keeps the
                // unboxing from throwing. When true, the call-mode screen opens with the customer
                // extras; otherwise UIUtil.call receives the phone and sale event id.
                if(App.getLoginUser().getUseIpPhone()!=null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", phone);
                    intent.putExtra("key_customer_remote_id", remoteId);
                    intent.putExtra("key_customer_saleevent_id", saleEventId);
                    context.startActivity(intent);
                }else {
                    UIUtil.call(context, phone, saleEventId);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }
}
