/*
 * A GridView that, while needScrollBar is false, measures its height as large as its rows need
 * instead of fitting the parent, so it shows all items without scrolling itself.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class SmartCustomGridView extends GridView{
    private boolean needScrollBar = false ;  //是否出现滚动条

    public SmartCustomGridView(Context context) {
        super(context);
    }

    public SmartCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartCustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(!needScrollBar) {
            // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest
            // size that fits; with AT_MOST the grid sums its rows' heights.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
