/*
 * Binds dashboard customer summaries (DashBoardCustomerDTO) into list rows and sets what each row
 * does when tapped. onBindViewHolder fills the text views, then looks the customer up in the local
 * CustomerService store by phone and id. When a local Customer exists, row taps open its detail
 * screen directly through getClickListenerToInfo. Otherwise getClickListenerToInfo2 calls
 * toCustomerInfoDetail, which fetches the customer remotely, saves it and routes it by status in
 * toCustomerInfoByStatus. Rows owned by another consultant hide the call button and only show a
 * toast when tapped.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Holders are built by onCreateViewHolder and filled per position by onBindViewHolder; context,
 * inflater and getItem are inherited from HolderAdapter rather than declared here.
 */
public class DashboardRecivedCustomerListAdapter extends HolderAdapter<DashBoardCustomerDTO, DashboardRecivedCustomerListAdapter.Holder> {

    private String mContent;

    public DashboardRecivedCustomerListAdapter(Context context, List<DashBoardCustomerDTO> data, String content) {
        super(context, data);
        mContent = content;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Every row uses the same item layout; the Holder constructor finds its child views once,
        // so binding a recycled row needs no further lookups.
        View view = inflater.inflate(R.layout.dashboard_received_customer_list_item, null);
        return new Holder(view);
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        // Name and phone are written only when non-null; the remaining views are set or hidden on
        // every bind.
        final DashBoardCustomerDTO item = getItem(position);
        if (item.getName() != null) {
            holder.textViewName.setText(item.getName());
        }
        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        }
        // getStatus() is dereferenced directly, so every item needs a non-null status. For these
        // three closed statuses, a present willing level switches the label to "等级" and shows the
        // status's first two characters, e.g. "成交客户" shows "成交"; without a level the full status
        // is shown under "意向等级".
        if (item.getStatus().equals("保有客户") || item.getStatus().equals("成交客户")
                || item.getStatus().equals("战败客户")) {
            if (item.getWillingLevel() == null) {
                holder.textViewWillingLevel.setText(item.getStatus());
                holder.textViewWillingLevelLabel.setText("意向等级");
            } else {
                holder.textViewWillingLevel.setText(item.getStatus().substring(0, 2));
                holder.textViewWillingLevelLabel.setText("等级");
            }
        } else {
            // For any other status the willing level drives the text: null shows "-", "O" shows
            // "成交" under "等级", "F" shows "战败", and any other level is shown as it is.
            if (item.getWillingLevel() == null) {
                holder.textViewWillingLevel.setText("-");
                holder.textViewWillingLevelLabel.setText("意向等级");
            } else if (item.getWillingLevel().equals("O")) {
                holder.textViewWillingLevelLabel.setText("等级");
                holder.textViewWillingLevel.setText("成交");
            } else if (item.getWillingLevel().equals("F")) {
                holder.textViewWillingLevelLabel.setText("意向等级");
                holder.textViewWillingLevel.setText("战败");
            } else {
                holder.textViewWillingLevel.setText(item.getWillingLevel());
                holder.textViewWillingLevelLabel.setText("意向等级");
            }
        }
        // The car type is cleared explicitly when empty, so a recycled row does not keep the
        // previous item's model.
        if (StringUtil.isNotEmpty(item.getModelStat())) {
            holder.textViewCarType.setText(item.getModelStat());//意向车型
        } else {
            holder.textViewCarType.setText("");
        }
        // The tag view is collapsed with GONE when StringUtil reports the tag empty. The
        // creating-reason view below checks only for null, so an empty merge source still leaves
        // that view visible.
        if (StringUtil.isNotEmpty(item.getUserTag())) {
            holder.textViewUserTag.setVisibility(View.VISIBLE);
            holder.textViewUserTag.setText(item.getUserTag());
        } else {
            holder.textViewUserTag.setVisibility(View.GONE);
        }
        //创建原因
        if (item.getMergeSource() != null) {
            holder.textViewCreatingReason.setVisibility(View.VISIBLE);
            holder.textViewCreatingReason.setText(item.getMergeSource());
        } else {
            holder.textViewCreatingReason.setVisibility(View.GONE);
        }

