/*
 * Sends the app start to the next screen and then closes itself. The guide flag is checked first,
 * so a device that has not been guided always sees the guide, even with a saved token. After that,
 * an empty token picks login and any other value picks the main screen.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 启动页: the launcher. Opens the guide on the first run, then the login screen without a token
 * or the main screen with one.
 */
@NBSInstrumented
public class SplashScreen extends Screen implements TraceFieldInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The process is running from here on, so Screen no longer sends screens back here.
		App.mAppStatus = 1;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Class<?> next;
		if (!PreferencesUtil.getBoolean("is_guided", false)) {
			next = GuideScreen.class;
		} else if (StringUtil.isEmpty(App.getToken())) {
			next = LoginScreen.class;
		} else {
			next = MainScreen.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
