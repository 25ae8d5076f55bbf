/*
 * Fills each search-result row from a Customer and decides what a tap on the row or on its dial
 * button does. onBindViewHolder sets visibility by status (有效客户, 申请战败 and 战败客户 versus all others)
 * and by type 线索. Because later blocks overwrite earlier ones, the last visibility written to a
 * view wins. A row tap works in one of two modes set by the constructor's getInfo. When it is
 * "info", setCustomer or setSaleLead hands the choice back to the calling Activity with result 674
 * and finishes it. Otherwise the tap starts a detail screen.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoOperateNewScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 意向客户信息搜索结果适配器
 */
@SuppressLint("SimpleDateFormat")
public class CustomerSearchListAdapter extends
		HolderAdapter<Customer, CustomerSearchListAdapter.Holder> {
	
	/**
	 * Set by setCustomer just before the host Activity finishes; getCustomer reads it back.
	 */
	private Customer mCustomer;

	/**
	 * Written only by setSaleLead, which also serializes it into the result Intent.
	 */
	private SaleLead mSaleLead;

	/**
	 * Midnight at the start of the next day, computed once per adapter in each constructor; the
	 * initial new Date() is always replaced. A row whose latest contact falls after it loses its
	 * dial button.
	 */
	private Date tomorrowZero=new Date();

	/**
	 * Picks the consultant title on lead rows: true shows "跟  进  人:", false shows "归属顾问:".
	 */
	private Boolean hasUser=false;

	protected String arrivedStatus="";

	/**
	 * Result code passed to setResult by both return paths, so the caller must match 674 in
	 * onActivityResult.
	 */
	private final int RESULT_CODE_SEARCH = 674;

	/**
	 * Truncates the current time to 00:00:00.000 and adds one day. For example, building the
	 * adapter at 15:30 gives 00:00 of the following day. The boundary is fixed here and does not
	 * move if the list stays open past midnight.
	 */
	public CustomerSearchListAdapter(Context context, List<Customer> list,String getInfo) {
		super(context, list);
		Calendar c = Calendar.getInstance();
		//当天时间置0
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		//当天时间加一天
		c.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowZero = c.getTime();
		info=getInfo;
	}

	/**
	 * Same midnight computation as the three-argument constructor, plus arrivedStatus and the
	 * hasUser title switch.
	 */
	public CustomerSearchListAdapter(Context context, List<Customer> list,String arrivedStatus,Boolean hasUser,String getInfo) {
		super(context, list);
		this.arrivedStatus=arrivedStatus;
		Calendar c = Calendar.getInstance();
		//当天时间置0
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		//当天时间加一天
		c.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowZero = c.getTime();
		this.hasUser=hasUser;
		info=getInfo;
	}
	
	// 为"info"时选中结果返回给调用界面，否则跳转详情
	private String info;
	/**
	 * Inflates with a null parent, so the layout_* attributes on the item's root view are not
	 * applied.
	 */
	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(
				R.layout.customer_search_list_item, null));
	}

	/**
	 * Looks up every row view once by id so binding does no findViewById. The relativeLayoutInfo
	 * field holds the tappable info area that opens details.
	 */
	static class Holder extends ViewHolder {

		public LinearLayout linearLayoutConsultant;

		public LinearLayout linearLayoutType;

		public LinearLayout relativeLayoutInfo;

		// 客户姓名
		public TextView textViewName;

		// 客户手机号
		public TextView textViewPhone;

		// 意向等级
		public TextView textViewWillingLevel;

		// 意向车型
		public TextView textViewCarType;

		// 创建原因
		public TextView textViewCreatingReason;

		// 拨号按钮
		public ImageButton imageButtonPhone;

		// 拨打次数
		public TextView textViewHistoryCount;

		// 线索总监
		public LinearLayout linearLayoutCreator;

		// 线索总监标题
		public TextView textViewCreatorTitle;

		// 线索总监
		public TextView textViewCreator;

		// 创建原因
		public LinearLayout linearLayoutCreateReason;

		// 状态标题
		public TextView textViewStatusTitle;

		// 状态
		public LinearLayout linearLayoutStatus;

		// 状态
		public TextView textViewStatus;

		// 意向等级
		public LinearLayout linearLayoutWillingLevel;
		public TextView textViewType,textViewConsultant,textViewConsultantTitle;

		public TextView textViewDate;


		public Holder(View view) {
			super(view);
			relativeLayoutInfo = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_info);
			textViewName = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_name);
			textViewPhone = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_phone);
			textViewWillingLevel = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_willing_level);
			textViewCarType = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_car_type);
			textViewCreatingReason = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_create_reason);
			imageButtonPhone = (ImageButton) view
					.findViewById(R.id.image_button_customer_search_list_item_phone);
			textViewHistoryCount = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_history_count);
			linearLayoutCreator = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_creator);
			textViewCreatorTitle = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_creator_title);
			textViewCreator = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_creator);
			linearLayoutCreateReason = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_create_reason);
			textViewStatusTitle = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_status_title);
			textViewStatus = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_status);
			linearLayoutStatus = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_status);
			linearLayoutWillingLevel = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_willing_level);
			textViewType = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_type);
			textViewConsultant = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_consultant);
			textViewConsultantTitle = (TextView) view
					.findViewById(R.id.text_view_customer_search_list_item_consultant_title);
			linearLayoutConsultant = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_consultant);
			linearLayoutType = (LinearLayout) view
					.findViewById(R.id.linear_layout_customer_search_list_item_type);
		}
	}

	/**
	 * Only delegates to HolderAdapter; the row state is rebuilt in onBindViewHolder.
	 */
	@Override
	public void refreshList(List<Customer> mList) {
		super.refreshList(mList);
	}

	/**
	 * Rows are recycled, so each visibility that matters is reset here. The final state comes from
	 * the later status and type blocks, not from the first settings.
	 */
	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final Customer item = getItem(position);
		holder.textViewName.setText(item.getName());
		holder.textViewPhone.setText(item.getPhone());

		holder.textViewWillingLevel.setVisibility(View.VISIBLE);
		holder.textViewCarType.setVisibility(View.VISIBLE);
		holder.textViewCreatingReason.setVisibility(View.VISIBLE);
		// Maps the willing level: null becomes empty text, "F" shows 战败, "未知" hides the field, and
		// any other value such as "A" is shown as is.
		if(item.getWillingLevel()==null){
			holder.textViewWillingLevel.setText("");
		} else if(item.getWillingLevel().equals("F")){
			holder.textViewWillingLevel.setText("战败");
		} else if(!"未知".equals(item.getWillingLevel())){
			holder.textViewWillingLevel.setText(item.getWillingLevel());
		}else{
			holder.textViewWillingLevel.setVisibility(View.GONE);
		}
		if(item.getCarType()!=null){
			try {
				Gson gson = new Gson();
				String carType = item.getCarType();
				// The car type is a JSON string array, and only its last element is shown:
				// ["s1","s2","m"] displays "m". An empty array, a malformed string or a "null"
				// string throws inside the try and clears the text.
				String[] carTypes = gson.fromJson(carType, String[].class);
				holder.textViewCarType.setText(carTypes[carTypes.length-1]);
				if("未知".equals(carTypes[carTypes.length-1])){
					holder.textViewCarType.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				XLog.d("意向车型解析失败："+e.getMessage());
				holder.textViewCarType.setText("");
			}
		}else{
			holder.textViewCarType.setText("未知");
		}

	

		// If the login user's IP-phone flag is null or false, the button dials directly. Otherwise
		// it opens PhoneCallModeScreen. Lead rows pass customer remote id 0 and send their own
		// remote id as key_sale_lead_id.
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(App.getLoginUser().getUseIpPhone()==null || !App.getLoginUser().getUseIpPhone()){
					UIUtil.call(context, item.getPhone(),item.getSaleEventId());
				}else{
					Intent intent = new Intent(context, PhoneCallModeScreen.class);
					intent.putExtra("key_customer_phone", item.getPhone());
					intent.putExtra("key_customer_saleevent_id",item.getSaleEventId());
					if(item.getType()!= null && "线索".equals(item.getType())){
						//客户来电来源 线索
						intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
						intent.putExtra("key_customer_remote_id", 0);
						intent.putExtra("key_sale_lead_id", item.getRemoteId());	//线索的远程ID
						XLog.d("alice"+item.getRemoteId());
					}else{
						//客户来电来源 客户
						intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
						intent.putExtra("key_customer_remote_id", item.getRemoteId());		//客户的远程ID
						intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
					}
					context.startActivity(intent);
				}
			}
		});
