/*
 * A TextView whose measured height is recomputed after normal measuring so that it covers every
 * line the text may wrap to, keeping the width the superclass chose.
 */
package cn.obrotec.sa.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.TextView;

import cn.obrotec.sa.App;

@SuppressLint("FloatMath")
public class CommentAutoHeightTextView extends TextView {

    public CommentAutoHeightTextView(Context context) {
        super(context);
    }

    public CommentAutoHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentAutoHeightTextView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        // getLayout is null until the text has been laid out; in that case the superclass
        // measurement stands unchanged.
        if (null != layout) {
            int newHeight =
                    (int) FloatMath.ceil(getMaxLineHeight(getText().toString()));
            int newWidth = getMeasuredWidth();
            setMeasuredDimension(newWidth, newHeight);
        }
    }

    private float getMaxLineHeight(String number){
        float textWidth = getPaint().measureText(number);
        // The line count is the larger of the laid-out line count and an estimate from the raw
        // text width wrapped at 75% of App's screenWidth; e.g. text 900 px wide with screenWidth
        // 1080 gives ceil(900/810) = 2, so a one-line layout still gets two lines of height.
        int line = Math.max(getLayout().getLineCount(),
                (int)Math.ceil(textWidth/(App.getApp().screenWidth*0.75)));
        // Each line counts as descent minus ascent (ascent is negative), with no extra line
        // spacing added.
        return  (getPaint().getFontMetrics().descent - getPaint()
                .getFontMetrics().ascent) * line;
    }

}
