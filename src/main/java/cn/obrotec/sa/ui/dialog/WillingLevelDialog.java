/*
 * Shows a pick-one list of intention levels inside an AlertDialog built from the
 * lose_reason_dialog layout, with its text field hidden and its title set in code. Either
 * three-argument constructor inflates the view, wires the close icon to onClick, fills the grid
 * through initWillingLevelCheckBoxList and shows the dialog at once. The inner GridAdapter draws
 * each name and keeps check state in the outer mImage_bs and lastPosition fields, so at most one
 * entry is checked at a time. Tapping an entry records it in willingLevel, passes it to the
 * listener's save and dismisses the dialog.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class WillingLevelDialog implements View.OnClickListener {

	private Context context;
	private String[] willingLevelNames;
	/**
	 * Full name of the chosen entry, as passed to save; stays empty when nothing matched the
	 * preselection and nothing was tapped.
	 */
	private String willingLevel = "";
	private GridAdapter gridAdapter;
	/**
	 * Checked flag per name, indexed like willingLevelNames; the GridAdapter constructor fills it
	 * with false and getView reads it.
	 */
	private List<Boolean> mImage_bs = new ArrayList<Boolean>();
	/**
	 * Index last toggled by changeState, or -1 before any toggle; changeState uses it to clear the
	 * previous check.
	 */
	private int lastPosition = -1;
	private ImageView imageViewX;
	private EditText editText;
	private String willingLevelSel = null; // 已经被选中的意向等级
	private TextView textViewTtile = null;
	/**
	 * Assigned only after initWillingLevelCheckBoxList runs, which works because the item and
	 * close handlers fire only once the dialog is shown.
	 */
	private AlertDialog ad;

	public interface WillingLevelSaveListener {
		public boolean save(String willingLevelName);
	}

	/**
	 * Only stores the context: it builds and shows nothing and leaves willingLevelNames null.
	 */
	public WillingLevelDialog(Context context) {
		this.context = context;
	}

	public WillingLevelDialog(Context context, String willingLevelSel,
			String[] willingLevelNames,
			final WillingLevelSaveListener willingLevelSaveListener) {
		this.context = context;
		XLog.d("ZHANGIXSAAAAAAAAAAAAAAAAAAAAAAAAAA" + willingLevelSel);
		// When a comma is present, keeps the text from the first comma onward, comma included, so
		// "a,b" becomes ",b". A null willingLevelSel throws here.
		if (willingLevelSel.indexOf(",") == -1) {
			this.willingLevelSel = willingLevelSel;
		} else {
			this.willingLevelSel = willingLevelSel.substring(
					willingLevelSel.indexOf(","), willingLevelSel.length());
		}
		this.willingLevelNames = willingLevelNames;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater
				.from(context)
				.inflate(
						R.layout.lose_reason_dialog,
						null);
		editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
		// The layout's free-text field is not used for picking a level, so it is hidden.
		editText.setVisibility(View.GONE);
		imageViewX = (ImageView) view.findViewById(R.id.title_x);
		imageViewX.setOnClickListener(this);
		textViewTtile = (TextView) view.findViewById(R.id.title_text);
		initWillingLevelCheckBoxList(view, willingLevelSaveListener);

		DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);

					if (willingLevelSaveListener.save(willingLevel)) {
						field.set(dialog, true);
					} else {
						field.set(dialog, false);
					}
				} catch (Exception e) {
					XLog.d("意向等级确认按钮点击异常" + e.getMessage());
				}
			}
		};

		DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					willingLevel = "";
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					XLog.d("意向等级取消按钮点击异常" + e.getMessage());
					willingLevel = "";
				}
			}
		};
		textViewTtile.setText("意向等级");
		// Both buttons get null text and a null listener, so no positive or negative button is
		// shown; the dialog closes through an item tap or the close icon.
		ad = builder
				.setView(view)
				.setPositiveButton(null, null)
				.setNegativeButton(null , null)
				.create();
		ad.show();

	}

	/**
	 * Same as the previous constructor but without a preselected value: willingLevelSel stays null
	 * and the grid opens with nothing checked.
	 */
	public WillingLevelDialog(Context context, String[] willingLevelNames,
			final WillingLevelSaveListener willingLevelSaveListener) {
		this.context = context;
		this.willingLevelNames = willingLevelNames;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater
				.from(context)
				.inflate(
						R.layout.lose_reason_dialog,
						null);
		editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
		imageViewX = (ImageView) view.findViewById(R.id.title_x);
		imageViewX.setOnClickListener(this);
		textViewTtile = (TextView) view.findViewById(R.id.title_text);
		editText.setVisibility(View.GONE);
		initWillingLevelCheckBoxList(view, willingLevelSaveListener);

		DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);

					if (willingLevelSaveListener.save(willingLevel)) {
						field.set(dialog, true);
					} else {
						field.set(dialog, false);
					}
				} catch (Exception e) {
					XLog.d("意向等级确认按钮点击异常" + e.getMessage());
				}
			}
		};
		DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					willingLevel = "";
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					XLog.d("意向等级取消按钮点击异常" + e.getMessage());
					willingLevel = "";
				}
			}
		};
		textViewTtile.setText("意向等级");
		ad = builder
				.setView(view)
				.setPositiveButton(null , null)
				.setNegativeButton(null, null).create();
		ad.show();

	}

	/**
	 * 初始化意向等级复选框列表
	 */
	private void initWillingLevelCheckBoxList(View view,
			final WillingLevelSaveListener WillingLevelSaveListener) {
		// With null or empty names, nothing is wired and the grid stays empty; GridAdapter would
		// otherwise index into willingLevelNames.
		if (willingLevelNames != null && willingLevelNames.length != 0) {
			GridView gridViewCheckBoxList = (GridView) view
					.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
			gridAdapter = new GridAdapter(context, false);
			gridViewCheckBoxList.setAdapter(gridAdapter);
			try {
				// 把已经选择好的选项置为selection
				if (willingLevelSel != null) {
					for (int i = 0; i < willingLevelNames.length; i++) {
						// An entry matches when the text before its first four-space gap occurs
						// anywhere in willingLevelSel; for example, the name "A    High" matches
						// the selection ",A". Each match goes through changeState, which clears
						// the previous match, so when several match only the last stays checked
						// and in willingLevel. A name without four spaces makes substring throw;
						// the catch below absorbs it and the loop stops there.
						if (willingLevelSel.indexOf(willingLevelNames[i]
								.substring(0,
										willingLevelNames[i].indexOf("    "))) != -1) {
							gridAdapter.changeState(i);
							willingLevel = willingLevelNames[i];
							gridAdapter.setSeclection(i);
							gridAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			gridViewCheckBoxList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							NBSEventTraceEngine.onItemClickEnter(view, position, this);
							// Toggles the tapped index and clears the previous one, records the
							// full name and highlights the cell before saving; save's return value
							// is ignored and the dialog closes either way.
							gridAdapter.changeState(position);
							willingLevel = willingLevelNames[position];
							gridAdapter.setSeclection(position);
							gridAdapter.notifyDataSetChanged();
							WillingLevelSaveListener.save(willingLevel);
							ad.dismiss();
							NBSEventTraceEngine.onItemClickExit();
						}
					});
		}
	}

	/**
	 * Binds each name to a grid cell, splitting it at the first four-space gap into check-box text
	 * and trailing text, and highlighting the cell at clickTemp. The constructor appends one false
	 * per name to the outer mImage_bs, so willingLevelNames must already be set.
	 */
	public class GridAdapter extends BaseAdapter {
		private class GridHolder {
			public CheckBox checkBox;
			public TextView textView;
			public LinearLayout linearlayout;
		}

		private Context mContext;
		private LayoutInflater mInflater;
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		/**
		 * Index of the cell whose background is highlighted; -1 highlights none. setSeclection
		 * sets it.
		 */
		private int clickTemp = -1;

		public void setSeclection(int position) {
			clickTemp = position;
		}

		public List<CheckBox> getCheckBoxList() {
			return this.checkBoxList;
		}

		public GridAdapter(Context context, boolean isMulti) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < willingLevelNames.length; i++) {
				mImage_bs.add(false);
			}
		}

		public int getCount() {
			return willingLevelNames.length;
		}

		public Object getItem(int position) {
			return willingLevelNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			// A recycled cell brings its holder in its tag, so its views are not looked up again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.willing_level_gird_item, null);
				holder = new GridHolder();
				holder.linearlayout = (LinearLayout) convertView
						.findViewById(R.id.linear_layout_lose_reason_grid_item);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box_lose_reason_grid_item);
				holder.textView = (TextView) convertView
						.findViewById(R.id.text_view_lose_reason_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			if (mImage_bs.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			String info = willingLevelNames[position];
			if (info != null) {
				try {
					// For "A    High" the check box shows "A" and the text view shows "High". If
					// the name lacks four spaces, substring throws before either setText, so a
					// recycled cell keeps its old texts.
					holder.checkBox.setText(info
							.substring(0, info.indexOf("    ")).trim());
					holder.textView.setText(info
							.substring(info.indexOf("    ")).trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Appends on every bind, rebinds of the same cell included, so the list can hold the
			// same CheckBox more than once.
			checkBoxList.add(holder.checkBox);
			if (clickTemp == position) {
				holder.linearlayout.setBackgroundColor(mContext.getResources()
						.getColor(R.color.lose_reason_item));
			} else {
				holder.linearlayout
				.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		/**
		 * Example: lastPosition 1, tap 3 → index 1 becomes false and index 3 becomes true. Tapping
		 * 3 again first clears 3 through lastPosition, then sets it to !true, leaving nothing
		 * checked.
		 */
		public void changeState(int position) {
			// 获取对象的操作状态
			boolean status = mImage_bs.get(position).booleanValue();
			if (lastPosition != -1) {
				mImage_bs.set(lastPosition, false); // 重置上一次选中的CheckBox
			}

			// 切换当前项的选中状态
			mImage_bs.set(position, !status);
			lastPosition = position;
			//动态刷新
			notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the close icon is registered with this listener, and it dismisses the dialog; the
		// trace-engine calls bracket the handling.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.title_x:
			ad.dismiss();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
