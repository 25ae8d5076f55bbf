/*
 * Signs a dealer user in and moves to the main screen. login checks the three fields in order,
 * then calls the remote login with the device model and Android release. It stores the returned
 * token and then asks authUser for the user; the main screen opens only when both calls succeed.
 * chooseBrief asks the server for the brief names that belong to the typed user name and shows
 * them in a drop-down under the brief field. The recovery links open their screens and pass the
 * typed name as key_customer_phone.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.dto.base.BriefNameDTO;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.ui.adapter.PopWinBriefAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 登录: dealer brief name, user name and password. The token and then the user (stored by
 * authUser) are kept before the main screen opens.
 */
@NBSInstrumented
public class LoginScreen extends Screen implements TraceFieldInterface {
	@InjectView(R.id.edit_text_login_screen_brief)
	private EditText editTextBrief;
	@InjectView(R.id.edit_text_login_screen_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_login_screen_password)
	private EditText editTextPassword;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.login_screen);
	}

	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// All four branches use the trimmed name. Only the password is passed untrimmed, so spaces
		// inside it are kept.
		String name = editTextName.getText().toString().trim();
		switch (view.getId()) {
		case R.id.button_login_screen_login:
			login(editTextBrief.getText().toString().trim(), name, editTextPassword.getText().toString());
			break;
		case R.id.text_view_login_screen_brief_choose:
			chooseBrief(name);
			break;
		case R.id.text_view_login_screen_found_password:
			startActivity(new Intent(this, FoundPasswordSrceen.class).putExtra("key_customer_phone", name));
			break;
		case R.id.text_view_login_screen_found_brief_name:
			startActivity(new Intent(this, FoundBriefNameSrceen.class).putExtra("key_customer_phone", name));
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void login(String brief, String name, String password) {
		// The checks stop at the first empty field, brief first, with one toast. A password made
		// only of spaces is not empty and passes.
		if (brief.equals("")) {
			UIUtil.toastLong("请输入经销商简称");
			return;
		}
		if (name.equals("")) {
			UIUtil.toastLong("请输入用户名");
			return;
		}
		if (password.equals("")) {
			UIUtil.toastLong("请输入密码");
			return;
		}
		// Four of the arguments are null; the device model and Android release go with the
		// credentials.
		UserRemoteService.getInstance().login(brief, name, password, null, null, Build.MODEL, Build.VERSION.RELEASE,
				null, null, new AsyncCallBack<Response<TokenDTO>>() {
					@Override
					public void onSuccess(Response<TokenDTO> response) {
						super.onSuccess(response);
						// The token is stored before authUser is called. If authUser then fails,
						// the onFailure below clears it.
						App.setToken(response.getData().getToken());
						// authUser stores the user through App.setUser.
						UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
							@Override
							public void onSuccess(Response<UserDTO> r) {
								super.onSuccess(r);
								// Login finishes only after the user has been fetched, so back
								// from the main screen does not return here.
								startActivity(new Intent(LoginScreen.this, MainScreen.class));
								finish();
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// Without a user the token is dropped, so the next start asks to log in.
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
	}

	private void toastFailure(String strMsg) {
		// An empty server message falls back to the generic 登录失败.
		UIUtil.toastCenter(TextUtils.isEmpty(strMsg) ? "登录失败" : strMsg);
	}

	/**
	 * Lists the brief names the user name belongs to under the brief field; a tap fills it in.
	 */
	private void chooseBrief(String name) {
		UserRemoteService.getInstance().companyBriefArray(name, new AsyncCallBack<Response<BriefNameDTO>>() {
			@Override
			public void onSuccess(Response<BriefNameDTO> response) {
				super.onSuccess(response);
				String[] briefs = response.getData().getBrief();
				// A null or empty array only shows a toast, and no popup is shown.
				if (briefs == null || briefs.length == 0) {
					UIUtil.toastCenter("未找到该用户的经销商简称");
					return;
				}
				final List<String> list = Arrays.asList(briefs);
				PopWinBriefAdapter adapter = new PopWinBriefAdapter(LoginScreen.this, list);
				// indexOf returns -1 when the typed brief is not among the listed names.
				adapter.setSelectedPosition(list.indexOf(editTextBrief.getText().toString().trim()));
				ListView listView = new ListView(LoginScreen.this);
				listView.setAdapter(adapter);
				// The popup is as wide as the brief field and focusable. A background drawable is
				// set next so that touches outside it dismiss it.
				final PopupWindow popupWindow = new PopupWindow(listView, editTextBrief.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						editTextBrief.setText(list.get(position));
						popupWindow.dismiss();
					}
				});
				popupWindow.showAsDropDown(editTextBrief);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure without a message shows nothing.
				if (!TextUtils.isEmpty(strMsg))
					UIUtil.toastCenter(strMsg);
			}
		});
	}
}
