/*
 * A GridView that takes every touch away from its items and then declines it, so neither the items
 * nor the grid react and the touch goes to the parent view.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView for display only: it keeps touches from its items and does not handle them itself, so
 * a touch on it goes to the list row that holds it.
 */
public class TouchInterceptGridView extends GridView {

    public TouchInterceptGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to onTouchEvent instead of the items.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for the down event makes the parent stop sending this gesture here and
        // handle it itself.
        return false;
    }
}
