/*
 * Shows one of four rate or order reports as a web page inside an X5 WebView, chosen by the TYPE
 * extra of the launching intent. initView picks the title. It then builds the WebView at once if
 * the X5 core is ready; otherwise it starts core pre-initialization and builds the WebView from
 * the callback when view init finishes. doX5WebViewConstruction wires the refresh button to
 * reload, configures the settings and loads the report address with the current token. The loading
 * dialog shown in initData closes when a page finishes, and onDestroy tears the WebView down only
 * if it was built.
 */
package cn.obrotec.sa.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.UIUtil;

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

import roboguice.inject.InjectView;

@NBSInstrumented
public class DashboardRateScreen extends StateScreen implements TraceFieldInterface {

    @InjectView(R.id.linear_dashboard_deal)
    private LinearLayout linear_dashboard_deal;
    private ImageButton refresh;
    private WebView webView;
    /**
     * Screen title picked from type; it stays null when type is empty or not 1 to 4.
     */
    private String title;
    /**
     * TYPE extra: "1" is the phone task completion rate, "2" the test drive rate, "3" the deal
     * rate and "4" total orders. It picks both the title and the report route.
     */
    String type;
    /**
     * Start time in milliseconds that onViewInitFinished subtracts for its init-duration log.
     */
    private long timerCounter;

    // 两步初始化x5内核，内核初始化完成后再构建WebView
    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        // This step is only logged; construction waits for the view-init step below.
        @Override
        public void onCoreInitFinished() {
            Log.i("X5WebCore", "onCoreInitFinished");
        }

        @Override
        public void onViewInitFinished(boolean b) {
            // The millisecond difference is divided as a long before it becomes a float, so the
            // log shows whole seconds; for example, 2500 ms logs 2.0.
            float l = (System.currentTimeMillis() - timerCounter) / 1000;
            Log.i("X5WebCore","x5初始化使用了"+l+"秒");
            doX5WebViewConstruction();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.dashboard_customer_deal_screen);
        type = getIntent().getStringExtra("TYPE");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                title = "电话任务完成率";
            } else if (type.equals("2")) {
                title = "试驾率";
            } else if (type.equals("3")) {
                title = "成交率";
            } else if (type.equals("4")) {
                title = "总订单";
            }
        }
        // When the X5 core is already initialized, the WebView is built right away. Otherwise
        // building waits for myCallback, so webView can still be null after initView returns.
        if (!QbSdk.isTbsCoreInited()) {
            //初始化x5内核
            QbSdk.preInit(this, myCallback);
        } else {
            doX5WebViewConstruction();
        }
        // setScreenTitle receives null for an unknown or missing TYPE.
        setScreenTitle(title);
    }

    @Override
    protected void initData() {
        // onPageFinished closes the dialog shown here, so it stays up until the report page has
        // loaded.
        UIUtil.showLoadingDialog(DashboardRateScreen.this);
    }

    /**
     * This must run after setContentView, since every view it uses is looked up by id in that
     * layout.
     */
    private void doX5WebViewConstruction() {
        registerTitleBack(this);
        refresh = (ImageButton) findViewById(R.id.button_dashboard_customer_deal_screen_refresh);
        // Refresh reloads the current page without showing the dialog; onPageFinished still calls
        // dismiss when the reload ends.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                webView.reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // UTF-8 applies only when the page does not declare its own encoding.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The cache is used as the HTTP headers allow.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            // This fires for every finished load, including reloads, and is the only place on this
            // screen where the loading dialog is dismissed.
            @Override
            public void onPageFinished(WebView webView, String url) {
                UIUtil.dismissLoadingDialog();
            }
        });
        // Each type loads the admin page with the token as the auth query parameter and a fragment
        // naming the report, passed through AscHttp.toServer first. An empty or unknown type loads
        // nothing.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                // 电话任务完成率
                webView.loadUrl(AscHttp.toServer("https://crmadmin.example/back/page?auth=" + App.getToken() + "#/rateAnalyse/tasks"));
            } else if (type.equals("2")) {
                // 试驾率
                webView.loadUrl(AscHttp.toServer("https://crmadmin.example/back/page?auth=" + App.getToken() + "#/rateAnalyse/tryCar"));
            } else if (type.equals("3")) {
                // 成交率
                webView.loadUrl(AscHttp.toServer("https://crmadmin.example/back/page?auth=" + App.getToken() + "#/rateAnalyse/deal"));
            } else if (type.equals("4")) {
                // 总订单
                webView.loadUrl(AscHttp.toServer("https://crmadmin.example/back/page?auth=" + App.getToken() + "#/allorder"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null if the screen closed before the X5 callback built it, and teardown is
        // skipped in that case.
        if (webView != null) {
            //释放WebView占用过的资源，清理该webview中的所有view
            linear_dashboard_deal.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts after the base onCreate has run.
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Post-create and post-resume stages are reported to the trace engine ahead of the base
        // class.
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
        // Start and stop are reported by class name to the agent's application state monitor.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
