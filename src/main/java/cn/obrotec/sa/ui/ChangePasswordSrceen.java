/*
 * Screen where a logged-in user sets a new password, checked against the account the caller passes
 * in. initView loads the layout and reads the account from the intent; onClick checks both fields
 * and then calls UserRemoteService.changePassword. On success the user is logged out so they must
 * sign in again with the new password; on failure the server's message, if any, is shown. The
 * lifecycle overrides only report events to the NBS tracing agent around the normal Screen
 * behaviour.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ChangePasswordSrceen extends Screen implements TraceFieldInterface {
	private String userId = null;
	private String userName = null;
	@InjectView(R.id.edit_text_change_screen_password)
	private EditText editTextPassword;
	@InjectView(R.id.edit_text_change_screen_password_confirm)
	private EditText editTextPasswordConfirm;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.change_password_screen);
		setScreenTitle("修改密码");
		// Account string used by the check in onClick; it stays null when the extra is absent, and
		// then that check is skipped.
		userName = getIntent().getStringExtra("key_customer_phone");
		registerTitleBack(this);
	}

	public void onClick(View view) {
		// Each early return below calls onClickEventExit itself, so every enter is matched by one
		// exit.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		Editable password = null;
		Editable passwordConfirm = null;
		switch (view.getId()) {
		case R.id.button_change_screen_submit:
			password = editTextPassword.getText();
			passwordConfirm = editTextPasswordConfirm.getText();
			
			if (password.toString().equals("")) {
				UIUtil.toastLong("请输入密码");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (passwordConfirm.toString().equals("")) {
				UIUtil.toastLong("请确认密码");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (!password.toString().equals(passwordConfirm.toString())) {
				UIUtil.toastLong("两次密码输入 不一致");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Length must be 6 to 12 characters inclusive, and the text must also pass
			// StringUtil.isMima.
			if (password.toString().length() < 6 || password.toString().length() > 12
					|| !StringUtil.isMima(password.toString())) {
				UIUtil.toastLong("密码格式错误");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			// Rejects a password equal to the account, or any six-character password found
			// anywhere in the account string; e.g. account "13800123456" and password "123456"
			// gives lastIndexOf 5, so it is refused.
			if (userName != null && (password.toString().equals(userName)
					|| ((userName.lastIndexOf(password.toString()) != -1) && password.toString().length() == 6))) {
				UIUtil.toastLong("新密码不能是当前账号或者初始密码（账号后六位）");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			UserRemoteService.getInstance().changePassword(password.toString(),
					new AsyncCallBack<Response<String>>() {

						public void onSuccess(Response<String> t) {
							super.onSuccess(t);
							UIUtil.toastCenter("密码修改成功");
							// Logging out ends this session, so the user signs in again with the
							// new password.
							App.logout(false, "密码修改成功，请重新登录");
						}

						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Empty or null server messages produce no toast.
							if (!TextUtils.isEmpty(strMsg))
								UIUtil.toastCenter(strMsg);
						}
					});
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Starts tracing after super so the trace begins once the screen is created.
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
