/*
 * Binds a list of sub-category entries into the right-menu item layout, with one name line and one
 * detail line per row. The flag given to the second constructor picks the style. A value of 1
 * shows only the name, in dark black. Any other value, including the default 0 from the first
 * constructor, shows name and detail, with the detail in the side-bar color. The adapter keeps its
 * own list reference, which getCount, getItem and binding all read.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.ui.bean.SubCategoryBean;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter  extends HolderAdapter<SubCategoryBean,SubCategoryAdapter.Holder>{

	private List<SubCategoryBean> list;
	private LayoutInflater inflater;
	private int flag;
	public SubCategoryAdapter( Context context , List<SubCategoryBean> list) {
		super(context,list);
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	public SubCategoryAdapter( Context context , List<SubCategoryBean> list ,int flag ) {
		super(context,list);
		this.list = list;
		this.flag  =flag;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public SubCategoryBean getItem(int position) {
		return list.get(position);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.rightmenu_item, null));
	}

	@TargetApi(16)
	@Override
	protected void onBindViewHolder(Holder holder, int position) {

			if(flag == 1 ){
				holder.tv1.setVisibility(View.VISIBLE);
				holder.tv1.setText(list.get(position).getmSubCategoryGoodname());
				holder.tv1.setTextColor(context.getResources().getColor(R.color.dark_black));
				holder.tv2.setVisibility(View.GONE);
			}else{
				holder.tv1.setVisibility(View.VISIBLE);
				holder.tv1.setText(list.get(position).getmSubCategoryGoodname());
				holder.tv2.setText(list.get(position).getmSubCategoryDeatil());
				holder.tv2.setTextColor(context.getResources().getColor(R.color.side_bar));
			}
			
		
	}

	static class Holder extends ViewHolder{

		TextView tv1,tv2;
		
		public Holder(View view) {
			super(view);
			tv1 = (TextView) view.findViewById(R.id.rightmenu_item_textview1);
			tv2 = (TextView) view.findViewById(R.id.rightmenu_item_textview2);
		}

	}
	/**
	 * Swaps in the given list rather than appending to it, and makes no notify call.
	 */
	public void adddata(ArrayList<SubCategoryBean> data) {
		
		this.list = data;
	}
	/**
	 * Swaps in a new empty list, so getCount returns 0; the old list object is left unchanged.
	 */
	public void clear(){
		list = new ArrayList<SubCategoryBean>();
	}

	
}
