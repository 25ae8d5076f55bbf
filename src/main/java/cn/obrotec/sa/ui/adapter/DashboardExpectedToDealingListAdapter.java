/*
 * Lists customers expected to deal, with name, phone, order time, model, deposit and source. A row
 * is tappable only when the logged-in user is that row's consultant. onBindViewHolder fills the
 * views, then looks up a stored Customer by phone and sale event id. A found customer gets a
 * listener that routes by status to the willing, booking or deal screen through
 * startActivityForResult, while a missing one gets a listener that opens the willing screen with
 * only the row id. The adapter's context must be a FragmentActivity for the first listener's cast.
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
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;
import java.util.List;

public class DashboardExpectedToDealingListAdapter extends HolderAdapter<DashBoardCustomerDTO, DashboardExpectedToDealingListAdapter.Holder> {
	private String mContent;
	public DashboardExpectedToDealingListAdapter(Context context, List<DashBoardCustomerDTO> list, String content) {
		super(context, list);
		mContent = content;
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// The null parent means the item layout's root layout parameters are not resolved against
		// the list.
		return new Holder(inflater.inflate(R.layout.dashboard_expected_to_dealing_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final DashBoardCustomerDTO item = getItem(position);
		
		// Unlike the other fields, name and phone are left untouched when null, so the views keep
		// whatever text they already had.
		if (item.getName() != null) {
			holder.textViewName.setText(item.getName());
		}
		
		if (item.getPhone() != null) {
			holder.textViewPhone.setText(item.getPhone());
		}
		
		// 预定时间
		if (item.getOrderOn() > 0) {
			// Only positive order times are formatted; zero, a negative value or an exception from
			// formatting leaves the field empty.
			try {
				holder.textViewOrderOn.setText(Constants.SDF_YMD_HM.format(item.getOrderOn()));
			} catch (Exception e) {
				holder.textViewOrderOn.setText("");
			}
		} else {
			holder.textViewOrderOn.setText("");
		}
		
		if (StringUtil.isNotEmpty(item.getModelStat())) {
			holder.textViewCarType.setText(item.getModelStat());
		} else {
			holder.textViewCarType.setText("");
		}
		
		// The deposit is first rounded to a whole number with the pattern "##0" (for example,
		// 1999.6 becomes "2000"), then passed to StringUtil.fmtMicrometer and given a currency
		// suffix; a negative deposit or an exception leaves the field empty.
		if (item.getDeposit() >= 0) {
			try {
				holder.textViewDeposit.setText(StringUtil.fmtMicrometer(new DecimalFormat("##0").format(item.getDeposit()))+"元");
			} catch (Exception e) {
				holder.textViewDeposit.setText("");
			}
		} else {
			holder.textViewDeposit.setText("");
		}
		
		// 预定来源
		if (item.getMergeSource() != null) {
			// The source section is shown or hidden as a whole, and the text is set only when it
			// is shown.
			holder.textViewSource.setText(item.getMergeSource());
			holder.linearLayoutSource.setVisibility(View.VISIBLE);
		} else {
			holder.linearLayoutSource.setVisibility(View.GONE);
		}
		
		// This lookup runs on every bind, and its result decides which listener the row receives.
		Customer customer = CustomerService.getInstance().getByPhone(item.getPhone(),item.getSaleEventId());
		if(customer != null){
			// Rows owned by another consultant get a null listener, so a row view bound again
			// loses any listener it had before; the logged-in user must be non-null here.
			if(App.getLoginUser().getId().equals(item.getConsultant_id())){
				holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo(customer));
			}else{
				holder.linearLayoutInfo.setOnClickListener(null);
			}
		}else{
			if(App.getLoginUser().getId().equals(item.getConsultant_id())){
				holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo2(item.getId()));
			}else{
				holder.linearLayoutInfo.setOnClickListener(null);
			}
		}
		
	}

	/**
	 * Routes by the customer's status at click time: two statuses open the willing screen with
	 * request code 5, and two others open the booking screen with code 0. The lost status opens
	 * the booking or willing screen depending on getLoseSource and adds the lose flag, and any
	 * other status opens the deal screen with code 5. Every branch casts context to
	 * FragmentActivity.
	 */
	public View.OnClickListener getClickListenerToInfo(final Customer customer) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if("\u6709\u6548\u5ba2\u6237".equals(customer.getStatus())
						||"\u7533\u8bf7\u6218\u8d25".equals(customer.getStatus())
				){
					Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
					intent.putExtra("key_customer_id",customer.getId());
					intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
					((FragmentActivity)context).startActivityForResult(intent, 5);
				}else if("\u8ba2\u8f66\u5ba2\u6237".equals(customer.getStatus())||
						"\u8ba2\u8f66\u7533\u8bf7\u6218\u8d25".equals(customer.getStatus())
				){
					Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
					
					intent.putExtra("key_customer_id",customer.getId());
					((FragmentActivity)context).startActivityForResult(intent, 0);
				
				}else if("\u8ba2\u8f66\u5ba2\u6237".equals(customer.getStatus())||
						"\u6218\u8d25\u5ba2\u6237".equals(customer.getStatus())
				){
					Intent intent;
					// A lost customer whose lose source matches the booking status opens the
					// booking screen with the lose-booking marker; any other lose source,
					// including null, opens the willing screen.
					if(customer.getLoseSource() != null && "\u8ba2\u8f66\u5ba2\u6237".equals(customer.getLoseSource())){
						intent = new Intent(context, CustomerInfoBookingScreen.class);
						intent.putExtra("key_lose_booking_customer_id","1");
					}else{
						intent = new Intent(context, CustomerInfoWillingScreen.class);
					}
			
					intent.putExtra("key_customer_id",customer.getId());
					intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
					intent.putExtra("key_customer_is_lose", "lose");
					((FragmentActivity) context).startActivityForResult(intent, 5);
				
				} else {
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
	 * Used when no stored Customer matches. It opens the willing screen with only the row's id
	 * through a plain startActivity, so no result comes back and no FragmentActivity cast is
	 * needed.
	 */
	public View.OnClickListener getClickListenerToInfo2(final String id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
				intent.putExtra("key_customer_id",id);
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}

	/**
	 * Resolves the row container, the source section and the text views once by id from the item
	 * layout; binding fails if any id is missing.
	 */
	static class Holder extends ViewHolder {
		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewOrderOn;
		public TextView textViewCarType;
		public TextView textViewDeposit;
		public LinearLayout linearLayoutSource;
		public TextView textViewSource;
		public Holder(View view) {
			super(view);
			linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_dashboard_new_customer_list_item_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_phone);
			textViewOrderOn = (TextView) view.findViewById(R.id.text_view_cdashboard_new_customer_list_item_orderOn);
			textViewCarType = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_modelStat);
			textViewDeposit = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_deposit);
			linearLayoutSource = (LinearLayout) view.findViewById(R.id.linear_layout_dashboard_new_customer_list_item_source_title);
			textViewSource = (TextView) view.findViewById(R.id.text_view_dashboard_new_customer_list_item_source);
		}
	}

}