        // The local record decides two things: which ids the call button carries, and whether a
        // row tap can open details without a network request.
        Customer customer = CustomerService.getInstance().getByPhone(item.getPhone(), item.get_id());
        if (customer != null) {//本地有
            // With a local record, the call carries that customer's remote id, and the item's _id
            // serves as the sale event id.
            holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(item.getPhone(),customer.getRemoteId(),item.get_id()));
            // Only the assigned consultant sees the call button and can open details. For anyone
            // else the status view is shown and both tap areas only toast "客户被重新分配". The call
            // listener is attached even while the button is hidden.
            if (App.getLoginUser().getId().equals(item.getConsultant_id())) {//判断客户归属是否自己
                holder.imageButtonPhone.setVisibility(View.VISIBLE);
                holder.textViewStatus.setVisibility(View.GONE);
                holder.linearLayoutNamePhone.setOnClickListener(getClickListenerToInfo(customer));
                holder.linearLayoutOhter.setOnClickListener(getClickListenerToInfo(customer));
            } else {
                holder.imageButtonPhone.setVisibility(View.GONE);
                holder.textViewStatus.setVisibility(View.VISIBLE);
                holder.linearLayoutNamePhone.setOnClickListener(getClickListenerRedistribute());
                holder.linearLayoutOhter.setOnClickListener(getClickListenerRedistribute());
            }
        } else {//本地无
            // Without a local record, the call uses the DTO's own customerId and saleEventId, and
            // row taps go through the remote fetch in toCustomerInfoDetail.
            holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(item.getPhone(),item.getCustomerId(),item.getSaleEventId()));
            if (App.getLoginUser().getId().equals(item.getConsultant_id())) {
                holder.imageButtonPhone.setVisibility(View.VISIBLE);
                holder.textViewStatus.setVisibility(View.GONE);
                holder.linearLayoutNamePhone.setOnClickListener(getClickListenerToInfo2(item));
                holder.linearLayoutOhter.setOnClickListener(getClickListenerToInfo2(item));
            } else {
                holder.imageButtonPhone.setVisibility(View.GONE);
                holder.textViewStatus.setVisibility(View.VISIBLE);
                holder.linearLayoutNamePhone.setOnClickListener(getClickListenerRedistribute());
                holder.linearLayoutOhter.setOnClickListener(getClickListenerRedistribute());
            }
        }
        //战败原因
        if(item.getLoseReason() != null){
            // Lose reasons are joined with "-", and no separator follows the last element because
            // i+1 then equals the length: ["a","b","c"] becomes "a-b-c". An empty array still
            // makes both views visible, with empty text.
            holder.textViewLoseReasonTitle.setVisibility(View.VISIBLE);
            holder.textViewLoseReason.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            for(int i = 0;i <item.getLoseReason().length;i++){
                sb.append(item.getLoseReason()[i]);
                if(i+1 != item.getLoseReason().length){
                    sb.append("-");
                }
            }
            holder.textViewLoseReason.setText(sb.toString());
        }else{
            holder.textViewLoseReasonTitle.setVisibility(View.GONE);
            holder.textViewLoseReason.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a locally stored Customer to a detail screen by its status. Screens are started for a
     * result through a cast of context, so the adapter's context must be a FragmentActivity or the
     * tap throws ClassCastException. The booking screen uses request code 0; the other screens use
     * 5.
     */
    public android.view.View.OnClickListener getClickListenerToInfo(final Customer customer) {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Statuses "有效客户" and "申请战败" open the willing screen with both the customer id and
                // the sale event id.
                if ("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                } else if ("订车客户".equals(customer.getStatus()) || "订车申请战败"
                        .equals(customer.getStatus())) {
                    // The booking screen receives only the customer id, not the sale event id.
                    Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                } else if ("订车客户".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
                    // A status of "战败客户" arrives here, and the customer's lose source picks the
                    // screen. "订车客户" opens the booking screen with key_lose_booking_customer_id
                    // set; any other source opens the willing screen. Both carry the "lose" flag
                    // and the sale event id.
                    Intent intent = null;
                    if (customer.getLoseSource() != null && "订车客户".equals(customer.getLoseSource())) {
                        intent = new Intent(context, CustomerInfoBookingScreen.class);
                        intent.putExtra("key_lose_booking_customer_id", "1");
                    } else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                    }
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    intent.putExtra("key_customer_is_lose", "lose");
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                } else { // 成交客户
                    // Every status not matched above, including null, ends on the deal screen.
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
     * Used for rows with no local record. The fetch, save and navigation all happen inside
     * toCustomerInfoDetail, so nothing opens until the server responds.
     */
    public android.view.View.OnClickListener getClickListenerToInfo2(final DashBoardCustomerDTO item) {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                toCustomerInfoDetail(item);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * phone, remoteId and saleEventId are captured when the row is bound, not read again at tap
     * time.
     */
    public android.view.View.OnClickListener getClickListenerToPhone(final String phone, final String remoteId, final String saleEventId) {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The button is disabled for 3000 ms, so repeated taps in that window start no
                // second call. The Handler is created in onClick on the main thread, so the
                // re-enable also runs on the UI thread.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setEnabled(true);

                    }
                }, 3000);
                // getUseIpPhone() is a Boolean object, so the null check comes before unboxing,
                // and null counts as disabled. When the flag is true, PhoneCallModeScreen gets the
                // phone, remote id, sale event id and the from-customer reason. Otherwise
                // UIUtil.call dials with only the phone and sale event id.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {//判断是否启用网络电话
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", phone);
                    intent.putExtra("key_customer_remote_id", remoteId);
                    intent.putExtra("key_customer_saleevent_id", saleEventId);
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, phone,saleEventId);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Used for rows belonging to another consultant: a tap only shows a toast and never navigates.
     */
    public android.view.View.OnClickListener getClickListenerRedistribute() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                UIUtil.toastCenter("客户被重新分配");
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Looks the customer up remotely by the item's _id. On success with data, the DTO is converted
     * to a Customer and saved through CustomerService before navigating. Null data means the
     * server no longer has the customer, so a long toast is shown and nothing opens.
     */
    public void toCustomerInfoDetail(final DashBoardCustomerDTO item) {
        CustomerRemoteService.getInstance().queryBySId(item.get_id(), new AsyncCallBack<Response<CustomerDTO>>() {

            @Override
            public void onSuccess(Response<CustomerDTO> t) {
                super.onSuccess(t);
                if (t.getData() != null) {
                    Customer customer = t.getData().toCustomer();
                    CustomerService.getInstance().save(customer);
                    toCustomerInfoByStatus(customer);
                } else {
                    UIUtil.toastLong("服务端客户已删除");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure shows strMsg only when it is non-empty; otherwise it passes silently.
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
            }

        });
    }

    /**
     * Unlike getClickListenerToInfo, this uses plain startActivity, so no result comes back and
     * context needs no FragmentActivity cast. "战败客户" shares the willing screen with "有效客户" and
     * "申请战败" but also adds the "lose" flag and the sale event id. Booking statuses pass only the
     * customer id, and all remaining statuses open the deal screen with both ids.
     */
    public void toCustomerInfoByStatus(Customer item) {
        if ("有效客户".equals(item.getStatus()) || "申请战败".equals(item.getStatus()) || "战败客户".equals(item.getStatus())) {
            Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
            intent.putExtra("key_customer_id", item.getId());
            if ("战败客户".equals(item.getStatus())) {
                XLog.d("88888888 DashboardRecivedCustomerListAdapter toCustomerInfoByStatus " + item.getStatus());
                intent.putExtra("key_customer_is_lose", "lose");
                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
            }

            context.startActivity(intent);
        } else if ("订车客户".equals(item.getStatus()) || "订车申请战败".equals(item.getStatus())) {
            XLog.d("uuu DashboardRecivedCustomerListAdapter toCustomerInfoByStatus");
            XLog.d("~~~ ~~~2状态" + (item != null && item.getStatus() != null ? item.getStatus() : "66y%"));
            Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
            intent.putExtra("key_customer_id", item.getId());
            context.startActivity(intent);
        } else {
            XLog.d("uuu DashboardRecivedCustomerListAdapter toCustomerInfoByStatus");
            XLog.d("ooooo  DashboardRecivedCustomerListAdapter toCustomerInfoByStatus");
            Intent intent = new Intent(context, CustomerInfoDealScreen.class);
            intent.putExtra("key_customer_id", item.getId());
            intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
            context.startActivity(intent);
        }
    }

    /**
     * Caches one row's child views. linearLayoutNamePhone and linearLayoutOhter are the two tap
     * areas, and onBindViewHolder always gives them the same listener.
     */
    static class Holder extends ViewHolder {
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevelLabel;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public TextView textViewCreatingReason;//创建原因
        public TextView textViewUserTag;
        public ImageButton imageButtonPhone;
        public TextView textViewStatus;
        public TextView textViewLoseReasonTitle;
        public TextView textViewLoseReason;
        public LinearLayout linearLayoutOhter;
        public LinearLayout linearLayoutNamePhone;

        /**
         * Each view is looked up inside this row's own view, so each holder refers only to its own
         * row.
         */
        public Holder(View view) {
            super(view);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id
                    .linear_layout_dashboard_received_customer_list_item_info);
            textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_phone);
            textViewWillingLevelLabel = (TextView) view.findViewById(R.id
                    .text_view_dashboard_received_customer_list_item_willing_level_lable);
            textViewWillingLevel = (TextView) view.findViewById(R.id
                    .text_view_dashboard_received_customer_list_item_willing_level);
            textViewCarType = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_car_type);//意向车型
            textViewCreatingReason = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_create_reason);//创建原因
            textViewUserTag = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_user_tag);//用户标签

            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_dashboard_received_customer_list_item_phone);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_reject_status);
            textViewLoseReasonTitle = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_lose_reason_titile);
            textViewLoseReason = (TextView) view.findViewById(R.id.text_view_dashboard_received_customer_list_item_lose_reason);
            linearLayoutOhter = (LinearLayout) view.findViewById(R.id.linear_layout_received_customer_list_item_other_info);
            linearLayoutNamePhone = (LinearLayout) view.findViewById(R.id.dashboard_received_customer_list_item_name_phone);
        }
    }
}
