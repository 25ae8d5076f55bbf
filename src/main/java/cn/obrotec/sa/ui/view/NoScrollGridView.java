/*
 * A GridView that is always measured tall enough to show every row, so the scrolling is left to an
 * enclosing scroll view.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to the full height of its items, so it never scrolls inside a scrolling
 * parent.
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the GridView grow to the height of all its rows; the shift
        // by 2 keeps the size within the 30 bits a MeasureSpec holds beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
