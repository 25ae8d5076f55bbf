/*
 * Shows the stock-query web page in a Tencent X5 WebView once the X5 core is ready. initData shows
 * a loading dialog. If the core is already initialised, it calls doX5WebViewConstruction at once;
 * otherwise QbSdk pre-initialises and myCallback makes that call when view init finishes. Only
 * then are the layout set and the page loaded. The page loads only when App holds a token, which
 * goes into the query string. Each finished load dismisses the dialog and shows or hides the
 * header, depending on the route the URL ends in. onDestroy detaches and destroys the WebView.
 */
package cn.obrotec.sa.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import roboguice.inject.InjectView;

@NBSInstrumented
public class InventoryQueryScreen extends StateScreen implements TraceFieldInterface {

    /**
     * Stays null until doX5WebViewConstruction runs, which is why onDestroy checks it before
     * tearing it down.
     */
    private WebView webView;// 腾讯的webView

    /**
     * Parent container the WebView is removed from in onDestroy.
     */
    @InjectView(R.id.linear_inventory)
    private LinearLayout linear_inventory;

    /**
     * Header whose visibility onPageFinished switches per route.
     */
    @InjectView(R.id.rl_head)
    private RelativeLayout rlHead;

    private ImageButton refresh;

    /**
     * Millisecond timestamp written in doX5WebViewConstruction and subtracted in
     * onViewInitFinished for the elapsed-time log.
     */
    private long timerCounter;

    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            XLog.d("onCoreInitFinished");
        }

        //x5内核初始化接口
        @Override
        public void onViewInitFinished(boolean b) {
            // The difference is divided as a long before it becomes a float, so fractions are
            // dropped: 2500 ms logs as 2.0 seconds.
            long TimerEnd = System.currentTimeMillis();
            float time3 = (TimerEnd - timerCounter) / 1000;
            XLog.d("x5初始化使用了" + time3 + "秒");
            // In the uninitialised case, building the screen waits for this callback. The boolean
            // argument is not checked, so construction runs whatever it reports.
            doX5WebViewConstruction();
        }
    };

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        // The dialog stays up until onPageFinished dismisses it.
        UIUtil.showLoadingDialog(this);
        // Two paths lead to the same construction: an immediate call, or a deferred one through
        // myCallback.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this, myCallback);// 设置X5初始化完成的回调接口
        } else {
            doX5WebViewConstruction();
        }

    }

    private void doX5WebViewConstruction(){
        // The layout is set here rather than in initView, so the title, back registration and
        // WebView lookup must all follow this call.
        setContentView(R.layout.inventory_query_screen);
        registerTitleBack(this);
        setScreenTitle("库存查询");
        timerCounter = System.currentTimeMillis();
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);    //允许JS执行
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 缓存
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

        if (webView != null) {
            // Falls back to manual lookups if the injected fields are still null, since this
            // layout is set only after the screen was created.
            if (rlHead == null)
                rlHead = (RelativeLayout) findViewById(R.id.rl_head);
            if (linear_inventory == null)
                linear_inventory = (LinearLayout) findViewById(R.id.linear_inventory);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    XLog.d("onPageStarted地址 url=" + s);
                    super.onPageStarted(webView, s, bitmap);
                }

                // Delegates to the default handling, so link navigation stays inside this
                // WebView's normal behaviour.
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {

                    return super.shouldOverrideUrlLoading(webView, s);
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    XLog.d("onPageFinished地址 url=" + s);
                    // A URL ending in "stockOverview" shows the header, and one ending in
                    // "stockDetail" hides it. Any other URL leaves the visibility unchanged. The
                    // dialog is dismissed for every finished page, including an empty URL.
                    if (StringUtil.isNotEmpty(s)) {
                        if (s.endsWith("stockOverview")) {
                            rlHead.setVisibility(View.VISIBLE);
                        } else if (s.endsWith("stockDetail")) {
                            rlHead.setVisibility(View.GONE);
                        }
                    }
                    UIUtil.dismissLoadingDialog();
                }
            });

            // When the token is null, no URL is loaded at all.
            if (App.getToken() != null) {
                // The logged address leaves out the token.
                XLog.d("InventoryQueryScreen url=:https://crm.sales-portal.example/back/page#/stockOverview");
                // The token sits in the query before the "#/stockOverview" fragment, and
                // AscHttp.toServer receives the whole assembled string.
                webView.loadUrl(AscHttp.toServer("https://crm.sales-portal.example/back/page?auth=" + App.getToken() + "#/stockOverview"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order is: detach from the container, clear child views, then destroy, all
        // before the superclass's onDestroy.
        if (webView != null) {
            linear_inventory.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }



    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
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
