package cn.obrotec.sa.ui;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener , TraceFieldInterface {
	private Context context;

	/**
	 * Backs a grid of selectable stage check boxes and tracks which entries are chosen.
	 */
	public class HistoryStagesGridAdapter extends BaseAdapter {
		/** 保存历任进展checkbox选中 状态 */
		private boolean[] isChice;
		String stages = "";
		private Context mContext;
		/** 加载器 */
		private LayoutInflater mInflater;

		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}

		public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
			this.mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class HistoryStagesGridHolder {
			public CheckBox checkBox;
		};

		private List<String> stagesCheckBoxList = new ArrayList<String>();

		@Override
		public int getCount() {
			return stagesCheckBoxList.size();
		}

		@Override
		public Object getItem(int position) {
			return stagesCheckBoxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryStagesGridHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
				holder = new HistoryStagesGridHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);
				holder.checkBox.setPadding(4, 4, 4, 4);
				// 设置带图片的背景
				holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
				// A transparent button drawable hides the default tick, so only the background
				// selector shows the checked state.
				holder.checkBox.setButtonDrawable(android.R.color.transparent);
				convertView.setTag(holder);
			} else {
				holder = (HistoryStagesGridHolder) convertView.getTag();
			}
			String info = stagesCheckBoxList.get(position);
			// 判断用户历任进展数据是否为空，不为空则显示数据
			if (info != null) {
				holder.checkBox.setText(info);
			}
			// 动态设置各个checkbox是否选中
			if (isChice[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// This runs on every bind, recycled views included, and the list is never cleared, so
			// the same CheckBox can appear in it more than once.
			checkBoxList.add(holder.checkBox);
			return convertView;
		}

		/**
		 * 设置checkbox选择状态
		 * 
		 * @param post
		 */
		public void chiceState(int post) {
			// Toggles rather than sets; post must lie in 0 to getCount() - 1.
			isChice[post] = !isChice[post];
			notifyDataSetChanged();
		}

		/**
		 * 获取checkbox选择状态
		 */
		public boolean getChiceState(int post) {
			return isChice[post];
		}

		/**
		 * 刷新adapter数据
		 * 
		 * @param list
		 *            数据项字符串list
		 */
		public void refresh(List<String> list) {
			this.stagesCheckBoxList = list;
			// Replacing the list drops every earlier selection, and the state array is resized to
			// match the new list.
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			notifyDataSetChanged();
		}

		public void refresh(List<String> list, Set<String> hasChosedItemSet) {
			this.stagesCheckBoxList = list;
			isChice = new boolean[stagesCheckBoxList.size()];
			if (hasChosedItemSet == null || hasChosedItemSet.size() <= 0) {
				for (int i = 0; i < stagesCheckBoxList.size(); i++) {
					isChice[i] = false;
				}
			} else {
				for (int i = 0; i < stagesCheckBoxList.size(); i++) {
					// Matching is by label equality, so duplicate labels are selected together.
					if (!hasChosedItemSet.contains(stagesCheckBoxList.get(i)))
						isChice[i] = false;
					else
						isChice[i] = true;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * 获取checkbox选择项，拼装好返回
		 */
		public StringBuffer getSelectStages() {
			// Each chosen label is followed by a comma, e.g. "A,B,"; the buffer is empty when
			// nothing is chosen.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				if (isChice[i])
					sb.append(stagesCheckBoxList.get(i) + ",");
			}
			return sb;
		}
	}

}
