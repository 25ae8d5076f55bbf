/*
 * Binds BookStoreRecordDTO rows to a title and a "共N个" count, reusing the same row layout as
 * BookingRecordListAdapter. The flag given to the constructor is stored, and binding reads only
 * the title and the count.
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
 * 订车进度列表
 */
public class BookingRecordProgressListAdapter extends HolderAdapter<BookStoreRecordDTO, BookingRecordProgressListAdapter.Holder> {

	private int flag = 0;

	public BookingRecordProgressListAdapter(Context context, List<BookStoreRecordDTO> list, int flag) {
		super(context, list);
		this.flag = flag;
	}

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The layout is book_record_list_fragment_item, the same one BookingRecordListAdapter
        // inflates, so both lists look alike.
        return new Holder(inflater.inflate(R.layout.book_record_list_fragment_item, null));
    }

    @Override
	protected void onBindViewHolder(final Holder holder, int position) {
		final BookStoreRecordDTO bean = getItem(position);
		// A count at or below zero becomes "0"; for example 0 gives "共0个" and 9 gives "共9个".
		holder.textViewCount.setText("共" + (bean.getCount() <= 0 ? "0" : bean.getCount()) + "个");//数量
        holder.textViewTitle.setText(bean.getTitle() == null ? "" : bean.getTitle());//标题
	}

	/**
	 * Holds the title and count views from that shared layout.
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
