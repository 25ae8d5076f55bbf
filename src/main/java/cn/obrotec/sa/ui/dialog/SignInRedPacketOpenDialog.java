/*
 * Shows, full screen, the reward of one sign-in day taken from a SignInDTO together with the new
 * balance and the streak, then closes itself after three seconds. onCreate toasts and dismisses
 * when no DTO was given; otherwise it binds the views, fills them through initDate and posts the
 * auto-dismiss Runnable on a Handler. onDetachedFromWindow removes that Runnable, and tapping the
 * cancel frame or touching outside closes the dialog earlier.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.signin.SignInDTO;
import cn.obrotec.sa.dto.signin.SignInDayDTO;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;

public class SignInRedPacketOpenDialog extends Dialog{
    private Context context;
    private FrameLayout cancel;
    private TextView amountTextView;
    private TextView beltTextView;
    private TextView meMoneyTextView;
    private SignInDTO signInDTO;
    /**
     * Day index looked up in the DTO's signIn list; 0 when built without a DTO.
     */
    private int position;
    /**
     * Amount of the matching day, added to the account for the balance line.
     */
    private Double newAccount;
    private Handler handler;
    private Runnable autoDismiss;


    /**
     * No DTO is set here, so onCreate takes the toast-and-dismiss path.
     */
    public SignInRedPacketOpenDialog(Context context) {
        super(context);
        position=0;
        this.context=context;
    }

    public SignInRedPacketOpenDialog(Context context,int theme,SignInDTO signInDTO,int position) {

        super(context, theme);
        this.context=context;
        this.signInDTO=signInDTO;
        this.position=position;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(signInDTO==null){
            UIUtil.toastLong("参数传递失败");
            dismiss();
        }else{
            this.setContentView(R.layout.sign_in_red_packet_open_dialog);
            // Called after setContentView so the window fills the screen instead of wrapping its
            // content.
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            cancel = (FrameLayout ) this.findViewById(R.id.relative_layout_in_red_packet_open_dialog_cancel);
            amountTextView=(TextView)this.findViewById(R.id.text_view_sign_in_red_packet_open_dialog_amount);
            beltTextView=(TextView)this.findViewById(R.id.text_view_sign_in_red_packet_open_dialog_belt);
            meMoneyTextView=(TextView)this.findViewById(R.id.text_view_sign_in_red_packet_open_dialog_me_money);
            setCancelable(true);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    SignInRedPacketOpenDialog.this.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            initDate();
            // Closes 3000 ms after creation, unless the dialog window has been detached by then.
            handler = new Handler();
            autoDismiss = new Runnable() {
                public void run() {
                    SignInRedPacketOpenDialog.this.dismiss();
                }
            };
            handler.postDelayed(autoDismiss, 3000);
        }

    }
    /**
     * Every day is scanned, so if several share the position the last one sets the amount. The
     * balance line unboxes newAccount and needs a matching day whenever the account is present.
     * Example: amount 1.5 and account 10.25 show "1.5元" and "11.75元"; amount 2.0 shows "2元" under
     * "0.##"; keepDay 4 shows 5, counting today's sign-in.
     */
    public void initDate(){
        if(signInDTO.getSignIn()!=null&&signInDTO.getSignIn().size()>0){
            for(SignInDayDTO dayDTO:signInDTO.getSignIn()){
                if(dayDTO.getPosition().intValue()==position){
                    amountTextView.setText(new DecimalFormat("0.##").format(dayDTO.getAmount())+"元");
                    amountTextView.setTextAppearance(context, R.style.textView);
                    newAccount=dayDTO.getAmount();

                }
            }
        }
        if(signInDTO.getAccount()!=null){
            meMoneyTextView.setText(new DecimalFormat("##0.##").format(signInDTO.getAccount().doubleValue()+newAccount.doubleValue())+ "元");
        }
        if(signInDTO.getKeepDay()!=null){
            // Only the streak number is drawn in the yellow color; the text around it is white.
            String string="<font color=\"#ffffff\">连续签到</font><font color=\"#ffc516\">"+(signInDTO.getKeepDay().intValue()+1)+"</font><font color=\"#ffffff\">天，签到30天奖励10元</font>";
            beltTextView.setText(Html.fromHtml(string));
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch-downs the dialog receives hide the focused view's keyboard, then the event goes to
        // super for the outside-touch cancel.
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
        // handler is null when onCreate took the missing-DTO path, because nothing was posted
        // then.
        if (handler != null) {
            handler.removeCallbacks(autoDismiss);
        }
        super.onDetachedFromWindow();
    }

}
