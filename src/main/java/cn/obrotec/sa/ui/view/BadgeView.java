/*
 * The constructor moves the target out of its parent into a new FrameLayout. The frame takes the
 * target's old index and layout params. The badge is added as the frame's second child, so it
 * draws over the target. Position and margins live in fields, and applyPosition pushes them into
 * the badge's FrameLayout params each time a setter runs.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge laid over a target view: the target is wrapped in a FrameLayout that also
 * holds the badge. The badge sits in a corner (1 top left, 2 top right, 3 bottom left,
 * 4 bottom right, 5 centre), moved by the given margins.
 */
public class BadgeView extends TextView {

    /**
     * Any value other than 1, 3, 4 or 5 falls to the same top-right placement as 2.
     */
    private int position = 2;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setTextSize(10);
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target with no parent is left alone. The badge is then never attached, so
        // applyPosition finds no FrameLayout params and does nothing.
        if (parent != null) {
            int index = parent.indexOfChild(target);
            // Read before removeView so the frame can take the target's place under the same size
            // rules.
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            container.addView(target);
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(container, index, params);
        }
        applyPosition();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
        applyPosition();
    }

    private void applyPosition() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Reset first so margins from an earlier position don't carry over. The centre position
        // uses none at all.
        lp.setMargins(0, 0, 0, 0);
        switch (position) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                // For example, position 1 with margins (8, 4) puts the badge 8 px from the left
                // and 4 px from the top.
                lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
                break;
            case 3:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(horizontalMargin, 0, 0, verticalMargin);
                break;
            case 4:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, horizontalMargin, verticalMargin);
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, verticalMargin, horizontalMargin, 0);
                break;
        }
        // Assigning the params again makes the frame lay out the badge anew.
        setLayoutParams(lp);
    }
}
