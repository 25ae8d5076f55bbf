/*
 * A titleless Dialog whose content is a vertical LinearLayout of centred text rows. A single
 * listener serves every row and tells them apart by the View it receives.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表对话框: one row per item text; a tap on a row hands that row's TextView to the listener.
 */
public class ListDialog extends Dialog {

    private LinearLayout container;

    public ListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Replaces the rows with the given texts, each calling listener on a tap.
     */
    public void init(String[] items, ListDialogItemOnclick listener) {
        // Clearing first lets init run again on the same dialog without the rows piling up.
        container.removeAllViews();
        // This is 16dp in pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            // A tap does not dismiss the dialog. The listener must do that if it wants the dialog
            // closed.
            row.setOnClickListener(listener);
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Only renames View.OnClickListener. The clicked view is the row's TextView, so its getText
     * gives the chosen item.
     */
    public interface ListDialogItemOnclick extends View.OnClickListener {
    }
}
