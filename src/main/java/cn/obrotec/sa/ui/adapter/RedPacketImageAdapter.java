package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bqhs.sa.R;

import java.util.ArrayList;

public class RedPacketImageAdapter extends BaseAdapter
{
	private Context mContext;
	 
	public RedPacketImageAdapter(Context c,ArrayList<Integer> AL)
	{
		mContext = c;
		filter=AL;
	}
 
	/**
	 * The count is 4 only when filter holds exactly 4 entries, and 3 otherwise. getView reads
	 * filter at each position, so filter needs at least 3 entries.
	 */
	public int getCount()
	{
		int count;
		if(filter.size()!=4)
		{
			count=3;
		}
		else
		{
			count=4;
		}
		return count;
	}
 
	public Object getItem(int position)
	{
		return position;
	}
 
	public long getItemId(int position)
	{
		return position;
	}
 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			imageView = new ImageView(mContext);
		}
		else
		{
			imageView = (ImageView)convertView;
		}
		// A cell gets the red_packet background only when its filter value is 0 and filter has 3
		// or 4 entries. A cell with a nonzero filter value gets the red_packet_open background;
		// any other cell keeps the background its view already had.
		if(filter.get(position)==0&&filter.size()==4)
		{
			imageView.setBackgroundResource(mImageIds[position]);
		}
		else
		if(filter.get(position)==0&&filter.size()==3)
		{
			imageView.setBackgroundResource(mImageIds[position]);
		}
		else
		if(filter.get(position)!=0)
		{
			imageView.setBackgroundResource(changeimageid[position]);
		}
		return imageView;
	}
 
	private Integer[] mImageIds = 
	{
		R.drawable.red_packet,
		R.drawable.red_packet,
		R.drawable.red_packet,
		R.drawable.red_packet,
	};
	
	private Integer[] changeimageid = 
	{
		R.drawable.red_packet_open,
		R.drawable.red_packet_open,
		R.drawable.red_packet_open,
		R.drawable.red_packet_open,
	};
	
	private ArrayList<Integer> filter=new ArrayList<Integer>();
	ImageView imageView;
}