//详情入口
		holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {

			// Routes by type and then status. A lead is resolved through its locally stored
			// SaleLead found by remote id. A customer goes to the deal, booking or willing screen
			// by status. In "info" mode each branch returns the choice instead of navigating.
			public void onClick(View v) {
				if(item.getType() != null && "线索".equals(item.getType())){
					// 为线索 从线索跳转
					SaleLead tmp = SaleLeadService.getInstance().getRemoteId(
							item.getRemoteId());
					// A lead that is missing locally, or has a null or -1 id, stops here. A toast
					// is shown only in "info" mode.
					if (tmp != null && tmp.getId()!=null && tmp.getId()!=-1) {
						// Overwrites the row's Customer with the local lead id and create source,
						// so the object in the list keeps these values afterwards.
						item.setId(tmp.getId());
						item.setCreateSource(tmp.getCreateSource());
						// 更新线索信息
						//在意向客户界面选择初始为动态区的线索的话，不予许添加到店转化
						if(info!=null&&info.equals("info")){
							// In "info" mode a lead can be returned only when it has no consultant
							// or its consultant is the login user; any other owner gets a toast
							// and nothing is returned.
							if (item.getConsultantId() == null || App.getLoginUser().getId().equals(item.getConsultantId())) {
								setSaleLead(tmp);
							}else{
								UIUtil.toastCenter((item.getRoleName() != null ? item.getRoleName() : "") + item.getConsultant()+"的线索，不可以添加到店转化");
								return ;
							}
						}else {
							Intent intent = new Intent(context,
									SaleLeadInfoOperateNewScreen.class);
							intent.putExtra(
									"key_customer_id",
									item.getId());
							intent.putExtra("key_sale_lead_createsource", item.getCreateSource());
							context.startActivity(intent);
						}


					} else {
						//线索本地未找到
						if(info!=null&&info.equals("info")){
							UIUtil.toastCenter("非本人线索，没有更多信息了");
						}
						return;
					}
				} else if (!"有效客户".equals(item.getStatus()) && !"申请战败"
						.equals(item.getStatus()) && !"战败客户".equals(item.getStatus())) {
					XLog.d("uuuuuuuuuu%%%%tttt");
					// Covers statuses outside 有效客户, 申请战败 and 战败客户. The two booking statuses open
					// CustomerInfoBookingScreen; every other status opens CustomerInfoDealScreen
					// with the sale event id.
					if (!"订车客户".equals(item.getStatus())
							&& !"订车申请战败".equals(item.getStatus())) {
						// 为客户 跳转至客户信息界面
						XLog.d("~~~ ~~~3 状态" + (item != null && item.getStatus() != null ? item.getStatus() : "66y%"));
						if(info!=null&&info.equals("info")){
							setCustomer(item);
						}else {
							XLog.d("ooooo CustomerSearchListAdapter 2");
							Intent intent = new Intent(context,
									CustomerInfoDealScreen.class);
							intent.putExtra(
									"key_customer_id",
									item.getId());
							intent.putExtra(
									"key_customer_saleevent_id", item.getSaleEventId());
							context.startActivity(intent);
						}
					} else {
						XLog.d("~~~ ~~~2状态" + (item != null && item.getStatus() != null ? item.getStatus() : "66y%"));
						if(info!=null&&info.equals("info")){
							setCustomer(item);
						}else {
							XLog.d("ooooo CustomerSearchListAdapter 1");
							Intent intent = new Intent(context,
									CustomerInfoBookingScreen.class);
							intent.putExtra("key_customer_id", item.getId());
							context.startActivity(intent);
						}
					}
				} else {
					// Covers 有效客户, 申请战败 and 战败客户. Only 战败客户 adds the "lose" flag and the sale
					// event id.
					if(info!=null&&info.equals("info")){
						setCustomer(item);
					}else {
						Intent intent = new Intent(context,
								CustomerInfoWillingScreen.class);
						intent.putExtra("key_customer_id", item.getId());
						if ("战败客户".equals(item.getStatus())) {
							XLog.d("888888888888888888888 " + item.getStatus());
							intent.putExtra("key_customer_is_lose", "lose");
							intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());

						}
						context.startActivity(intent);
					}
				}
			}
		});

		// A count of 120 shows "...", a count of 5 shows "5", and null or 0 hides the badge.
		if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
			if (item.getHistoryCount() > 99) {
				holder.textViewHistoryCount.setText("...");
			} else {
				holder.textViewHistoryCount.setText(item.getHistoryCount() + "");
			}
		} else {
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}
		// An empty merge source on a lead shows 未知, any other non-null value is shown, and null
		// hides the reason.
		if(item.getMergeSource()!=null){
			if("".equals(item.getMergeSource())&& StringUtil.isNotEmpty(item.getType()) && item.getType().equals("线索")){
				holder.textViewCreatingReason.setText("未知");
				XLog.d("999999999999999");
			}else{
				holder.textViewCreatingReason.setText(item.getMergeSource());
				XLog.d("77777777777777");
			}
		}else{
			XLog.d("666666666666");
			holder.textViewCreatingReason.setText("未知");
			holder.textViewCreatingReason.setVisibility(View.GONE);
		}
		holder.imageButtonPhone.setVisibility(View.VISIBLE);
		// Applies only to rows with a non-null type other than 线索. A latest contact at 09:00
		// tomorrow is after the boundary and hides both the dial button and the count, while 20:00
		// today shows them. Exactly midnight is not after the boundary.
		if(item.getLatestContactOn()!=null){
			if(item.getType()==null || "线索".equals(item.getType())){

			}else{
				if(item.getLatestContactOn().after(tomorrowZero)){
					holder.imageButtonPhone.setVisibility(View.INVISIBLE);
					holder.textViewHistoryCount.setVisibility(View.GONE);
				}else{
					holder.imageButtonPhone.setVisibility(View.VISIBLE);
					holder.textViewHistoryCount.setVisibility(View.VISIBLE);
				}
			}
		}

		holder.linearLayoutCreator.setVisibility(View.GONE);

		// The three statuses show the willing level and reason and hide the status row. Any other
		// status clears the car type text and shows the status instead.
		if ("有效客户".equals(item.getStatus())
				|| "申请战败".equals(item.getStatus())
				|| "战败客户".equals(item.getStatus())) {
			holder.linearLayoutWillingLevel.setVisibility(View.VISIBLE);
			holder.textViewCreatingReason.setVisibility(View.VISIBLE);

			holder.linearLayoutStatus.setVisibility(View.GONE);
			holder.textViewStatusTitle.setVisibility(View.GONE);
			holder.textViewStatus.setVisibility(View.GONE);
		} else {
			holder.textViewCarType.setText("");
			holder.linearLayoutWillingLevel.setVisibility(View.GONE);
			holder.textViewCreatingReason.setVisibility(View.GONE);

			holder.linearLayoutStatus.setVisibility(View.VISIBLE);
			holder.textViewStatusTitle.setVisibility(View.VISIBLE);
			holder.textViewStatus.setVisibility(View.VISIBLE);
			// Both booking statuses are displayed with the single label 订车客户.
			if ("订车客户".equals(item.getStatus()) || "订车申请战败".equals(item.getStatus()))
			holder.textViewStatus.setText("订车客户");
			else {
				holder.textViewStatus.setText(item.getStatus());

			}
		}

		if( "战败客户".equals(item.getStatus())) {
			holder.textViewCarType.setVisibility(View.GONE);
		}else{
			holder.textViewCarType.setVisibility(View.VISIBLE);
		}

		// Lead rows show the type and consultant rows. The consultant name falls back to the
		// creator when it is null.
		if( StringUtil.isNotEmpty(item.getType()) && item.getType().equals("线索")){
			holder.linearLayoutCreator.setVisibility(View.VISIBLE);
			holder.linearLayoutType.setVisibility(View.VISIBLE);
			holder.textViewCreator.setText("" + (item.getCreatedBy() == null ? ""
					: item.getCreatedBy()));
			holder.textViewType.setText("" + (item.getType() == null ? ""
					: item.getType()));
			holder.linearLayoutStatus.setVisibility(View.GONE);
			holder.linearLayoutConsultant.setVisibility(View.VISIBLE);
			if(hasUser){
				holder.textViewConsultantTitle.setText("跟  进  人:");
			}else{
				holder.textViewConsultantTitle.setText("归属顾问:");
			}
			if(item.getConsultant()==null){
				holder.textViewConsultant.setText("" + (item.getCreator() == null ? ""
						: item.getCreator()));
			}else {
				holder.textViewConsultant.setText("" + (item.getConsultant()));
			}
		}else{
			holder.linearLayoutConsultant.setVisibility(View.GONE);
			holder.linearLayoutType.setVisibility(View.GONE);
			holder.linearLayoutStatus.setVisibility(View.VISIBLE);
			holder.linearLayoutCreator.setVisibility(View.VISIBLE);
			holder.textViewCreator.setText("" + (item.getCreator() == null ? ""
					: item.getCreator()));
		}

		// Hides the creator row for every row after the branches above, so the creator text they
		// set is filled in but not visible.
		holder.linearLayoutCreator.setVisibility(View.GONE);
	}

	public Customer getCustomer() {
		return mCustomer;
	}

	/**
	 * Stores the customer, returns it serialized under "customer" with result 674, and finishes
	 * the host. The context must be an Activity, or the cast throws.
	 */
	public void setCustomer(Customer customer) {
		this.mCustomer = customer;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", mCustomer);
		intent.putExtras(bundle);
		((Activity) context).setResult(RESULT_CODE_SEARCH, intent);
		((Activity) context).finish();
	}

	/**
	 * Same return path as setCustomer, but the lead is placed under "salelead".
	 */
	public void setSaleLead(SaleLead saleLead) {
		this.mSaleLead = saleLead;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("salelead", mSaleLead);
		intent.putExtras(bundle);
		((Activity) context).setResult(RESULT_CODE_SEARCH, intent);
		((Activity) context).finish();
	}
}
