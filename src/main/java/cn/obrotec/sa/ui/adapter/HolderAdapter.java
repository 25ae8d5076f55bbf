/*
 * Base for the list adapters here: it owns the item list and its count, and recycles rows by
 * keeping each row's holder in the view's tag. Subclasses only supply onCreateViewHolder, which
 * wraps a new row view in a holder, and onBindViewHolder, which fills it for a position.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that keeps its items and builds each row through a view holder: a new row is made
 * by onCreateViewHolder and kept in the view's tag, every row is filled by onBindViewHolder.
 */
public abstract class HolderAdapter<T, H extends HolderAdapter.ViewHolder> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public HolderAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem still needs a list to read from.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            // The view type comes from getItemViewType, which only matters when a subclass
            // overrides it; holder.getView() becomes the row.
            holder = onCreateViewHolder(parent, getItemViewType(position));
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            // A recycled view must be one this adapter made, since its tag is cast straight back
            // to the holder type.
            holder = (H) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        return convertView;
    }

    /**
     * Shows the given list from now on.
     */
    public void refreshList(List<T> list) {
        // The caller's list itself is kept, not copied, so later changes to it show on the next
        // redraw.
        this.items = list;
        notifyDataSetChanged();
    }

    protected abstract H onCreateViewHolder(ViewGroup parent, int viewtype);

    protected abstract void onBindViewHolder(H holder, int position);

    public static class ViewHolder {
        private final View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        /**
         * The row view this holder was made for.
         */
        public View getView() {
            return view;
        }
    }
}
