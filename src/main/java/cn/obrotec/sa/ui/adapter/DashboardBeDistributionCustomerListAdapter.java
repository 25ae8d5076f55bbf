/*
 * Binds dashboard customer rows for the new-deal list, showing name, willing level and phone, and
 * wires two click targets per row. Each bind resolves the row to a locally stored customer through
 * CustomerService. It then compares the logged-in user's id with the row's consultant id to decide
 * whether the row offers a call button and a detail link or only a status label. Both listeners
 * come from the public factory methods at the bottom, which capture the values they need at bind
 * time.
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
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class DashboardBeDistributionCustomerListAdapter extends HolderAdapter<DashBoardCustomerDTO, DashboardBeDistributionCustomerListAdapter.Holder> {

  public DashboardBeDistributionCustomerListAdapter(Context context, List<DashBoardCustomerDTO> items) {
    super(context, items);
  }

  @Override
  protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {

    // Each row inflates the same new-deal item layout; the holder caches its child views so
    // binding does no further lookups.
    return new Holder(inflater.inflate(R.layout.dashboard_new_deal_customer_list_item, null));
  }

  /**
   * Every branch below sets text and listeners explicitly, including null, so a holder bound
   * earlier to another row keeps nothing from it. For example, a null willing level shows "-" and
   * a null phone shows an empty string.
   */
  @Override
  protected void onBindViewHolder(Holder holder, int position) {
    final DashBoardCustomerDTO item = getItem(position);
    holder.textViewName.setText(item.getName());
    if (item.getWillingLevel() == null) {
      holder.textViewWillingLevel.setText("-");
    }else {
      holder.textViewWillingLevel.setText(item.getWillingLevel());
    }
    if (item.getPhone() != null) {
      holder.textViewPhone.setText(item.getPhone());
    }else {
      holder.textViewPhone.setText("");
    }
    // Looks up the local customer by phone plus sale event. Without a match the call button has its
    // listener cleared here and the row's detail link is cleared below.
    Customer customer = CustomerService.getInstance().getByPhone(item.getPhone(), item.getSaleEventId());
    if (customer != null) {
      holder.imageButtonPhone.setOnClickListener(getClickListenerToPhone(item.getPhone(), customer.getRemoteId(), item.getSaleEventId()));
    } else {
      holder.imageButtonPhone.setOnClickListener(null);
    }

    // Only rows owned by the logged-in user get the call button and, when a local customer was
    // found, a link to its detail screen. Rows of other consultants show the status label instead
    // and have no click on the info area.
    if (App.getLoginUser().getId().equals(item.getConsultant_id())) {//同一销售
      holder.imageButtonPhone.setVisibility(View.VISIBLE);
      holder.textViewStatus.setVisibility(View.GONE);
      holder.linearLayoutInfo.setOnClickListener(customer != null ? getClickListenerToInfo(customer.getId()) : null);
    } else {//非同一销售
      holder.imageButtonPhone.setVisibility(View.GONE);
      holder.textViewStatus.setVisibility(View.VISIBLE);
      holder.linearLayoutInfo.setOnClickListener(null);
    }

  }

  static class Holder extends ViewHolder {

    public LinearLayout linearLayoutInfo;
    public TextView textViewName;
    public ImageButton imageButtonPhone;
    public TextView textViewStatus;
    public TextView textViewPhone;
    public TextView textViewWillingLevel;

    public Holder(View view) {
      super(view);

      linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_dashboard_new_deal_customer_list_item_info);
      textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_name);
      imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_dashboard_new_deal_customer_list_item_phone);
      textViewStatus = (TextView) view.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_reject_status);
      textViewPhone = (TextView) view.findViewById(R.id.text_view_dashboard_new_deal_customer_list_item_phone);
      textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_cdashboard_new_deal_customer_list_item_willing_level);

    }

  }

  /**
   * Opens the customer detail screen for the local customer id, not the remote id, passed under
   * the "key_customer_id" extra.
   */
  public View.OnClickListener getClickListenerToInfo(final Long id){

    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(context, CustomerInfoDealNewScreen.class);
        intent.putExtra("key_customer_id", id);
        context.startActivity(intent);
        NBSEventTraceEngine.onClickEventExit();
      }
    };

  }
  /**
   * Builds the call button listener from the phone, remote customer id and sale event id captured
   * at bind time.
   */
  public View.OnClickListener getClickListenerToPhone(final String phone, final String remoteId, final String saleEventId) {
    return new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The clicked button is disabled and re-enabled 3000 ms later through a Handler on the
        // calling thread, so rapid taps cannot start several calls.
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            v.setEnabled(true);
          }
        }, 3000);  // 只能每3秒进入一次
        // A null IP-phone flag counts as false. Only an explicit true routes the call through
        // PhoneCallModeScreen with the three customer values as extras; otherwise UIUtil places
        // the call directly.
        if(App.getLoginUser().getUseIpPhone() != null
            && App.getLoginUser().getUseIpPhone()){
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
