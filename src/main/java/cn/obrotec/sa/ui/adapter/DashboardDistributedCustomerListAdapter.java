/*
 * Binds rows of distributed-customer sale leads, showing contact details, creation time, model,
 * tag, creation reason, lose reasons and a level badge chosen from the lead's status.
 * onCreateViewHolder inflates the item layout into a Holder that caches the child views.
 * onBindViewHolder then sets every field on each bind and hides optional sections with View.GONE
 * when their data is absent, so a row view bound again shows no leftovers. Rows get no click
 * handling.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.DashBoardCustomerSaleLeadDTO;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;

import java.util.List;

public class DashboardDistributedCustomerListAdapter extends HolderAdapter<DashBoardCustomerSaleLeadDTO, DashboardDistributedCustomerListAdapter.Holder> {

	public DashboardDistributedCustomerListAdapter(Context context, List<DashBoardCustomerSaleLeadDTO> list) {
		super(context, list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// The null parent means the item layout's root layout parameters are not resolved against
		// the list.
		return new Holder(inflater.inflate(R.layout.dashboard_distributed_customer_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final DashBoardCustomerSaleLeadDTO item = getItem(position);
		
		// Null name or phone becomes empty text, so each bind fully overwrites the previous
		// content.
		if (item.getName() != null) {
			holder.textViewName.setText(item.getName());
		} else {
			holder.textViewName.setText("");
		}
		if (item.getPhone() != null) {
			holder.textViewPhone.setText(item.getPhone());
		} else {
			holder.textViewPhone.setText("");
		}
		// Only positive timestamps are shown; a null, zero or negative value, or an exception from
		// formatting, hides the whole created-on section instead of showing an empty date.
		if(item.getCreatedOn() != null && item.getCreatedOn() > 0l){
			try {
				holder.linearLayoutCreatedOn.setVisibility(View.VISIBLE);
				holder.textViewCreatedOn.setText(Constants.SDF_YMD_HM.format(item.getCreatedOn()));
			} catch (Exception e) {
				holder.linearLayoutCreatedOn.setVisibility(View.GONE);
				holder.textViewCreatedOn.setText("");
			}
		}else{
			holder.linearLayoutCreatedOn.setVisibility(View.GONE);
			holder.textViewCreatedOn.setText("");
		}
		// The car type view stays visible with empty text when the model is missing, unlike the
		// user tag below, which is hidden.
		if (StringUtil.isNotEmpty(item.getModelStat())) {
			holder.textViewCarType.setText(item.getModelStat());
		} else {
			holder.textViewCarType.setText("");
		}
		
		if (StringUtil.isNotEmpty(item.getUserTag())) {
			holder.textViewUserTag.setVisibility(View.VISIBLE);
			holder.textViewUserTag.setText(item.getUserTag());
		} else {
			holder.textViewUserTag.setVisibility(View.GONE);
		}
		
		// The creation reason comes from getMergeSource; null leaves the text empty.
		if(item.getMergeSource() != null){
			holder.textViewCreatingReason.setText(item.getMergeSource());
		}else if(item.getMergeSource() != null){
			holder.textViewCreatingReason.setText(item.getMergeSource());
		}else{
			holder.textViewCreatingReason.setText("");
		}
		
		/**
		 * 战败原因非空时，显示战败原因名称
		 */
		if((item.getLoseReason() != null && item.getLoseReason().length > 0 ) || StringUtil.isNotEmpty(item.getLoseSubReason())){
			holder.linearLayoutLoseReason.setVisibility(View.VISIBLE);
			// A non-empty sub-reason takes priority, and the reason array is only formatted when
			// the sub-reason is empty.
			if(StringUtil.isNotEmpty(item.getLoseSubReason())){
				holder.textViewLoseReason.setText(item.getLoseSubReason());
			}else{
				// Builds a bracketed, comma-separated list with no trailing comma by counting
				// items and skipping the separator after the last one; for example, {"a","b","c"}
				// gives "[a,b,c]". An empty array cannot reach here, because the outer test then
				// needs length > 0.
				StringBuilder sb = new StringBuilder("[");
				int i = 0;
				for(String str : item.getLoseReason()){
					i++;
					if(i == item.getLoseReason().length){
						sb.append(str);
					}else{
						sb.append(str).append(",");
					}
				}
				sb.append("]");
				holder.textViewLoseReason.setText(sb.toString());
			}
		}else{
			holder.linearLayoutLoseReason.setVisibility(View.GONE);
		}
		
		/**
		 * 若是意向客户且有等级，显示等级
		 */
		if(StringUtil.isNotEmpty(item.getStatus()) && item.getStatus().equals("\u610f\u5411\u5ba2\u6237") && StringUtil.isNotEmpty(item.getWillingLevel())){
			// All three checks must hold: a non-empty status, equality with one specific status
			// value, and a non-empty level.
			holder.linearLayoutWillinglevel.setVisibility(View.VISIBLE);
			holder.textViewWillinglevel.setText(item.getWillingLevel());
		}else{
			// Any other status, or a missing level, hides the section so no earlier level stays
			// visible.
			holder.linearLayoutWillinglevel.setVisibility(View.GONE);
		}
		
		// Three statuses show the customer-level section; one of them gets its own short label,
		// and the other two share a second label.
		if(StringUtil.isNotEmpty(item.getStatus()) && (item.getStatus().equals("\u6210\u4ea4\u5ba2\u6237") || item.getStatus().equals("\u4fdd\u6709\u5ba2\u6237") || item.getStatus().equals("\u8ba2\u8f66\u5ba2\u6237"))){
			holder.linearLayoutCustomerlevel.setVisibility(View.VISIBLE);
			if(item.getStatus().equals("\u8ba2\u8f66\u5ba2\u6237")){
				holder.textViewCustomerlevel.setText("\u8ba2\u8f66");
			}else{
				holder.textViewCustomerlevel.setText("\u6210\u4ea4");
			}
		}else{
			holder.linearLayoutCustomerlevel.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Resolves each child view once by id from the item layout; onBindViewHolder relies on every
	 * id being present, because a missing one leaves its field null.
	 */
	static class Holder extends ViewHolder {

		public LinearLayout linearLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewCreatedOn;
		public TextView textViewCarType;
		public TextView textViewUserTag;
		public TextView textViewCreatingReason;
		public LinearLayout linearLayoutCreateReason;
		public LinearLayout linearLayoutCreatedOn;
		public LinearLayout linearLayoutLoseReason;
		public TextView textViewLoseReason;
		public LinearLayout linearLayoutWillinglevel;
		public TextView textViewWillinglevel;
		public LinearLayout linearLayoutCustomerlevel;
		public TextView textViewCustomerlevel;

		public Holder(View view) {
			super(view);
			linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_distributed_customer_list_item_other_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_phone);
			textViewCarType = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_car_type);
			textViewCreatedOn = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_createdOn);
			textViewCreatingReason = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_createReason);
			textViewUserTag = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_user_tag);
			linearLayoutCreateReason = (LinearLayout) view.findViewById(R.id.linear_dashboard_distributed_customer_list_item_createReason);
			linearLayoutCreatedOn = (LinearLayout) view.findViewById(R.id.linear_dashboard_distributed_customer_list_item_createdOn);
			linearLayoutLoseReason = (LinearLayout) view.findViewById(R.id.linear_dashboard_distributed_customer_list_item_loseReason);
			textViewLoseReason = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_loseReason);
			linearLayoutWillinglevel = (LinearLayout) view.findViewById(R.id.linear_dashboard_distributed_customer_list_item_willinglevel);
			textViewWillinglevel = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_willinglevel);
			linearLayoutCustomerlevel = (LinearLayout) view.findViewById(R.id.linear_dashboard_distributed_customer_list_item_customerlevel);
			textViewCustomerlevel = (TextView) view.findViewById(R.id.text_view_dashboard_distributed_customer_list_item_customerlevel);
		}
	}

}
