/*
 * Turns an array of image locations into fixed-size square ImageView cells. The array is wrapped
 * with Arrays.asList, so the items are a fixed-size view over the caller's array and a null array
 * throws at construction. Each binding chooses between a drawable, a file load or an address load
 * according to the entry and isLocal.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.obrotec.sa.util.DensityUtil;

import com.bqhs.sa.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

/**
 * Grid of a contact record's photos, one square cell each. The entries are image addresses
 * (http or uri) or, when isLocal, paths of files on the phone.
 */
public class HistoryStagesGridViewImgAdapter extends HolderAdapter<String, HistoryStagesGridViewImgAdapter.Holder> {

    private boolean isLocal;

    public HistoryStagesGridViewImgAdapter(String[] urls, Context context, boolean isLocal) {
        super(context, Arrays.asList(urls));
        this.isLocal = isLocal;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // 72 dp converted to pixels and used for both width and height, so every cell is square;
        // CENTER_CROP fills it without distortion.
        int size = DensityUtil.dip2px(context, 72);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(imageView);
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        String url = getItem(position);
        ImageView imageView = (ImageView) holder.getView();
        // Empty or null entries show the error drawable directly. On real loads the same drawable
        // serves only as the placeholder while Picasso fetches.
        if (url == null || url.length() == 0) {
            imageView.setImageResource(R.drawable.history_list_screen_error_image);
        } else if (isLocal) {
            Picasso.with(context).load(new File(url)).placeholder(R.drawable.history_list_screen_error_image).into(imageView);
        } else {
            Picasso.with(context).load(url).placeholder(R.drawable.history_list_screen_error_image).into(imageView);
        }
    }

    static class Holder extends ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }
}
