/*
 * Shows a list of strings as rows of a side menu, one row per string, with the first row drawn on
 * a white background and every other row transparent. The constructor passes the list to the base
 * adapter and keeps its own reference to the same object. getCount, getItem and the binding step
 * all read that reference.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bqhs.sa.R;

import java.util.List;

public class CategoryAdapter extends HolderAdapter<String, CategoryAdapter.Holder> {
    private List<String> list;
    private LayoutInflater inflater;
    private boolean isSelect = false;
    public void setIsSelect(boolean isS) {
        this.isSelect = isS;
    }

    public CategoryAdapter(Context context, List<String> list) {
        super(context, list);
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it shifts whenever entries are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The row is inflated without a parent view, so the holder looks up its text view and
        // layout in the new row.
        return new Holder(inflater.inflate(R.layout.leftmenu_item, null));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        // Both branches set a colour, so a row view bound again at another position loses the
        // white it got as row 0.
        if (position == 0) {
            holder.rl1.setBackgroundColor(Color.WHITE);
        } else {
            holder.rl1.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.tv1.setText(list.get(position));
    }

    public void clear() {
        list = null;
    }

    /**
     * Finds the label and the background layout once per inflated row, so binding only sets colour
     * and text.
     */
    static class Holder extends ViewHolder {
        TextView tv1;
        RelativeLayout rl1;

        public Holder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.leftmenu_item_textview1);
            rl1 = (RelativeLayout) view.findViewById(R.id.leftmenu_item_rl);
        }
    }
}
