/*
 * Two requests move recovery on. Send asks UserRemoteService to text a code to phone, and submit
 * checks the entered code against the account name. A correct code yields a token that is stored
 * in App before authUser confirms it. Only then does the screen hand over to ChangePasswordSrceen
 * and close; a failed check clears the token again.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * Second step of password recovery: a code is sent by SMS to the phone bound to the account
 * ("key_customer_phone"); the right code gives the account's token, and the new password is set
 * on ChangePasswordSrceen.
 */
@NBSInstrumented
public class FoundPasswordSMSSrceen extends Screen implements TraceFieldInterface {
	@InjectView(R.id.edit_text_found_password_sms_screen_code)
	private EditText editTextCode;

	/**
	 * Account name from the first step; the code is verified against it, not against the phone.
	 */
	private String name;
	private String phone;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.found_password_sms_screen);
		setScreenTitle("找回密码");
		registerTitleBack(this);
		name = getIntent().getStringExtra("key_customer_name");
		phone = getIntent().getStringExtra("key_customer_phone");
		((TextView) findViewById(R.id.text_view_found_password_sms_screen_phone)).setText(phone);
	}

	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		// The send result carries nothing used here; the button can be tapped again to request
		// another code.
		case R.id.button_found_password_sms_screen_send:
			UserRemoteService.getInstance().sendverifysms(phone, new AsyncCallBack<Response<TokenDTO>>() {
				@Override
				public void onSuccess(Response<TokenDTO> response) {
					super.onSuccess(response);
					UIUtil.toastCenter("验证码已发送");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					toastFailure(strMsg);
				}
			});
			break;
		case R.id.button_found_password_sms_screen_submit:
			String code = editTextCode.getText().toString().trim();
			// An empty code never reaches the server.
			if (code.equals("")) {
				UIUtil.toastLong("请输入验证码");
				break;
			}
			UserRemoteService.getInstance().verifysms(code, name, new AsyncCallBack<Response<TokenDTO>>() {
				@Override
				public void onSuccess(Response<TokenDTO> response) {
					super.onSuccess(response);
					// Stored first, so authUser runs with the new token in place.
					App.setToken(response.getData().getToken());
					UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
						@Override
						public void onSuccess(Response<UserDTO> r) {
							super.onSuccess(r);
							// The account name is what goes under key_customer_phone.
							startActivity(new Intent(FoundPasswordSMSSrceen.this, ChangePasswordSrceen.class)
									.putExtra("key_customer_phone", name));
							finish();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Cleared to an empty string when the check fails, so the new token is
							// not left set.
							App.setToken("");
							toastFailure(strMsg);
						}
					});
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					toastFailure(strMsg);
				}
			});
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Shared by all three failure paths; an empty message becomes the network hint.
	 */
	private void toastFailure(String strMsg) {
		UIUtil.toastCenter(TextUtils.isEmpty(strMsg) ? "请检查网络连接" : strMsg);
	}
}
