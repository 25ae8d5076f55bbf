/*
 * Renders BookStoreRecordDTO rows as a title and a "共N个" count in
 * book_record_gameover_list_fragment_item. Binding reads only the title and the count, and the
 * flag from the constructor is only stored.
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
 * 订车数量战败列表
 */
public class BookingRecordGameOverListAdapter extends HolderAdapter<BookStoreRecordDTO, BookingRecordGameOverListAdapter.Holder> {

	private int flag = 0;

	public BookingRecordGameOverListAdapter(Context context, List<BookStoreRecordDTO> list, int flag) {
		super(context, list);
		this.flag = flag;
	}

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.book_record_gameover_list_fragment_item, null));
    }

    @Override
	protected void onBindViewHolder(final Holder holder, int position) {
		final BookStoreRecordDTO bean = getItem(position);
		// A count of zero or below prints "0"; for example -3 gives "共0个" and 12 gives "共12个".
		holder.textViewCount.setText("共" + (bean.getCount() <= 0 ? "0" : bean.getCount()) + "个");//数量
        // A null title is shown as empty text rather than the string "null".
        holder.textViewTitle.setText(bean.getTitle() == null ? "" : bean.getTitle());//标题
	}

	/**
	 * Keeps the title and count views, found once in the inflated row.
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
