/*
 * Shows a list of strings as popup rows and highlights at most one of them: the row whose position
 * equals selectedPosition. Callers set that position and then redraw the list. Binding sets or
 * clears the row container's selected state so that the row's selected-state appearance follows
 * the choice.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bqhs.sa.R;

import java.util.List;

public class PopWinBriefAdapter extends HolderAdapter<String, PopWinBriefAdapter.Holder>{

    private List<String> list;
    private LayoutInflater inflater;
    private boolean isSelect = false;
    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until a caller
     * sets one.
     */
    private int selectedPosition = -1;

    public PopWinBriefAdapter(Context context, List<String> list) {
        super(context, list);
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Only stores the index. Rows reflect it when they are next bound, so a redraw must follow
     * this call.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }
    public void setIsSelect(boolean isS){
        this.isSelect = isS;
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
    public String getItem(int position) {
        return list.get(position);
    }
    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype){
        return new Holder(inflater.inflate(R.layout.pop_window_login_brief_item, null));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onBindViewHolder(Holder holder, int position){
        holder.tv1.setText(this.getItem(position));
        // Both branches are needed because a reused row may still carry the selected state of
        // another position.
        if (selectedPosition == position){
            holder.linearPopItem.setSelected(true);
        }else{
            holder.linearPopItem.setSelected(false);
        }
    }

    public void clear(){

    }

    static class Holder extends ViewHolder{
        TextView tv1;
        LinearLayout linearPopItem;
        public Holder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv_item_brief_name);
            linearPopItem = (LinearLayout) view.findViewById(R.id.linear_login_pop_item);
        }
    }
}
