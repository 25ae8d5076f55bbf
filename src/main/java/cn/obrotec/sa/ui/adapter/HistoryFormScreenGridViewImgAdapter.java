/*
 * Photo grid with isLocal true, so each entry is opened as a File on the phone before Picasso
 * loads it.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;

/**
 * Grid of the photos added on a contact form: paths of files on the phone.
 */
public class HistoryFormScreenGridViewImgAdapter extends HistoryStagesGridViewImgAdapter {

    public HistoryFormScreenGridViewImgAdapter(String[] urls, Context context) {
        super(urls, context, true);
    }
}
