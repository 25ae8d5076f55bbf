/*
 * Wraps an AlertDialog whose list click handler and OK button both work through the reason field.
 * The caller's listener decides whether the dialog may close, so checking and saving live outside
 * this class.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 无效原因: single choice among the given reasons, built and shown by the constructor. The
 * chosen reason ("" while none is chosen) goes to DisableReasonSaveListener.save; the dialog
 * closes only when save returns true.
 */
public class DisableReasonDialog {

    /**
     * Each tap overwrites this field, so OK always sends the last tapped reason.
     */
    private String reason = "";

    public DisableReasonDialog(Context context, String[] names, DisableReasonSaveListener saveListener) {
        this(context, names, false, saveListener);
    }

    /**
     * With saveOnChoose, a tap on a reason hands it to save at once; otherwise the OK button does.
     */
    public DisableReasonDialog(Context context, final String[] names, final boolean saveOnChoose,
            final DisableReasonSaveListener saveListener) {
        // A checked item of -1 leaves no row preselected.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请选择原因")
                .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        reason = names[which];
                        // Without saveOnChoose a tap only records the reason. With it, a refused
                        // save leaves the dialog open and the choice kept for OK or another tap.
                        if (saveOnChoose && saveListener.save(reason)) {
                            di.dismiss();
                        }
                    }
                })
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        // Cancel, back or a touch outside close the dialog without ever calling save.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show so that a refused save keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveListener.save(reason)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returning true closes the dialog. Returning false keeps it open so the user can choose
     * again.
     */
    public interface DisableReasonSaveListener {
        boolean save(String disableReason);
    }
}
