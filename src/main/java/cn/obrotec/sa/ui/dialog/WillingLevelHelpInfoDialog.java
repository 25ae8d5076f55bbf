/*
 * Shows a help-info dialog from the willing_level_help_info_dialog layout, with a close icon that
 * dismisses it. Touches that reach the dialog's onTouchEvent first hide any open soft keyboard and
 * then go to the default handling.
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

/**
 * 意向等级帮助信息
 * 
 */
public class WillingLevelHelpInfoDialog extends Dialog {

	/**
	 * Kept so onTouchEvent can look up the input method service.
	 */
	private Context context;
	
	public WillingLevelHelpInfoDialog(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * Only this constructor makes a touch outside the window cancel the dialog.
	 */
	public WillingLevelHelpInfoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCanceledOnTouchOutside(true);
	}

	private ImageView cancel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.willing_level_help_info_dialog);
		cancel = (ImageView) findViewById(R.id.title_close);

		this.setCancelable(true);
		// 取消事件
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// On a press, hides the keyboard only when a focused view with a window token exists,
		// because hideSoftInputFromWindow needs that token. Every event still goes to super, which
		// keeps outside-touch cancelling working.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
