/*
 * Fills table rows with a customer's history report entries: customer name, creation date, assign
 * reason and operator name. Each field falls back to "-" when it is empty. Rows alternate between
 * two background colors read once in the constructor. Item access and view reuse come from the
 * HolderAdapter base.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ReportMeHistoryCustomerListAdapter extends HolderAdapter<MeCustomerHistoryReportDTO, ReportMeHistoryCustomerListAdapter.Holder> {
	/**
	 * colorOdd paints positions 0, 2, 4 and so on, which are the first, third and fifth rows when
	 * counting from one; colorEven paints the others.
	 */
	private int colorOdd;
	private int colorEven;

	public ReportMeHistoryCustomerListAdapter(Context context, List<MeCustomerHistoryReportDTO> list) {
		super(context, list);

		colorOdd = context.getResources().getColor(R.color.dashboard_table_item_odd);
		colorEven = context.getResources().getColor(R.color.dashboard_table_item_even);
	}

	public void refreshList(List<MeCustomerHistoryReportDTO> list){
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.report_me_history_customer_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final MeCustomerHistoryReportDTO item = getItem(position);

		holder.textViewCustomerName.setText(item.getCustomerName());
		holder.textViewCustomerName.setOnClickListener(getClickListenerToInfo(item.getCustomerId()));

		// The null check comes first because String.valueOf turns a null date into the text
		// "null", which is not empty.
		if (item.getCreatedOn() != null && StringUtil.isNotEmpty(String.valueOf(item.getCreatedOn()))) {
			holder.textViewDate.setText(Constants.SDF_YMD.format(item.getCreatedOn()));
		} else {
			holder.textViewDate.setText("-");
		}
		if (StringUtil.isNotEmpty(item.getAssignReason())) {
			holder.textViewReason.setText(item.getAssignReason());
		} else {
			holder.textViewReason.setText("-");
		}
		// TextUtils.isEmpty treats both null and "" as empty, so either case shows "-".
		if (!TextUtils.isEmpty(item.getOperatorName())) {
			holder.textViewOperatorName.setText(item.getOperatorName());
		} else {
			holder.textViewOperatorName.setText("-");
		}

        // display different color for odd and even
		if (position % 2 == 0) {
			// Position 0 gets colorOdd and position 1 gets colorEven. Both branches set a color
			// because reused rows keep their old background.
			holder.getView().setBackgroundColor(colorOdd);
		} else {
			holder.getView().setBackgroundColor(colorEven);
		}
	}

	static class Holder extends ViewHolder {
		public TextView textViewCustomerName;
		public TextView textViewDate;
		public TextView textViewReason;
		public TextView textViewOperatorName;

		public Holder(View view) {
			super(view);

			textViewCustomerName = (TextView)view.findViewById(R.id.text_view_new_customer_list_item_customer_name);
			textViewDate = (TextView)view.findViewById(R.id.text_view_new_customer_list_item_date);
			textViewReason = (TextView)view.findViewById(R.id.text_view_new_customer_list_item_reason);
			textViewOperatorName = (TextView)view.findViewById(R.id.text_view_new_customer_list_item_operator_name);
		}
	}

	/**
	 * Returns a listener whose only work is the trace engine's enter/exit pair around the click.
	 */
	public View.OnClickListener getClickListenerToInfo(final String customerId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}
}
