/*
 * Shows an explanatory page for the car price calculator inside a Tencent X5 WebView. initData
 * shows a loading dialog. If the X5 core is not initialised yet, it waits for QbSdk.preInit to
 * report back before building the page; otherwise it builds it at once. doX5WebViewConstruction
 * sets the layout, configures the web view and loads the server page, and the page-finished
 * callback closes the loading dialog.
 */
package cn.obrotec.sa.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@NBSInstrumented
public class CarPriceCalculatorNoticeScreen extends StateScreen implements TraceFieldInterface {
	private ImageButton refresh;
	private WebView webView;
	private long timerCounter;
	private ImageButton buttonNotice;
	/**
	 * Callback for QbSdk.preInit; onViewInitFinished, not onCoreInitFinished, is what builds the
	 * web view.
	 */
	private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
		@Override
		public void onCoreInitFinished() {
			Log.i("TbsInit", "onCoreInitFinished");
		}

		@Override
		public void onViewInitFinished(boolean arg0) {
			// The millisecond difference is divided as a long before widening to float, so 2500 ms
			// logs as 2.0 seconds.
			float delteTime = (System.currentTimeMillis() - timerCounter) / 1000;
			Log.i("TbsInit", "x5初始化使用了" + delteTime + "秒");
			doX5WebViewConstruction();
		}
	};

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void initData() {
		UIUtil.showLoadingDialog(this);
		if (!QbSdk.isTbsCoreInited()) {
			QbSdk.preInit(this, myCallback);

		} else {
			doX5WebViewConstruction();
		}
	}

	private void doX5WebViewConstruction(){
		// The layout is set only here, once X5 is ready, so title and back handling are registered
		// after the views exist.
		setContentView(R.layout.car_price_calulator_screen);
		registerTitleBack(this);
		setScreenTitle("车价计算器说明");

		buttonNotice = (ImageButton) findViewById(R.id.button_car_price_calulator_screen_refresh);
		// The layout's refresh button gets no action on this page and is hidden.
		buttonNotice.setVisibility(View.GONE);

		timerCounter = System.currentTimeMillis();
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// LOAD_DEFAULT uses cached content while it is valid and the network otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String s, Bitmap bitmap) {
				super.onPageStarted(view, s, bitmap);
			}

			@Override
			public void onPageFinished(WebView view, String s) {
				// Ends the loading dialog opened in initData once the page has loaded.
				UIUtil.dismissLoadingDialog();
			}
		});
		// The page is loaded only when a token exists. The token goes in the auth query parameter
		// before the #/calDescription fragment, and AscHttp.toServer receives the full URL.
		if(App.getToken() != null) {
			XLog.d("CarPriceCalculatorNoticeScreen url=:https://admin.example/back/page#/calDescription");
			webView.loadUrl(AscHttp.toServer("https://admin.example/back/page?auth=" + App.getToken() + "#/calDescription"));
		}

	}
	private void isToken() {
		CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>(){

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This and the following lifecycle overrides report the class name to the NetworkBench
		// monitoring agent around the base calls.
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
