/*
 * Same label grid as its parent, with tags still checked and unclickable; it only draws them with
 * the second checkbox selector as their background.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;

import com.bqhs.sa.R;

import java.util.List;

/**
 * Grid of the lose reasons of a lost customer's record on the dashboard lists, in the lose tag
 * style.
 */
public class DashboardHistoryLoseListItemLabelGridAdapter extends DashboardHistoryListItemLabelGridAdapter {

    public DashboardHistoryLoseListItemLabelGridAdapter(Context context, List<String> loseReasons) {
        super(context, loseReasons);
    }

    @Override
    protected int getTagBackground() {
        return R.drawable.history_stages_checkbox_selector2;
    }
}
