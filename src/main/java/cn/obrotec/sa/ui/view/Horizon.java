/*
 * A HorizontalScrollView with no behaviour of its own, giving layout files a named class; it has
 * only the constructor that XML inflation calls.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that holds a row of tabs wider than the screen.
 */
public class Horizon extends HorizontalScrollView {

    public Horizon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
