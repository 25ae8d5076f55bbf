/*
 * Binds booking-detail records into list rows that show name, phone, status, owner and an arrival
 * icon, with call and convert buttons and a checkbox whose state is kept in a map keyed by row
 * position. Tapping a row's info area looks the person up by phone through CustomerRemoteService
 * and saves the result locally, either as a SaleLead or as a Customer. The saved local id goes
 * into customerId, and routeAction then opens the detail screen that matches the row's status. The
 * callback writes customerId before calling routeAction, and routing depends on that order.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.store.BookDetailRecordDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;

/**
 * Items are BookDetailRecordDTO rows bound into Holder; items, inflater and context are not
 * declared here and come from HolderAdapter.
 */
@SuppressLint("SimpleDateFormat")
public class BookRecordDetailListAdapter extends HolderAdapter<BookDetailRecordDTO, BookRecordDetailListAdapter.Holder> {
	
	/**
	 * Local id of the record saved by the latest successful lookup, passed on as key_customer_id;
	 * it starts at 0 and each lookup overwrites it.
	 */
	private Long customerId = 0l;
	
	/**
	 * Maps a list index to that row's checkbox state, so it has to be rebuilt whenever the list
	 * changes; a missing key binds as unchecked.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	
	public BookRecordDetailListAdapter(Context context, List<BookDetailRecordDTO> list) {
		super(context, list);
		// Seeds one false entry for each initial item.
		initDate();
	}
	
	/**
	 * The sort argument is ignored; after the items are replaced, every index from 0 to size-1 is
	 * set to false, so three items give keys 0, 1 and 2 all false.
	 */
	public void refreshList(List<BookDetailRecordDTO> list, String sort){
		super.refreshList(list);
		initDate();
	}
	
