/*
 * Dialog showing the my_points_info_dialog layout, closed by its title_close image, that hides the
 * soft keyboard when a touch goes down on it.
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

public class MyPointsInfoDialog extends Dialog {
	private Context context;
	private ImageView cancel;
	public MyPointsInfoDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public MyPointsInfoDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		// Only this constructor makes a touch outside cancel the dialog.
		setCanceledOnTouchOutside(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_points_info_dialog);
		cancel = (ImageView)findViewById(R.id.title_close);
		setCancelable(true);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}

		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the keyboard is hidden from the focused view's window, when one exists;
		// the event then goes to the default handling.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE); 
		//表示按下操作
	   if(event.getAction()==MotionEvent.ACTION_DOWN){
		   System.out.println("down");
		   if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		   		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		   }
	   }
	   return super.onTouchEvent(event);
	}
}
