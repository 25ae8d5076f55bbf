/*
 * An AlertDialog with a title, a message and up to two buttons, put together by the nested
 * Builder. The setters store values, create makes the dialog, and fill copies the values onto it.
 * The position string is only compared with "center" in fill, and the resulting flag is read in
 * onStart, once the dialog's views exist, to centre the message text. Subclasses reuse fill
 * through its generic parameter to fill their own dialog type.
 */
package cn.obrotec.sa.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 确认对话框: title, message and up to two buttons, made by its Builder. Built with the position
 * "center", the message is centred.
 */
public class CommExitDialog extends AlertDialog {

    /**
     * Set by Builder.fill before the dialog is shown, and read in onStart.
     */
    boolean messageCentered;

    protected CommExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The message view is looked up here rather than in fill because AlertDialog builds its
        // content only when it is first shown; the null check keeps onStart from failing when the
        // view is not found.
        TextView message = (TextView) findViewById(android.R.id.message);
        if (messageCentered && message != null) {
            message.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder {
        /**
         * Protected so that subclass builders can pass it to their own dialog constructor in
         * create.
         */
        protected final Context context;
        /**
         * Only the exact value "center" changes anything; null or any other text keeps the default
         * gravity.
         */
        private final String position;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String position) {
            this.context = context;
            this.position = position;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CommExitDialog create() {
            return fill(new CommExitDialog(context));
        }

        /**
         * Generic so that a subclass builder gets its own dialog type back; title and message are
         * set even when they are null.
         */
        protected <D extends CommExitDialog> D fill(D dialog) {
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.messageCentered = "center".equals(position);
            // A button is added when either its text or its listener was given, so a listener with
            // null text still gives a button, and a button with neither is left out.
            if (positiveText != null || positiveListener != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null || negativeListener != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
