/*
 * Thin wrapper over one AlertDialog.Builder. The title and message are fixed at construction, the
 * button setters add to the same builder, and createA returns a dialog that the caller still has
 * to show.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 删除确认: a title, a message, a cancel and a confirm button; createA builds the dialog.
 */
public class HistoryImageDeleteDialog {

    private AlertDialog.Builder builder;

    public HistoryImageDeleteDialog(Context context, String title, String msg) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
    }

    public void setOnCancelButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void setOnConfirmButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    /**
     * Call this after the button setters. Buttons added to the builder later do not reach a dialog
     * that was already created.
     */
    public AlertDialog createA() {
        return builder.create();
    }
}
