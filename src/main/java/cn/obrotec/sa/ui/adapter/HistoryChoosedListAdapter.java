/*
 * Lists chosen label strings, one inflated row per string, with a badge attached to each row's
 * label text. getView reuses recycled rows through a holder kept in the view's tag, so the view
 * lookups and badge setup run once per inflated row.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.ui.view.BadgeView;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryChoosedListAdapter extends BaseAdapter {

	/**
	 * Replaced by the list passed to the constructor, which the adapter keeps and reads on every
	 * call.
	 */
	private List<String> choosedItemList = new ArrayList<String>();

	private Context mContext;
	private LayoutInflater mInflater;

	public HistoryChoosedListAdapter(Context mContext,
			List<String> choosedItemList) {
		super();
		this.mContext = mContext;
		this.choosedItemList = choosedItemList;
		// The inflater is fetched once and reused for every new row.
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return choosedItemList.size();
	}

	public Object getItem(int position) {
		return choosedItemList.get(position);
	}

	/**
	 * Row ids are simply positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ConvertView 缓存已经创建好了的View对象,当需要一个用于显示的View时，
	 * 先看看convertView是否为空，如果为空，则需要新建一个View对象用于显示， 如果不为空，则直接使用convertView用于显示
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryListStagesGridHolder holder; //相当于自定义的类，ViewHolder
		
        //判断已有的convertView是否可以重用
        if (convertView == null) {
        	// Rows are inflated only when no recycled view is passed in; the holder is stored as
        	// the tag so later calls skip the lookups.
        	convertView = mInflater.inflate(R.layout.history_choosed_lable_list_item, null);
            holder = new HistoryListStagesGridHolder();
            //设置组件内容
            holder.textviewLabel = (TextView)convertView.findViewById(R.id.textview_label);
            XLog.d("null=choosedItemList:"+(choosedItemList==null)+",");
            XLog.d("~~~~~~~~~ choosedItemList:"+(choosedItemList==null?"%%%%%%%%":choosedItemList.get(position))+",");
            
            holder.imageviewShow = (ImageView)convertView.findViewById(R.id.imageview_show);
            // The badge is built once per inflated row with fixed text, centered gravity, position
            // 2 and a margin of -70, 0; rebinding never changes it, so every row shows the same
            // badge.
            holder.badgeView = new BadgeView(mContext, holder.textviewLabel);
            holder.badgeView.setText("20");
            holder.badgeView.setGravity(Gravity.CENTER);
            holder.badgeView.setBadgePosition(2);
            holder.badgeView.setBadgeMargin(-70, 0);
            convertView.setTag(holder);
        } else {
            holder = (HistoryListStagesGridHolder)convertView.getTag();
        }
        // Set on both paths, so a recycled row always shows the label for its new position.
        holder.textviewLabel.setText(choosedItemList.get(position));
        
		return convertView;
	}

	private class HistoryListStagesGridHolder {
		public TextView textviewLabel;
		public ImageView imageviewShow;
		public BadgeView badgeView;
	}

}
