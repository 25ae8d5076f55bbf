/*
 * Lets the user withdraw part or all of a wallet balance. The balance arrives in cents through the
 * "balance" extra, while the typed amount is in yuan, so every comparison divides the balance by
 * 100. Typing only warns when the amount is over the balance. Confirming re-reads the text and
 * rejects zero, amounts under 1 yuan and amounts over the balance. It then shows a loading dialog
 * and calls sendRedPack, which sends the amount in cents to LuckMoneyRemoteService. Success closes
 * the screen; failure shows an alert and stays.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.util.CashierInputFilter2;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import roboguice.inject.InjectView;

@NBSInstrumented
public class WithdrawCashScreen extends Screen implements View.OnClickListener,TraceFieldInterface{//提现申请页
	@InjectView(R.id.image_button_withdraw_cash_screen_back)
	private ImageButton mBack_btn;
	@InjectView(R.id.button_withdraw_cash_screen_help)
	private ImageButton mHelp_btn;
	@InjectView(R.id.withdraw_cash_edit_txt)
	private EditText mTotal_txt;
	@InjectView(R.id.withdraw_cash_get_all_txt)
	private TextView mGetAll_txt;
	@InjectView(R.id.withdraw_cash_get_balance_txt)
	private TextView mGetBalance_txt;
	@InjectView(R.id.withdraw_cash_make_sure_btn)
	private TextView mMakeSure_btn;
	private boolean valUser = false;
	/**钱包余额（分）*/
	private double mBalance;
	/**
	 * Usually yuan parsed from the text. Right after the get-all tap it briefly holds cents, until
	 * the text watcher parses the new text again.
	 */
	private double mMoney;

	@Override
	protected void initView(){
		super.initView();
		setContentView(R.layout.withdraw_cash_screen);
		mGetAll_txt.setOnClickListener(this);
		// Defaults to 0 when the extra is missing. For example, 1550 cents displays as ¥15.5.
		mBalance = getIntent().getIntExtra("balance", 0);
		mGetBalance_txt.setText("钱包余额¥"+mBalance/100.0+"，");
	}

	@Override
	protected void initData() {
		super.initData();

		InputFilter[] filters = {new CashierInputFilter2(),new InputFilter.LengthFilter(8)}; //限制输入长度为8位
		mTotal_txt.setFilters(filters);
		mTotal_txt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void afterTextChanged(Editable s) {
				try {
					mMoney = Double.parseDouble(s.toString());
					// Compared in yuan, so with a balance of 1550 cents, typing 16 shows the
					// toast. The text is kept either way.
					if (mMoney > mBalance/100.0) {
						UIUtil.showToast(WithdrawCashScreen.this, "提现金额超过钱包余额",500L);
					}
				} catch (Exception e) { //输入内容不是数值时忽略
				}
			}
		});
	}


	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.image_button_withdraw_cash_screen_back:
			finish();
			break;
		case R.id.button_withdraw_cash_screen_help:
			Intent intent1 = new Intent (this,WithdrawCashHelpScreen.class);
			startActivity(intent1);
			break;
		case R.id.withdraw_cash_get_all_txt:
			// For example, a balance of 1550 cents sets the text to "15.5". setText fires
			// afterTextChanged, which turns mMoney back into 15.5 yuan.
			mMoney = mBalance;
			int cent = (int) (mMoney % 100);
			mTotal_txt.setText(""+mMoney/100);
			break;
		case R.id.withdraw_cash_make_sure_btn:
			// Empty text counts as zero, so it gets the enter-amount prompt.
			if (!TextUtils.isEmpty(mTotal_txt.getText().toString())) {
				mMoney = Double.parseDouble(mTotal_txt.getText().toString());
			}else{
				mMoney = 0;
			}
			// Checks run in this order: zero, below 1 yuan (for example 0.5), then above the
			// balance. Each early return closes the trace itself, because the exit call at the end
			// is skipped.
			if (mMoney == 0){
				UIUtil.toastCenter("请输入提现金额！");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}else if (mMoney <1) {
				UIUtil.toastCenter("受微信额度限制大于等于1元才可提现哦");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}else if (mMoney > mBalance/100.0) {
				UIUtil.toastCenter("提现金额超过钱包余额");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// The matching dismiss happens in sendRedPack's callback, on both success and failure.
			UIUtil.showLoadingDialog(this);

			if (mMoney !=0) {
				sendRedPack();//发送红包
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/*
	 * 领取红包
	 */
	private void sendRedPack() {
		// The amount is rounded to the nearest cent. For example, 15.5 is sent as 1550.
		int total = (int) Math.round(mMoney*100.0);
		LuckMoneyRemoteService.getInstance().send(total, new AsyncCallBack<Response<String>>(){
			public void onSuccess(Response<String> response) {
				// Shows the server's text as a toast and closes the screen.
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				mMakeSure_btn.setEnabled(true);
				UIUtil.toastCenter(response.getData());
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mMakeSure_btn.setEnabled(true);
				UIUtil.dismissLoadingDialog();
				// If the alert dialog cannot be shown and throws, a toast gives the same message.
				try {
					UIUtil.alert(WithdrawCashScreen.this,"领取失败！");
				} catch (Exception e) {
					UIUtil.toastLong("领取失败！");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each lifecycle override below reports the class name to the tracing agent around the
		// matching super call.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}


}
