/*
 * Lists customers with a checkbox for choosing SMS recipients, showing name, phone, willing level,
 * phase, car type and creation date. initDate builds a static map from row position to a selected
 * flag, from a string of phone numbers passed in; a row is marked when its phone occurs in that
 * string. It runs at construction and again after each refreshList. Because the map is static,
 * every instance shares it and each new adapter replaces it, so getIsSelected returns the map of
 * whichever adapter was created last.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;

import java.util.HashMap;
import java.util.List;

/**
 * 含选中项的联系人列表适配器
 * 
 * @package cn.obrotec.sa.ui.adapter
 * 
 */
@SuppressLint("SimpleDateFormat")
public class SmsCustomerImportListAdapter extends HolderAdapter<Customer, SmsCustomerImportListAdapter.Holder> {

	/**
	 * 用于记录每个条目的选中状态
	 */
	private static HashMap<Integer, Boolean> isSelected;
	/**
	 * Phone numbers to preselect, or null for none. They are searched as plain text, not split
	 * into separate numbers.
	 */
	String phoneExtras = null;
	/**
	 * Rows come from this field, so getCount, getItem and initDate all follow it.
	 */
	List<Customer> list;

	public SmsCustomerImportListAdapter(Context context, List<Customer> list, String phones) {
		super(context, list);
		isSelected = new HashMap<Integer, Boolean>();
		this.list = list;
		// 传入几个号码,再根据号码初始化当前选择的条目
		this.phoneExtras = phones;
		initDate();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.sms_customer_import_list_item, null));
	}

	@Override
	public void refreshList(List<Customer> data) {
		// The field is set before initDate runs so the flags are rebuilt for the new rows. The map
		// is not cleared, so flags for positions past the new size stay in it.
		list = data;
		super.refreshList(list);
		initDate();
	}

	/**
	 * 初始化选中状态
	 */
	private void initDate() {
		// 还需要对数据源中已经存在号码的条目的选中状态进行初始化
		if (phoneExtras != null) {
			for (int i = 0; i < list.size(); i++) {
				// 如果当前项的是需要选中的,将其选中状态置为true
				int pos = phoneExtras.indexOf(list.get(i).getPhone());
				if (pos < 0) {
					getIsSelected().put(i, false);
				} else {
					getIsSelected().put(i, true);
				}
			}
		} else {
			// 默认是不选中的
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Customer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the shared static map for every instance, not just this one.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		SmsCustomerImportListAdapter.isSelected = isSelected;
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		Customer customer = getItem(position);

		holder.textViewName.setText(customer.getName());
		holder.textViewPhone.setText(customer.getPhone());
		String str = customer.getWillingLevel();
		if (!TextUtils.isEmpty(str)) {
			// Level "O" shows 成交 or 保有 depending on status, and getStatus must not be null there.
			// "F" shows 战败, and any other level is shown as is. An empty level clears the text.
			if (str.equals("O")) {
				if (customer.getStatus().equals("成交客户")) {
					holder.textViewWillingLevel.setText("成交");
				} else {
					holder.textViewWillingLevel.setText("保有");
				}
			} else if (str.equals("F")) {
				holder.textViewWillingLevel.setText("战败");
			} else {
				holder.textViewWillingLevel.setText("" + str);
			}
		} else {
			holder.textViewWillingLevel.setText("");
		}
		holder.textViewPhase.setText(StringUtil.stringFill(customer.getPhase(), 6, "\t", false));
		// Car type falls back in order: the model statistic if present; otherwise the series, but
		// only for type 线索 with a non-empty series; otherwise 未知.
		if (StringUtil.isNotEmpty(customer.getModelStat())) {
			holder.textViewCarType.setText(customer.getModelStat());
		} else {
			if (!StringUtil.isNotEmpty(customer.getSerial()) || customer.getType() == null) {
				holder.textViewCarType.setText("未知");
			} else {
				if ("线索".equals(customer.getType())) {
					holder.textViewCarType.setText(customer.getSerial());
				} else {
					holder.textViewCarType.setText("未知");
				}
			}
		}
		// A null creation date hides both date views. Otherwise type 线索 gets the 创建日期 title, and
		// any other or null type gets 建卡日期.
		if (customer.getCreatedOn() != null) {
			holder.textViewCreateDateTitle.setVisibility(View.VISIBLE);
			holder.textViewCreateDate.setVisibility(View.VISIBLE);
			if (customer.getType() != null) {
				if (customer.getType().equals("线索")) {
					holder.textViewCreateDateTitle.setText(StringUtil.stringFill("创建日期：", 6, "\t", false));
				} else {
					holder.textViewCreateDateTitle.setText(StringUtil.stringFill("建卡日期：", 6, "\t", false));
				}
			} else {
				holder.textViewCreateDateTitle.setText(StringUtil.stringFill("建卡日期：", 6, "\t", false));
			}
			holder.textViewCreateDate.setText(Constants.SDF_YMD_HMS.format(customer.getCreatedOn()));
		} else {
			holder.textViewCreateDateTitle.setVisibility(View.GONE);
			holder.textViewCreateDate.setVisibility(View.GONE);
		}
		// The box follows the customer's own checked flag; the isSelected map is not read here.
		holder.checkBox.setChecked(customer.isChecked());
		// Level O rows hide the phase, matching the 成交/保有 label set above.
		if ("O".equals(customer.getWillingLevel())) {
			holder.textViewPhase.setVisibility(View.GONE);
		} else {
			holder.textViewPhase.setVisibility(View.VISIBLE);
		}
	}

	public static class Holder extends ViewHolder {
		public LinearLayout relativeLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewWillingLevel;
		public TextView textViewCarType;
		public TextView textViewPhase;
		public TextView textViewCreateDate;
		public TextView textViewCreateDateTitle;
		public CheckBox checkBox;
		public LinearLayout relativeLayoutPhase;
		public LinearLayout relativeLayoutCreatedateTitle;

		public Holder(View view) {
			super(view);
			relativeLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_sms_customer_search_list_item_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_phone);
			textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_willing_level);
			textViewCarType = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_car_type);
			textViewPhase = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_phase);
			textViewCreateDate = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_createdate);
			textViewCreateDateTitle = (TextView) view.findViewById(R.id.text_view_sms_customer_search_list_item_createdate_title);
			checkBox = (CheckBox) view.findViewById(R.id.check_box_sms_customer_search_list_item_select);
			relativeLayoutPhase = (LinearLayout) view.findViewById(R.id.linear_layout_sms_customer_search_list_item_phase);
			relativeLayoutCreatedateTitle = (LinearLayout) view.findViewById(R.id.linear_layout_sms_customer_search_list_item_createdate_title);
		}
	}

}
