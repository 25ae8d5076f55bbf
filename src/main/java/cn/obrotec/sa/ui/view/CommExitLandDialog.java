/*
 * A CommExitDialog whose window is resized to half the display width each time it starts, built by
 * a Builder that reuses the parent's fill with the landscape dialog type. That Builder has only
 * the one-argument constructor, so its position is null and the message keeps the default gravity.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.view.WindowManager;

/**
 * CommExitDialog for landscape screens: the window takes half the screen width.
 */
public class CommExitLandDialog extends CommExitDialog {

    protected CommExitLandDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is in pixels: on a 1920px-wide display the dialog is 960px wide. It is set
        // after super.onStart, so the window already exists.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels / 2;
        getWindow().setAttributes(params);
    }

    public static class Builder extends CommExitDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CommExitLandDialog create() {
            return fill(new CommExitLandDialog(context));
        }
    }
}
