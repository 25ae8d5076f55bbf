/*
 * Dialog showing the luck_money_rules_dialog layout; it closes on a tap of the cancel image or a
 * touch outside.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LuckMoneyRulesDialog extends Dialog {
	private Context context;
	private ImageView cancel;
	
	public LuckMoneyRulesDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public LuckMoneyRulesDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_money_rules_dialog);
		cancel = (ImageView)findViewById(R.id.cancel);
		setCanceledOnTouchOutside(true);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The NBSEventTraceEngine enter and exit calls wrap dismiss so the tracing library
				// records this click.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}

		});
	}
}
