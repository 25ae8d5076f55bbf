/*
 * Photo grid with isLocal false, so every entry is loaded by Picasso as an image address rather
 * than as a file path.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;

/**
 * Grid of the small photos of a contact record on the dashboard lists.
 */
public class DashboardHistoryListItemImageGridAdapter extends HistoryStagesGridViewImgAdapter {

    public DashboardHistoryListItemImageGridAdapter(Context context, String[] urls) {
        super(urls, context, false);
    }
}
