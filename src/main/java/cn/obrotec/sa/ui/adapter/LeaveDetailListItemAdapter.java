/*
 * Binds LeaveDetailDTO items to leave_detail_list_item rows through the HolderAdapter base, which
 * calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it. Each row shows the
 * item's count and a possibly shortened id.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.LeaveDetailDTO;

import com.bqhs.sa.R;

import java.util.List;

public class LeaveDetailListItemAdapter extends HolderAdapter<LeaveDetailDTO, LeaveDetailListItemAdapter.Holder> {

    private int colorOdd ;
    private int colorEven;

    public LeaveDetailListItemAdapter(Context context, List<LeaveDetailDTO> list) {
        super(context, list);
        colorOdd = context.getResources().getColor(R.color.me_fragment_money_text_color);
        colorEven = context.getResources().getColor(R.color.white);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The row is inflated with no parent view.
        return new Holder(inflater.inflate(R.layout.leave_detail_list_item,null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        LeaveDetailDTO item = getItem(position);
        holder.textViewName.setText(item.getCount());
        holder.textViewNameLabel.setText(item.get_id());
        // Ids longer than 8 characters are cut to their first 7 plus an ellipsis, so ABCDEFGHIJ
        // shows as ABCDEFG...; an id of exactly 8 characters is shown whole. get_id must not
        // return null here.
        if(item.get_id().length()>8){
        	holder.textViewNameLabel.setText(item.get_id().substring(0, 7)+"...");
        }else{
        	holder.textViewNameLabel.setText(""+item.get_id());
        }
    }



    /**
     * Looks up the two text views once per inflated row so that binding only sets text.
     */
    static class Holder extends ViewHolder{
        
        public TextView textViewName;
        public TextView textViewNameLabel;

        public Holder(View view) {
            super(view);
           
            textViewName = (TextView) view.findViewById(R.id.text_view_leave_detail_list_item_name);
            textViewNameLabel = (TextView) view.findViewById(R.id.text_view_leave_detail_list_item_name_label);
        }
    }
}
