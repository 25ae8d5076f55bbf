/*
 * Shows BookStoreRecordDTO rows as a title and a "共N个" count using book_record_list_fragment_item.
 * Only the title and the count are read; the constructor's flag is just stored.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.store.BookStoreRecordDTO;

import com.bqhs.sa.R;

import java.util.List;

/**
 * 订车数量列表
 */
public class BookingRecordListAdapter extends HolderAdapter<BookStoreRecordDTO, BookingRecordListAdapter.Holder> {

	private int flag = 0;

	public BookingRecordListAdapter(Context context, List<BookStoreRecordDTO> list, int flag) {
		super(context, list);
		this.flag = flag;
	}

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.book_record_list_fragment_item, null));
    }

    @Override
	protected void onBindViewHolder(final Holder holder, int position) {
		final BookStoreRecordDTO bean = getItem(position);
		// Counts of zero or less become "0", so -2 displays "共0个" while 5 displays "共5个".
		holder.textViewCount.setText("共" + (bean.getCount() <= 0 ? "0" : bean.getCount()) + "个");//数量
        // A null title becomes empty text, so "null" is never displayed.
        holder.textViewTitle.setText(bean.getTitle() == null ? "" : bean.getTitle());//标题
	}

	/**
	 * Keeps the title and count views, found once per inflated row.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewTitle;//标题；
		public TextView textViewCount;//数量；

        public Holder(View view) {
            super(view);

            textViewTitle = (TextView) view
                    .findViewById(R.id.textview_book_record_item_title);
            textViewCount = (TextView) view
                    .findViewById(R.id.textview_book_record_item_count);
        }
    }
}
