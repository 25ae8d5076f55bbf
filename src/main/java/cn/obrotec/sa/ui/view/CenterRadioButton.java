/*
 * Drops the RadioButton's own button and background in favour of one given drawable. The view is
 * sized to that drawable plus padding, and the drawable is drawn centred. setCallback and
 * verifyDrawable tie the drawable to this view, so its state follows the button's and it can
 * invalidate it.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

/**
 * RadioButton drawn as its drawable alone, centred, in the drawable's checked or unchecked state
 * (a page dot).
 */
public class CenterRadioButton extends RadioButton {

    private Drawable drawable;

    public CenterRadioButton(Context context, Drawable drawable) {
        super(context);
        setButtonDrawable((Drawable) null);
        setBackground(null);
        this.drawable = drawable;
        drawable.setCallback(this);
        // This is 4dp on every side, for example 12 px at density 3.0.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 10x10 drawable with 8 px padding asks for 26x26 px, which resolveSize
        // then fits to the parent's limits.
        setMeasuredDimension(
                resolveSize(drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(drawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The null check matters because the super constructor can call this before the field is
        // assigned. invalidate runs only when the new state changed how the drawable looks.
        if (drawable != null && drawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // The bounds are recomputed on every draw so the drawable stays centred after a resize.
        // super.onDraw is never called, so no text is drawn.
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
    }
}