	/**
	 * 初始化数据
	 */
	private void initDate() {
		// An empty list adds no entries.
		for (int i = 0; i < items.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	
	/**
	 * 重置以选择框状态
	 */
	public void resetIsSelected(){
		// A fresh map replaces the old one, so any map a caller got earlier from getIsSelected no
		// longer drives the rows.
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	/**
	 * Returns the live map; changes made by a caller show on the next bind.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	
	/**
	 * Replaces the map outright, and rows without a key show as unchecked.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public void refreshList(List<BookDetailRecordDTO> list){
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.book_record_detail_list_item, null));
	}
	
	@Override
	protected void onBindViewHolder(final Holder holder, final int position) {
		final BookDetailRecordDTO item = getItem(position);
		// A null or empty name shows the placeholder 未知.
		if (item.getName() != null && !"".equals(item.getName())){
			holder.textViewName.setText(item.getName());
		} else {
			holder.textViewName.setText("未知");
		}
		if (item.getPhone() != null){
			holder.textViewPhone.setText(item.getPhone());
		} else {
			holder.textViewPhone.setText("");
		}
		
		if (item.getStatus() != null){
			holder.textViewStatus.setText(item.getStatus());
			// The convert area and separator appear only for a 线索 row whose owner id equals the
			// logged-in user's id; owner 7 with user 7 shows them, owner 7 with user 8 hides them,
			// and any null in that chain hides them.
			if("线索".equals(item.getStatus())) {
				if(item.getOwnerId() != null && App.getLoginUser() != null && App.getLoginUser().getId() != null) {
					if(item.getOwnerId().equals(App.getLoginUser().getId())) {
						holder.linearLayoutOk.setVisibility(View.VISIBLE);
						holder.textViewSeperator.setVisibility(View.VISIBLE);
					} else {
						holder.linearLayoutOk.setVisibility(View.GONE);
						holder.textViewSeperator.setVisibility(View.GONE);
					}
				} else {
					holder.linearLayoutOk.setVisibility(View.GONE);
					holder.textViewSeperator.setVisibility(View.GONE);
				}
			} else {
				holder.linearLayoutOk.setVisibility(View.GONE);
				holder.textViewSeperator.setVisibility(View.GONE);
			}
		} else {
			holder.textViewStatus.setText("");
		}
		
		if (item.getOwnerName() != null){
			holder.textViewOwnerName.setText(item.getOwnerName());
		} else {
			holder.textViewOwnerName.setText("");
		}
		
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			//防止重复点击
			@Override
			public void onClick(final View view) {
				// The Handler is made on the thread running onClick, which is the UI thread, so
				// the button comes back on 3000 ms later on that thread.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				
				// A null useIpPhone counts as false; true routes through PhoneCallModeScreen,
				// marked as a sale-lead call and keyed by relatedId, and false dials directly
				// through UIUtil.call.
				if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()){
					Intent intent = new Intent(context, PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
					intent.putExtra("key_customer_phone", item.getPhone());
					intent.putExtra("key_customer_remote_id", 0);
					intent.putExtra("key_sale_lead_id", item.getRelatedId());
					context.startActivity(intent);
				} else {
					UIUtil.call(context, item.getPhone(), null);
				}
			}
		});
		
		holder.buttonOk.setOnClickListener(new View.OnClickListener() {
			//防止重复点击
			@Override
			public void onClick(final View view) {
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				
				// Opens the new-customer form filled in with the lead id, name and phone of this
				// row.
				Intent intent = new Intent(context, CustomerFormNewScreen.class);
				intent.putExtra("key_sale_lead_id", item.getRelatedId());
				intent.putExtra("key_customer_name", item.getName());
				intent.putExtra("key_customer_phone", item.getPhone());
				context.startActivity(intent);
			}
		});
		
		// The stored Boolean is unboxed only after the null check, so a position with no entry
		// never throws.
		if (getIsSelected().get(position) != null){
			holder.checkBox.setChecked((boolean) getIsSelected().get(position));
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// comein 0 shows the comein drawable, 1 shows comeout, and null or any other value hides
		// the icon.
		if (item.getComein() != null && item.getComein() == 0){
			holder.imageButtonCome.setVisibility(View.VISIBLE);
			holder.imageButtonCome.setImageResource(R.drawable.comein);
		} else if (item.getComein() != null && item.getComein() == 1) {
			holder.imageButtonCome.setVisibility(View.VISIBLE);
			holder.imageButtonCome.setImageResource(R.drawable.comeout);
		} else {
			holder.imageButtonCome.setVisibility(View.GONE);
		}
		
		holder.linearLayoutItemInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows with a null status ignore taps; otherwise only the owner may open one, and
				// a non-matching or null owner id gets the toast instead.
				if (item.getStatus() != null) {
					if(!App.getLoginUser().getId().equals(item.getOwnerId())) {
					 	UIUtil.toastLong("非本人客户不能查看");
					 	return;
					 }
					XLog.d("状态oo：" + item.getStatus());
					query(item.getPhone(), item.getStatus(), item.getCreateSource(), item.getLoseSource());
				}
			}
		});
	}
	
	private void query(String phone, final String status , final String createSource, final String loseSource) {
		// The lookup is asynchronous; a null response or null data ends the callback with no
		// screen opened.
		CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>(){
			@Override
			public void onSuccess(Response<CustomerDTO> response) {
				super.onSuccess(response);
				if (response == null || response.getData() == null) {
					return;
				}
				CustomerDTO customerRemote = response.getData();
				// The remote type decides how the record is stored, while routeAction still picks
				// the screen from the row's status.
				if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())){
					SaleLead saleLead = toSaleLead(customerRemote);
					// deleteAll before save leaves this lead as the only local SaleLead, and the
					// id is read after save so the stored id is the one passed on.
					SaleLeadService.getInstance().deleteAll();
					SaleLeadService.getInstance().save(saleLead);
					customerId = saleLead.getId();
					
					routeAction(status, createSource, loseSource);
					
				} else {
					Customer customer = customerRemote.toCustomer();
					
					// Reusing the id of a local customer with the same remote id and sale event id
					// lets save update that row rather than add a second one.
					Customer customerLocal = CustomerService.getInstance().getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
					if (customerLocal != null) {
						customer.setId(customerLocal.getId());
					}
					
					// If save throws, the error is logged and routeAction is skipped, so no screen
					// opens.
					try {
						CustomerService.getInstance().save(customer);
						customerId = customer.getId();

						routeAction(status, createSource, loseSource);
					} catch (Exception e) {
						XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
					}
				}
			}

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures get only the base callback's handling and open nothing.
                super.onFailure(t, errorNo, strMsg);

            }
        
        });
		
	}

	/**
	 * Copies the remote customer into a SaleLead marked as synced; carType becomes a JSON string
	 * array, so {"A","B"} is stored as ["A","B"], and a null or empty array leaves it unset.
	 */
	public SaleLead toSaleLead(CustomerDTO customer) {
		SaleLead saleLead = new SaleLead();
		saleLead.setRemoteId(customer.getId());
		saleLead.setName(customer.getName());
		saleLead.setPhone(customer.getPhone());
		if(customer.getCarType() != null && customer.getCarType().length > 0){
			JsonArray array = new JsonArray();
			for (String type : customer.getCarType()) {
				JsonPrimitive element = new JsonPrimitive(type);
				array.add(element);
			}
			saleLead.setCarType(array.toString());
		}
		saleLead.setCreatedOn(customer.getCreatedOn());
		saleLead.setSource(customer.getCreateReason());
		saleLead.setMergeSource(customer.getMergeSource());
		saleLead.setHistoryCount(customer.getHistoryCount());
		saleLead.setRemark(customer.getRemark());
		saleLead.setCreator(customer.getCreator());
		// The lead's userId comes from the consultant id.
		saleLead.setUserId(customer.getConsultant_id());
		saleLead.setIsSync(true);
		saleLead.setStatus(customer.getStatus());
		saleLead.setSex(customer.getSex());
		saleLead.setJob(customer.getJob());
		saleLead.setProvince(customer.getProvince());
		saleLead.setCity(customer.getCity());
		saleLead.setDistrict(customer.getDistrict());
		saleLead.setAddress(customer.getAddress());
		saleLead.setBackupPhone(customer.getBackupPhone());
		saleLead.setWeixin(customer.getWeixin());
		saleLead.setPrePayMode(customer.getPrePayMode());
		saleLead.setPreOrder(customer.getPreOrder());
		saleLead.setQuoteInfo(customer.getQuoteInfo());
		saleLead.setPromotion(customer.getPromotion());
		return saleLead;
	}
	
	/**
	 * Picks the screen from the row's status, and any status not matched below opens nothing.
	 */
	private void routeAction(String status,  String createSource,  String loseSource){
		 if ("线索".equals(status)) {
			 // 线索 opens the lead screen for a result with request code 5, which casts context to
			 // FragmentActivity, so this adapter must be built with one.
			 Intent intentW = new Intent(context, SaleLeadInfoNewScreen.class);
			 intentW.putExtra("key_customer_id", customerId);
			 intentW.putExtra("key_sale_lead_createsource", createSource);
			 ((FragmentActivity) context).startActivityForResult(intentW, 5);
			 
		 } else if ("意向客户".equals(status) || "有效客户".equals(status)) {
			 // 意向客户 and 有效客户 share the willing-customer screen.
			 Intent intentW = new Intent(context, CustomerInfoWillingScreen.class);
			 intentW.putExtra("key_customer_id", customerId);
			 context.startActivity(intentW);
			 
		 } else if ("订车客户".equals(status)) {
			 Intent intentB = new Intent(context, CustomerInfoBookingScreen.class);
			 intentB.putExtra("key_customer_id", customerId);
			 context.startActivity(intentB);
			 
		 } else if("保有客户".equals(status)) {
			 // 保有客户 opens the deal screen.
			 Intent intentD = new Intent(context, CustomerInfoDealScreen.class);
			 intentD.putExtra("key_customer_id", customerId);
			 context.startActivity(intentD);
			 
		 } else if("战败客户".equals(status)) {
			 Intent intentL;
			// A 战败客户 row opens the booking screen when its loseSource is 订车客户, and the
			// willing-customer screen otherwise.
			if(loseSource != null && "订车客户".equals(loseSource)) {
				intentL = new Intent(context, CustomerInfoBookingScreen.class);
			} else {
				intentL = new Intent(context, CustomerInfoWillingScreen.class);
			}
			 intentL.putExtra("key_customer_id", customerId);
			 context.startActivity(intentL);
		 }
	}

	/**
	 * Looks up each child view once by id when the row is inflated, so binding reuses these
	 * references.
	 */
	public static class Holder extends ViewHolder {
		public TextView textViewName;
		public TextView textViewStatusTitle;
		public TextView textViewStatus;
		public TextView textViewPhone;
		public LinearLayout linearLayoutStatus;
		public TextView textViewOwnerName;
		public TextView textViewOwnerNameTitle;
		public LinearLayout linearLayoutOwnerName;
		public ImageButton imageButtonPhone;
		public Button buttonOk;
		public CheckBox checkBox;
		public LinearLayout linearLayoutOk;
		public ImageButton imageButtonCome;
		public LinearLayout linearLayoutItemInfo;
		public TextView textViewSeperator;
		
		public Holder(View view) {
			super(view);
			textViewName = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_phone);
			linearLayoutStatus = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_status_title);
			textViewStatus = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_status);
			textViewStatusTitle = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_status_title);
			linearLayoutOwnerName =  (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_owner_name_title);
			textViewOwnerName = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_owner_name);
			textViewOwnerNameTitle = (TextView) view.findViewById(R.id.text_view_book_record_detail_list_item_owner_name_title);
			buttonOk = (Button) view.findViewById(R.id.button_book_record_detail_list_item_ok);
			imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_book_record_detail_list_item_phone);
			checkBox = (CheckBox) view.findViewById(R.id.check_box_book_record_detail_list_item_select);
			linearLayoutOk = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_ok);
			imageButtonCome = (ImageButton) view.findViewById(R.id.image_button_book_record_detail_list_item_come);
			linearLayoutItemInfo = (LinearLayout) view.findViewById(R.id.linear_layout_book_record_detail_list_item_info);
			textViewSeperator = (TextView) view.findViewById(R.id.text_view_book_record_detail_seperator);
		}
	}
}
