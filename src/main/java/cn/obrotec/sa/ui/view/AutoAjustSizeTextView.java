/*
 * Keeps the size set by XML or by setTextSize as an upper bound. It refits whenever the text, that
 * bound or the width changes. Each fit measures the whole text as one line with a copy of the
 * view's paint and steps down one pixel at a time.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to half the size it was given, until one line fits its
 * width.
 */
public class AutoAjustSizeTextView extends TextView {

    private float maxTextSize;

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after super has applied the layout attributes, so this is the layout's size in
        // pixels.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        // getWidth is 0 before layout, so this call returns early and onSizeChanged does the fit
        // later.
        refitText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(w);
        }
    }

    private void refitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Also covers onTextChanged calls made while the TextView is being constructed. At that
        // point maxTextSize is still 0 and the width is 0.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // For example, with a 40 px bound the loop tries 40, 39 and so on until the text fits or
        // the size reaches 20. At 20 it stops even if the text still overflows.
        while (size > maxTextSize / 2 && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Calls super directly so the override above doesn't replace maxTextSize with the shrunk
        // size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
