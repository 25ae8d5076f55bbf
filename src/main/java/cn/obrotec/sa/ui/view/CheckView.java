/*
 * Implements CheckAction. The digits come in through setCheckNum, and each onDraw paints fresh
 * noise and digits, so invaliChenkNum needs only invalidate. The array is kept by reference, so a
 * caller who changes it later changes what is drawn.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图形验证码: draws the check digits, each at a random height and colour, over random lines and
 * dots; every redraw (invaliChenkNum) scatters them anew while the digits stay.
 */
public class CheckView extends View implements CheckAction {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Empty until setCheckNum is called, so an unset view draws only the background and noise.
     */
    private int[] checkNum = {};

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCheckNum(int[] dynamicId) {
        checkNum = dynamicId;
    }

    @Override
    public int[] getCheckNum() {
        return checkNum;
    }

    @Override
    public void invaliChenkNum() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
        // nextInt needs a positive bound, so nothing random is drawn until the view has a size.
        if (width <= 0 || height <= 0) {
            return;
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
                    random.nextInt(height), paint);
        }
        for (int i = 0; i < 60; i++) {
            paint.setColor(randomColor());
            canvas.drawPoint(random.nextInt(width), random.nextInt(height), paint);
        }
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        // Each digit gets an equal slice of the width, and the max with 1 avoids dividing by zero
        // on an empty array. For example, width 200 with 4 digits gives cells of 50, and the
        // digits start at x 12.5, 62.5, 112.5 and 162.5.
        float cell = (float) width / Math.max(checkNum.length, 1);
        for (int i = 0; i < checkNum.length; i++) {
            paint.setColor(randomColor());
            // The baseline falls between 55% and 85% of the height, so with text 60% tall the
            // digits jump up and down from one draw to the next.
            float y = height * (0.55f + random.nextFloat() * 0.3f);
            canvas.drawText(String.valueOf(checkNum[i]), cell * i + cell / 4, y, paint);
        }
    }

    private int randomColor() {
        // Each channel stays below 160, so every colour is darker than the light grey background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
