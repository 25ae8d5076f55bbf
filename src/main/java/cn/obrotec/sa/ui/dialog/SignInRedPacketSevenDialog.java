/*
 * Shows the sign_in_red_packet_three_day_open_dialog layout full screen and closes it from the
 * cancel frame, by an outside touch when built with a theme, or by a Runnable posted for 3000 ms
 * in onCreate. onDetachedFromWindow removes that Runnable, so the timed dismiss stops once the
 * window is gone. Touch-downs the dialog receives also hide the soft keyboard first.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SignInRedPacketSevenDialog extends Dialog{
    private Context context;
    private FrameLayout cancel;
    private Handler handler;
    private Runnable autoDismiss;



    public SignInRedPacketSevenDialog(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * Themed constructor: it also turns on closing by an outside touch, which the single-argument
     * one leaves off.
     */
    public SignInRedPacketSevenDialog(Context context, int theme) {

        super(context, theme);
        this.context=context;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            this.setContentView(R.layout.sign_in_red_packet_three_day_open_dialog);
            // Called after setContentView so the window takes the full screen size instead of
            // wrapping the content.
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            cancel = (FrameLayout ) this.findViewById(R.id.relative_layout_in_red_packet_open_dialog_cancel);
            // Back key closes the dialog as well, besides the cancel frame and the timer.
            setCancelable(true);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    SignInRedPacketSevenDialog.this.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Fires 3000 ms after onCreate, unless the dialog window has been detached by then.
            handler = new Handler();
            autoDismiss = new Runnable() {
                public void run() {
                   SignInRedPacketSevenDialog.this.dismiss();
                }
            };
            handler.postDelayed(autoDismiss, 3000);


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN hides the keyboard of the focused view when it has a window token; the
        // event is then passed to super.
        InputMethodManager m = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            System.out.println("down");
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        // handler is null if the dialog is detached before onCreate has run, so nothing is removed
        // then.
        if (handler != null) {
            handler.removeCallbacks(autoDismiss);
        }
        super.onDetachedFromWindow();
    }


}
