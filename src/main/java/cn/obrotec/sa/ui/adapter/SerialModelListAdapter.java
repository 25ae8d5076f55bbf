/*
 * Shows a list of car series and their models, grouping rows under a series-name header. Each bind
 * checks two sets that are kept across binds: series names that have already been given a header,
 * and positions that showed one. The first position bound for a name gets the header and is
 * recorded, so later rows with that name hide it, while the recorded position keeps its header
 * when it is bound again. Which row carries the header therefore follows bind order, and nothing
 * in the adapter clears the position set.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 车系款型列表适配器
 * 
 * @package cn.obrotec.sa.ui.adapter
 * 
 */
public class SerialModelListAdapter extends HolderAdapter<SerialModel, SerialModelListAdapter.Holder> {
	private Context mcontext;
	private Set<String> serialNameSet;// 车系的Set集合
	private Set<Integer> serialNameGoneSet;// 车系包车款不显示车系名称的Set集合

	public SerialModelListAdapter(Context context, List<SerialModel> list) {
		super(context, list);
		mcontext = context;
		serialNameSet = new HashSet<String>();
		serialNameGoneSet = new HashSet<Integer>();
	}

	/**
	 * Replaces only the name set and keeps the recorded header positions. The passed set is used
	 * directly, so later binds add names to the caller's set.
	 */
	public void reSetSerialNameSet(HashSet<String> dots) {
		serialNameSet = dots;
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.serial_model_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		SerialModel serialModel = getItem(position);

		// Example: rows A/x, A/y and B/z are bound in order 0, 1, 2. Row 0 finds A unseen and
		// shows header A. Row 1 finds A seen and position 1 unrecorded, so only model y shows. Row
		// 2 shows header B. Binding row 0 again keeps its header because position 0 is recorded.
		if (serialNameSet.contains(serialModel.getSerialName()) && !serialNameGoneSet.contains(position)) {
			holder.textViewSerialName.setVisibility(View.GONE);
			holder.textViewTopSeperator.setVisibility(View.GONE);
			holder.textViewSerialSeperator.setVisibility(View.GONE);
			holder.linearSeralModel.setVisibility(View.VISIBLE);
			holder.textViewSerialModelName.setText(serialModel.getModel());
		} else {
			serialNameSet.add(serialModel.getSerialName());
			serialNameGoneSet.add(position);
			holder.textViewSerialName.setVisibility(View.VISIBLE);
			holder.textViewSerialName.setText(serialModel.getSerialName());
			holder.textViewTopSeperator.setVisibility(View.VISIBLE);
			// A header row with neither a model id nor a model name is a series with no models, so
			// the model line is hidden and the series separator is shown instead.
			if (StringUtil.isEmpty(serialModel.getSerialModelId()) && StringUtil.isEmpty(serialModel.getModel())) {
				holder.linearSeralModel.setVisibility(View.GONE);
				holder.textViewSerialSeperator.setVisibility(View.VISIBLE);
			} else {
				holder.linearSeralModel.setVisibility(View.VISIBLE);
				holder.textViewSerialSeperator.setVisibility(View.GONE);
				holder.textViewSerialModelName.setText(serialModel.getModel());
			}
		}
	}

	class Holder extends ViewHolder {
		public TextView textViewSerialName;
		public TextView textViewSerialModelName;
		public TextView textViewTopSeperator;
		public TextView textViewSerialSeperator;
		public LinearLayout linearSeralModel;

		public Holder(View view) {
			super(view);
			textViewSerialName = (TextView) view.findViewById(R.id.textView_serialname);
			textViewSerialModelName = (TextView) view.findViewById(R.id.text_view_serial_mode_name);
			textViewTopSeperator = (TextView) view.findViewById(R.id.top_seperotor);
			textViewSerialSeperator = (TextView) view.findViewById(R.id.textview_line_brand_seperator);
			textViewSerialSeperator = (TextView) view.findViewById(R.id.textview_line_serialmodel_seperator);
			linearSeralModel = (LinearLayout) view.findViewById(R.id.linear_serial_model);
		}
	}
}
