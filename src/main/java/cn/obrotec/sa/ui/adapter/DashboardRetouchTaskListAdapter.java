/*
 * Binds dashboard customer follow-up rows to a list item layout and sends taps on a row to a
 * customer detail screen. The base adapter supplies inflater, context and getItem.
 * onCreateViewHolder inflates a row, and Holder caches its views. onBindViewHolder fills those
 * views from each DashBoardCustomerDTO, looks up the locally stored Customer by phone and sale
 * event id, and attaches a click listener only when the logged-in user is the item's consultant.
 * The listener chooses the detail screen from the customer's status string.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Date;
import java.util.List;

public class DashboardRetouchTaskListAdapter extends HolderAdapter<DashBoardCustomerDTO,DashboardRetouchTaskListAdapter.Holder>{

	public DashboardRetouchTaskListAdapter(Context context, List<DashBoardCustomerDTO> items) {
		super(context, items);
	}

	 /**
	  * Looks up the row's views once per inflated row so binding avoids repeated findViewById
	  * calls; textViewStatus is the label that onBindViewHolder shows or hides by ownership.
	  */
	 static class Holder extends ViewHolder{
		 	public LinearLayout linearLayoutInfo;
		 	public TextView textViewName;
			public TextView textViewPhone;
			public TextView textViewWillingLevel;
			public TextView textViewCarType;
			public TextView textViewPushReason;
			public TextView textViewLastDate;
			public TextView textViewLastDateTitle;
			public TextView textViewStatus;
			
		public Holder(View itemView) {
			 super(itemView);
			 linearLayoutInfo=(LinearLayout) itemView.findViewById(R.id.linear_layout_dashboard_retouck_task_list_item_info);
			 textViewName=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_name);
			 textViewPhone=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_phone);
			 textViewWillingLevel=(TextView) itemView.findViewById(R.id.text_view_cdashboard_retouck_task_list_item_willing_level);
			 textViewCarType=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_car_type);
			 textViewPushReason=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_push_reason);
			 textViewLastDate=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_last_date);
			 textViewLastDateTitle=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_last_date_titile);
			 textViewStatus=(TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_reject_status);
		 }
	} 
	 
    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout without a parent, so each created row gets its own Holder, which
        // is then reused across later binds.
        return new Holder(inflater.inflate(R.layout.dashboard_retouch_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
    	// Rows are recycled, so each visibility toggled below is set on both paths; otherwise a
    	// row would keep the state left by the item it showed before.
    	final DashBoardCustomerDTO item = getItem(position);
        if (item.getName() != null) {
        	holder.textViewName.setText(item.getName());
        }
        if(item.getPhone()!=null){
        	holder.textViewPhone.setText(item.getPhone());
        }
        // Set to visible first because the branch below may hide it and this holder may later show
        // an item that needs it; the level is hidden for statuses 保有客户 and 战败客户, and shows "-"
        // when the level is null.
        holder.textViewWillingLevel.setVisibility(View.VISIBLE);
        if(item.getStatus().equals("保有客户")||item.getStatus().equals("战败客户")){
        	holder.textViewWillingLevel.setVisibility(View.GONE);
        }else if (item.getWillingLevel() == null) {
            holder.textViewWillingLevel.setText("-");
        } else {
        	holder.textViewWillingLevel.setText(item.getWillingLevel());
		}
        if(item.getCarType()!=null){
        	// Only the last element of the car type array is shown, e.g. {"A","B","C"} gives "C";
        	// an empty array throws on index -1, which the catch logs and turns into empty text.
        	try {
				String[] strs=item.getCarType();
				holder.textViewCarType.setText(strs[strs.length-1]);
			} catch (Exception e) {
				XLog.d("意向车型解析失败："+e.getMessage());
				holder.textViewCarType.setText("");
			}
        }else {
        	holder.textViewCarType.setText("");
		}
        // A schedule date of 0 means no date, so the value and its title are hidden; any other
        // value is read as epoch milliseconds and shown as yyyy-MM-dd.
        if (item.getScheduleDate() !=0 ) {
        	holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
        	holder.textViewLastDate.setText(DateUtil.format(new Date(item.getScheduleDate()),"yyyy-MM-dd"));
        }else {
        	holder.textViewLastDate.setVisibility(View.GONE);
        	holder.textViewLastDateTitle.setVisibility(View.GONE);
		}
        // The push reason text comes from mergeSource and is hidden when that is null.
        if (item.getMergeSource()!= null) {
        	holder.textViewPushReason.setVisibility(View.VISIBLE);
        	holder.textViewPushReason.setText(item.getMergeSource());
		}else {
			holder.textViewPushReason.setVisibility(View.GONE);
		}
        
        // Finds the local customer for this phone and sale event. In both branches the row is
        // tappable only when the logged-in user's id equals the item's consultant id; for any
        // other user the status label is shown and any listener left from a recycled row is
        // cleared.
        Customer customer=CustomerService.getInstance().getByPhone(item.getPhone(),item.getSaleEventId());
        if(customer!=null){
            if(App.getLoginUser().getId().equals(item.getConsultant_id())){
                holder.textViewStatus.setVisibility(View.GONE);
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo(customer));
            }else {
                holder.textViewStatus.setVisibility(View.VISIBLE);
                holder.linearLayoutInfo.setOnClickListener(null);
            }
        }else {

            // customer is null on this path, and getClickListenerToInfo2 checks for null before
            // reading it.
            if(App.getLoginUser().getId().equals(item.getConsultant_id())){
                holder.textViewStatus.setVisibility(View.GONE);
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo2(customer));
            } else {
                holder.textViewStatus.setVisibility(View.VISIBLE);
                holder.linearLayoutInfo.setOnClickListener(null);
            }
        }
        
    
    }
    
    /**
     * Builds a listener that opens the detail screen matching the customer's status. 有效客户 or 申请战败
     * opens the willing screen with the id and sale event id. 订车客户 or 订车申请战败 opens the booking
     * screen with only the id and request code 0. 战败客户 opens the booking screen flagged by
     * key_lose_booking_customer_id when loseSource is 订车客户, or else the willing screen, and both
     * are marked lose. Any other status opens the deal screen. customer must be non-null, and
     * context must be a FragmentActivity because of the cast.
     */
    public View.OnClickListener getClickListenerToInfo(final Customer customer) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace enter and exit calls wrap the handler body and must stay paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if ("有效客户".equals(customer.getStatus()) ||
                        "申请战败".equals(customer.getStatus())) {// 有效客户/申请战败
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);

                }
                else if ("订车客户".equals(customer.getStatus()) ||
                        "订车申请战败".equals(customer.getStatus())) {//订车客户
                    Intent intent = new Intent(context,
                            CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id",
                            customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                }
                else if ("订车客户".equals(customer.getStatus()) ||
                        "战败客户".equals(customer.getStatus())) {//战败客户
                    Intent intent;
                    if(customer.getLoseSource()!=null && "订车客户".equals(customer.getLoseSource())) {
                        intent = new Intent(context, CustomerInfoBookingScreen.class);
                        intent.putExtra("key_lose_booking_customer_id","1");
                    }  else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                    }
                    intent.putExtra("key_customer_id",customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    intent.putExtra("key_customer_is_lose", "lose");
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);

                }
                else {//交易客户提报客户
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
     * Routes the same way as getClickListenerToInfo but accepts a null customer; a tap then only
     * records the trace enter and exit.
     */
    public View.OnClickListener getClickListenerToInfo2(final Customer customer) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Exit is recorded before the early return so the trace pair stays balanced.
                if (customer == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if ("有效客户".equals(customer.getStatus()) ||
                        "申请战败".equals(customer.getStatus())) {// 有效客户/申请战败
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);

                }
                else if ("订车客户".equals(customer.getStatus()) ||
                        "订车申请战败".equals(customer.getStatus())) {//订车客户
                    Intent intent = new Intent(context,
                            CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id",
                            customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                }
                else if ("订车客户".equals(customer.getStatus()) ||
                        "战败客户".equals(customer.getStatus())) {//战败客户
                    Intent intent;
                    if(customer.getLoseSource()!=null && "订车客户".equals(customer.getLoseSource())) {
                        intent = new Intent(context, CustomerInfoBookingScreen.class);
                        intent.putExtra("key_lose_booking_customer_id","1");
                    }  else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                    }
                    intent.putExtra("key_customer_id",customer.getId());
                    intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    intent.putExtra("key_customer_is_lose", "lose");
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);

                }
                else {//交易客户提报客户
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
	  * Builds a listener that calls the given phone. When the logged-in user's useIpPhone flag is
	  * true, it opens the call-mode screen with the phone, remote id and sale event id. A false or
	  * null flag falls through to a direct call through UIUtil.call.
	  */
	 public android.view.View.OnClickListener getClickListenerToPhone(final String phone,final String remoteId,final String saleEventId) {
		 return new android.view.View.OnClickListener() {
			
				public void onClick(final View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Disables the tapped view for 3 seconds (3*1000 ms) so repeated taps cannot
					// start several calls; the Handler is created on the UI thread where onClick
					// runs, so the re-enable also runs there.
					v.setEnabled(false);
					new Handler().postDelayed(new Runnable() {
						
						public void run() {
							v.setEnabled(true);
						}
					}, 3*1000);
					
					if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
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
