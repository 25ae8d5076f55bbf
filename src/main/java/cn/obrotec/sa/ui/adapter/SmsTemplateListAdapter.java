/*
 * Lists SMS templates with title, date, and content plus signature, choosing the date format by
 * whether a template is a system one.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Sms;

import com.bqhs.sa.R;

import java.util.List;

/**
 * 模板短信列表适配器
 * 
 * @package cn.obrotec.sa.ui.adapter
 * 
 */
public class SmsTemplateListAdapter extends HolderAdapter<Sms, SmsTemplateListAdapter.Holder> {

	public SmsTemplateListAdapter(Context context, List<Sms> list) {
		super(context, list);
	}

	@Override
	public void refreshList(List<Sms> list) {
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.sms_template_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		Sms sms = getItem(position);
		holder.textViewTitle.setText(sms.getTitle());
		// System templates show the date only, while user templates and those with no system flag
		// show date and time. With a flag but no date the text is cleared; with no flag and no
		// date the text is not set.
		if (sms.getIsSystem() != null) {
			if (sms.getCreatedOn() != null && sms.getIsSystem()) {
				holder.textViewCreateDate.setText(Constants.SDF_YMD.format(sms.getCreatedOn()));
			} else if (sms.getCreatedOn() != null && !sms.getIsSystem()) {
				holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(sms.getCreatedOn()));
			} else {
				holder.textViewCreateDate.setText("");
			}
		} else if (sms.getCreatedOn() != null) {
			holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(sms.getCreatedOn()));
		}
		// A null signature adds nothing, so the content shows alone.
		holder.textViewContent.setText(sms.getContent() + (sms.getSignature() != null ? sms.getSignature() : ""));
	}

	static class Holder extends ViewHolder {
		public TextView textViewTitle;
		public TextView textViewContent;
		public TextView textViewCreateDate;

		public Holder(View view) {
			super(view);
			textViewTitle = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_title);
			textViewContent = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_content);
			textViewCreateDate = (TextView) view.findViewById(R.id.text_view_sms_template_list_item_create_date);
		}
	}

}
