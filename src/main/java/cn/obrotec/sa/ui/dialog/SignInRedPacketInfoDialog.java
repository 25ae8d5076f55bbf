/*
 * A plain dialog showing the sign_in_red_packet_info_dialog layout that closes from its
 * title_close image, by the back key, or by an outside touch when built with a theme. Touch-downs
 * the dialog itself receives hide the soft keyboard of the focused view before the normal touch
 * handling runs.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SignInRedPacketInfoDialog extends Dialog{
    private Context context;
    private ImageView cancel;
    /**
     * Unlike the themed constructor, this one does not turn on closing by an outside touch.
     */
    public SignInRedPacketInfoDialog(Context context) {
        super(context);
        this.context=context;
    }

    public SignInRedPacketInfoDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sign_in_red_packet_info_dialog);
        cancel = (ImageView) this.findViewById(R.id.title_close);
        setCancelable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                SignInRedPacketInfoDialog.this.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN hides the keyboard, and only when a focused view with a window token
        // exists; the event still goes to super, which handles the outside-touch cancel.
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            System.out.println("down");
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(ev);
    }


}
