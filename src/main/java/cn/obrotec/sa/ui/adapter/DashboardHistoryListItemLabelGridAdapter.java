/*
 * Shows each label string as a read-only tag in a grid. Rows come from HolderAdapter, and binding
 * styles the holder's CheckBox with the background from getTagBackground, which subclasses
 * override to change the tag look.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bqhs.sa.R;

import java.util.List;

/**
 * Grid of the stage labels of a contact record on the dashboard lists, each shown as a checked
 * tag.
 */
public class DashboardHistoryListItemLabelGridAdapter extends HolderAdapter<String, DashboardHistoryListItemLabelGridAdapter.Holder> {

    public DashboardHistoryListItemLabelGridAdapter(Context context, List<String> labels) {
        super(context, labels);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.history_stages_container_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        holder.checkBox.setBackgroundResource(getTagBackground());
        // A transparent button drawable hides the check mark. The box is forced checked and
        // unclickable, so every label always shows its selected background.
        holder.checkBox.setButtonDrawable(android.R.color.transparent);
        holder.checkBox.setText(getItem(position));
        holder.checkBox.setChecked(true);
        holder.checkBox.setClickable(false);
    }

    protected int getTagBackground() {
        return R.drawable.history_stages_checkbox_selector;
    }

    static class Holder extends ViewHolder {
        CheckBox checkBox;

        public Holder(View view) {
            super(view);
            // The item layout must contain this id, or binding fails on a null checkBox.
            checkBox = (CheckBox) view.findViewById(R.id.check_box_history_stage_grid_item);
        }
    }
}
