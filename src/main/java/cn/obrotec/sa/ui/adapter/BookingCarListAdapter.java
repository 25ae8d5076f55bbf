/*
 * Binds each Customer of the booking-car list to a row: name, phone, model, deposit, dates, an
 * approval or rejection badge, and a repeated-lead marker. It also wires the row's buttons to the
 * customer-info, phone, SMS and lead-detail screens. Letter headers appear only when the inherited
 * sort value is "按字母", using the inherited letterTag list that runs parallel to the rows. A tap on
 * the repeated-lead area calls leaveDetail, which asks LeaveInformationRemoteService for details
 * by phone number and opens LeaveDetailTipScreen only when the reply holds at least one entry.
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
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.support.LeaveDetailDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.service.support.LeaveInformationRemoteService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.LeaveDetailTipScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订车客户列表适配器
 */
public class BookingCarListAdapter extends CustomerListAdapter<BookingCarListAdapter.Holder> {

	/**
	 * Both status colours are resolved once in the constructor, so binding a row never has to look
	 * up resources.
	 */
	private int colorAudit;
	private int colorReject;

	public BookingCarListAdapter(Context context, List<Customer> list, String sort) {
		super(context, list, sort);

		colorAudit = context.getResources().getColor(R.color.task_audit);
		colorReject = context.getResources().getColor(R.color.task_reject);
	}

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The row is inflated without a parent, so the layout's own root layout parameters are not
        // applied against the list.
        return new Holder(inflater.inflate(R.layout.booking_car_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, final int position) {
        // Declared final because the click listeners below capture it; each listener acts on the
        // customer bound at this moment.
        final Customer item = getItem(position);

        // 是否显示字母分类首字母
		if (sort != null && sort.equals("按字母")) {
			// A non-null entry at this position marks the first row of a letter group. A null
			// entry, or an empty or null list, hides the header.
			if (letterTag != null && letterTag.size() > 0 && letterTag.get(position) != null) {
				// 设置插入到列表中的相应字母
				holder.textViewLetter.setText(letterTag.get(position));
				// 设置显示列表最上面的字母
				holder.textViewLetter.setVisibility(View.VISIBLE);
			}
			else {
				// Visibility is set on every branch, so a holder bound again never keeps a header
				// left from its earlier row.
				holder.textViewLetter.setVisibility(View.GONE);
			}
		}
		else {
			holder.textViewLetter.setVisibility(View.GONE);
		}

		// 客户信息
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				XLog.wr("意向客户信息");

				Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
				// Only the customer's local id is passed, and the screen is started for a result
				// with request code 0 from the hosting FragmentActivity.
				intent.putExtra("key_customer_id", item.getId());
				((FragmentActivity)context).startActivityForResult(intent, 0);
			}
		});

        // 姓名
        holder.textViewName.setText(item.getName());

        // 电话
        holder.textViewPhone.setText(item.getPhone());

        // 品牌车型
        if (StringUtil.isNotEmpty(item.getModelStat()))
            holder.textViewCarType.setText(item.getModelStat());
        else
            holder.textViewCarType.setText("");
        
        // 历史记录数
        if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
            // The badge is shown only for a count of 1 or more; null or 0 hides it.
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            // Counts up to 99 are printed as they are, and 100 or more become "..."; for example 7
            // shows "7" and 150 shows "...".
            if (item.getHistoryCount() < 100)
                holder.textViewHistoryCount.setText(item.getHistoryCount() + "");
            else
                holder.textViewHistoryCount.setText("...");
        }
        else
            holder.textViewHistoryCount.setVisibility(View.GONE);
        
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button stays disabled for 3 seconds to swallow repeated taps. The Handler is
				// created on the thread handling the click, so the re-enable runs there too.
				v.setEnabled(false);

				//延时3秒
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 3000);

				// The Boolean is null-checked before unboxing. Null or false falls through to a
				// direct call through UIUtil.call with the phone and sale event id.
				if (App.getLoginUser().getUseIpPhone() !=null  && App.getLoginUser().getUseIpPhone()){
					Intent intent = new Intent(context, PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
					intent.putExtra("key_customer_phone", item.getPhone());
					intent.putExtra("key_customer_remote_id", item.getRemoteId());
					intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
					context.startActivity(intent);
				}else {
					// 拨打电话
					UIUtil.call(context, item.getPhone(), item.getSaleEventId());
				}
			}
		});

        // 订金
        if (item.getDeposit() != null) {
            holder.textViewDeposit.setVisibility(View.VISIBLE);
            // The "##0" pattern drops the fraction with DecimalFormat's default half-even
            // rounding, so 5000.6 becomes "5001" before fmtMicrometer and the "元" suffix; a null
            // deposit hides the field.
            DecimalFormat df=new DecimalFormat("##0");
            holder.textViewDeposit.setText(StringUtil.fmtMicrometer(df.format(item.getDeposit()))+ "元");
        }
        else
            holder.textViewDeposit.setVisibility(View.GONE);

        // 下单时间
        if (item.getOrderOn() != null)
            holder.textViewBookingDate.setText(Constants.SDF_YMD.format(item.getOrderOn()));
        else
            holder.textViewBookingDate.setText("");

        // 预计交车时间
        if (item.getScheduleDeliveryOn() != null) {
            // The schedule date and its title are always shown or hidden together.
            holder.textViewScheduleDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
            holder.textViewScheduleDate.setText(Constants.SDF_YMD.format(item.getScheduleDeliveryOn()));
        } else {
            holder.textViewScheduleDate.setVisibility(View.GONE);
			holder.textViewLastDateTitle.setVisibility(View.GONE);
        }

        // 申请战败
        if ("订车申请战败".equals(item.getStatus())) {
            // A pending defeat application shows a non-clickable "审批中" badge in the audit colour.
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("审批中");
            holder.textViewStatus.setClickable(false);
            holder.textViewStatus.setTextColor(colorAudit);
        }
        // 驳回
        else if ("订车客户".equals(item.getStatus()) && item.getRejectReason() != null) {
            // A plain booking customer with a non-null reject reason gets a clickable "已驳回" badge;
            // an empty reason still counts as rejected here.
            holder.textViewStatus.setVisibility(View.VISIBLE);
            holder.textViewStatus.setText("已驳回");
            holder.textViewStatus.setClickable(true);
            holder.textViewStatus.setTextColor(colorReject);
            // The listener is set only in this branch. Other branches keep any earlier listener
            // attached but turn clickability off.
            holder.textViewStatus.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    String rejectR = item.getRejectReason();
                    // An empty or null reason shows the fixed fallback message instead of a blank
                    // alert.
                    UIUtil.alert(context,"驳回原因",("".equals(rejectR) || rejectR== null )?"领导木有填写驳回原因，请自行脑补…": rejectR);
                }
            });
        }
        else {
            // Any other status hides the badge and makes it unclickable.
            holder.textViewStatus.setClickable(false);
            holder.textViewStatus.setVisibility(View.GONE);
        }

		// 短信
		holder.imageButtonSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same lockout as the phone button, but for 1 second.
				v.setEnabled(false);

				//延时1秒
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);

				Intent intent = new Intent(context, SMSSendScreen.class);

				String customerName = item.getName();
				String customerPhone = item.getPhone();

				// The name and phone extras are added only when present, so the SMS screen
				// receives no null extras.
				if (customerName != null)
					intent.putExtra("key_customer_name", customerName);

				if (customerPhone != null)
					intent.putExtra("key_customer_phone", customerPhone);

				context.startActivity(intent);
			}
		});

        // 最后联系时间
		if (item.getLatestContactOn() != null) {
			// The last-contact value and its label are always shown or hidden together.
			holder.textViewLastDate.setVisibility(View.VISIBLE);
			holder.textViewLastDateTitle_.setVisibility(View.VISIBLE);

			holder.textViewLastDateTitle_.setText(StringUtil.stringFill2("上次联系:", 6, "\t", false));
			holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
		}
		else {
			// Both texts are cleared as well as hidden, so a reused holder cannot show an old date
			// if it is made visible elsewhere.
			holder.textViewLastDate.setText("");
			holder.textViewLastDateTitle_.setText("");
			holder.textViewLastDate.setVisibility(View.GONE);
			holder.textViewLastDateTitle_.setVisibility(View.GONE);
		}

		//重复线索
		if (item.getIsSameLead()!=null && item.getIsSameLead()){
			// The marker appears only when isSameLead is TRUE; null counts as false.
			holder.textViewLeaveInformation.setVisibility(View.VISIBLE);
		}else {
			holder.textViewLeaveInformation.setVisibility(View.GONE);
		}
		// The listener is attached on every bind, whatever the marker's visibility, and looks up
		// details by the customer's phone.
		holder.linearLayoutLeaveInformation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveDetail(item.getPhone());//点击后根据电话请求明细；
			}
		});

    }

	//查询重复线索详情
	public void leaveDetail(String str){
		// The request is made on each call with no caching. Success turns each returned DTO
		// through toLeaveDetailDTO, and failure only runs the base callback's handling.
		LeaveInformationRemoteService.getInstance().DETAIL(str, new AsyncCallBack<cn.obrotec.sa.remote.Response<Page<LeaveDetailDTO>>>(){

			@Override
			public void onSuccess(cn.obrotec.sa.remote.Response<Page<LeaveDetailDTO>> result) {
				super.onSuccess(result);

				Page<LeaveDetailDTO> page = result.getData();
				// An ArrayList is used so the cast to Serializable for the intent extra holds,
				// since ArrayList implements Serializable.
				List<LeaveDetailDTO> leaveDetailDTOs = new ArrayList<>();

				for (LeaveDetailDTO leaveDetailDTO: page.getData()) {
					leaveDetailDTOs.add(leaveDetailDTO.toLeaveDetailDTO());
				}
				// An empty page opens nothing, so a tap with no matching leads has no visible
				// effect.
				if(leaveDetailDTOs.size() > 0) {
					Intent intent = new Intent(context, LeaveDetailTipScreen.class);
					intent.putExtra("item", (Serializable) leaveDetailDTOs);
					context.startActivity(intent);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Caches the row's view references, each looked up once when the row is inflated.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewLetter;// 首字母

        public LinearLayout linearLayoutInfo;// 客户信息
        public TextView textViewName;       // 姓名
        public TextView textViewPhone;      // 电话
        public TextView textViewCarType;    // 车型
        public TextView textViewDeposit;    // 订金
        public ImageButton imageButtonPhone;// 电话按钮
        public TextView textViewHistoryCount;//重复互动
        public TextView textViewBookingDate; //下单日期
        public TextView textViewScheduleDate;   // 交车日期
        public TextView textViewLastDateTitle;     // 交车日期 TITLE
        public TextView textViewStatus;     // 状态
        public ImageButton imageButtonSms;	// 短信按钮

		/**
		 * The last-contact date and its padded label, bound in the last-contact step of
		 * onBindViewHolder.
		 */
		public TextView textViewLastDate;
		public TextView textViewLastDateTitle_;

		//重复线索
		public TextView textViewLeaveInformation;
		public LinearLayout linearLayoutLeaveInformation;

        public Holder(View view) {
            super(view);

			textViewLetter= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_letter);
            linearLayoutInfo= (LinearLayout) view.findViewById(R.id.linear_layout_booking_car_list_item_info);
            textViewName= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_name);
            textViewPhone= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_phone);
            textViewCarType = (TextView) view.findViewById(R.id.text_view_booking_car_list_item_car_type);
            textViewDeposit= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_deposit);
            imageButtonPhone= (ImageButton) view.findViewById(R.id.image_button_booking_car_list_item_phone);
            textViewHistoryCount= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_history_count);
            textViewBookingDate= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_booking_date);
            textViewScheduleDate= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_schedule_date);
            textViewLastDateTitle= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_last_date_titile);
            textViewStatus= (TextView) view.findViewById(R.id.text_view_booking_car_list_item_reject_status);
            imageButtonSms= (ImageButton) view.findViewById(R.id.image_button_booking_car_list_item_sms);

			textViewLastDate= (TextView) view.findViewById(R.id.text_view_customer_booking_list_item_last_date);
			textViewLastDateTitle_= (TextView) view.findViewById(R.id.text_view_customer_booking_list_item_last_date_titile_);

			//重复线索
			textViewLeaveInformation= (TextView) view.findViewById(R.id.text_view_customer_willing_list_item_leave_information);
			linearLayoutLeaveInformation= (LinearLayout) view.findViewById(R.id.linear_customer_willing_list_item_leave_information);

        }
    }
	
}
