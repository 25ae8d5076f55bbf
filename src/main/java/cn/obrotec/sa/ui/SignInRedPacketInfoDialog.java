/*
 * Shows the sign-in red packet activity description as a dialog that closes from its close icon.
 * With the theme constructor it also closes on a touch outside. A touch-down inside it hides the
 * soft keyboard when a focused view has a window token.
 */
package cn.obrotec.sa.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 签到领取红包活动说明弹出窗dialog
 */
public class SignInRedPacketInfoDialog extends Dialog {
	private Context context;
	private ImageView cancel;
	
	/**
	 * This constructor leaves cancel-on-outside-touch at the Dialog default; only the themed one
	 * turns it on.
	 */
	public SignInRedPacketInfoDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public SignInRedPacketInfoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_red_packet_info_dialog);
		
		cancel = (ImageView) findViewById(R.id.title_close);
		
		// Lets the back key dismiss the dialog in addition to the close icon.
		setCancelable(true);
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				SignInRedPacketInfoDialog.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	// 功能描述:点击屏幕时收起软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 如果是普通的人机界面交互，点击后会收起键盘

		switch (event.getAction()) {
		// The keyboard is hidden only on the first touch of a gesture; other actions go straight
		// to the default handling.
		case MotionEvent.ACTION_DOWN:
			System.out.println("down");
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				// 这句话 点击EditText之外的地方 指定区域隐藏键盘
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		default:
			break;
		}
		// Hiding the keyboard doesn't consume the event, so the Dialog's normal touch handling
		// still runs.
		return super.onTouchEvent(event);
	}

}
