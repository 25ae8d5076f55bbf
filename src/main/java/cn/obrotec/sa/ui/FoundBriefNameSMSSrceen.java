/*
 * Shows the bound phone number passed in by the first step. The send button asks
 * UserRemoteService.querybrief to text the brief names to that number. Success closes the screen;
 * failure keeps it open and shows the reason.
 */
package cn.obrotec.sa.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

/**
 * Second step of the brief name lookup: the dealer brief names are sent by SMS to the phone bound
 * to the account ("key_customer_phone").
 */
@NBSInstrumented
public class FoundBriefNameSMSSrceen extends Screen implements TraceFieldInterface {
	/**
	 * Set once from the intent and used unchanged for every request.
	 */
	private String phone;

	@Override
	protected void initView() {
		super.initView();
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.found_brief_name_sms_screen);
		setScreenTitle("获取经销商简称");
		registerTitleBack(this);
		phone = getIntent().getStringExtra("key_customer_phone");
		((TextView) findViewById(R.id.text_view_found_brief_name_sms_screen_phone)).setText(phone);
	}

	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view.getId() == R.id.button_found_brief_name_sms_screen_send) {
			// Each tap sends a new request; the response body is not used, only whether the
			// request succeeded.
			UserRemoteService.getInstance().querybrief(phone, new AsyncCallBack<Response<TokenDTO>>() {
				@Override
				public void onSuccess(Response<TokenDTO> response) {
					super.onSuccess(response);
					UIUtil.toastCenter("经销商简称已通过短信发送");
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// An empty failure message means no reason came back, so a network hint is
					// shown. The screen stays open so the user can try again.
					UIUtil.toastCenter(TextUtils.isEmpty(strMsg) ? "请检查网络连接" : strMsg);
				}
			});
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
