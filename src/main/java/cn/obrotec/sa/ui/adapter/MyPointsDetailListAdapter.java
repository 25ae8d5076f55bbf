/*
 * Shows monthly points rows with month, income, level and status from MyPointsDetailDTO items
 * through the HolderAdapter base. getCount and getItem read a list reference kept by this class.
 * onBindViewHolder writes each field, or an empty string when the field is null, so recycled rows
 * never keep old values. It also attaches a click listener to the month text.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.MyPointsDetailDTO;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MyPointsDetailListAdapter extends HolderAdapter<MyPointsDetailDTO,
        MyPointsDetailListAdapter.Holder> {

	/**
	 * The same list passed to the base constructor; the count and item lookups go through this
	 * reference.
	 */
	private List<MyPointsDetailDTO> list;
	
    public MyPointsDetailListAdapter(Context context,List<MyPointsDetailDTO> list) {
        super(context, list);
        this.list=list;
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
    public MyPointsDetailDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public void refreshList(List<MyPointsDetailDTO> list) {
        super.refreshList(list);
    }

    @Override
    protected MyPointsDetailListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyPointsDetailListAdapter.Holder(
        		inflater.inflate(R.layout.my_points_list_item,null));
    }

    @Override
    protected void onBindViewHolder(MyPointsDetailListAdapter.Holder holder, int position) {
        MyPointsDetailDTO item =  getItem(position);
        if(item.getMonth()!=null){
        	// The month is shown with the 月 suffix, so 3 becomes 3月.
        	holder.textViewMonth.setText(item.getMonth()+"月");
        }else{
        	holder.textViewMonth.setText("");
        }
        // A null month is passed to the listener factory as 0.
        holder.textViewMonth.setOnClickListener(getClickListenerToInfo(item.getMonth()!=null?item.getMonth():0));
         
        if(item.getIncome()!=null){
        	holder.textViewIncome.setText(""+item.getIncome());
        }else{
        	holder.textViewIncome.setText("");
        }
        
        if(item.getLevel()!=null){
        	holder.textViewLevel.setText(""+item.getLevel());
        }else{
        	holder.textViewLevel.setText("");
        }
        
        // Status is always blank in the first row, position 0, whatever its value.
        if(item.getStatus()!=null&&position!=0){
        	holder.textViewStatus.setText(""+item.getStatus());
        }else{
        	holder.textViewStatus.setText("");
        }
    }
    
    /**
     * Builds a new listener on every bind; its click body only brackets the click with
     * NBSEventTraceEngine enter and exit calls.
     */
    public View.OnClickListener getClickListenerToInfo(final int strMonth) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        return listener;
    }

    /**
     * Holds the four text views, looked up once per inflated row.
     */
    static class Holder extends ViewHolder {
        
        public TextView textViewMonth;
        public TextView textViewIncome;
        public TextView textViewLevel;
        public TextView textViewStatus;
        
        public Holder(View view) {
            super(view);
            textViewMonth = (TextView) view.findViewById(R.id.text_view_my_points_list_item_month);
            textViewIncome = (TextView) view.findViewById(R.id.text_view_my_points_list_item_income);
            textViewLevel = (TextView) view.findViewById(R.id.text_view_my_points_list_item_level);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_my_points_list_item_status);
        }
    }
}
