/*
 * Shows the day's sales-lead follow-up page in an embedded web view and lets a title-bar button
 * reload it. The page is a server page that carries the app token. initView lays out the screen
 * and wires the refresh button. initData sets up the web view, shows a loading dialog and starts
 * the load, and the page-finished callback closes that dialog. The lifecycle overrides report
 * create, resume, start and stop events to the tracing agent, next to the superclass calls.
 */
package cn.obrotec.sa.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import roboguice.inject.InjectView;

// 今日跟踪线索
@NBSInstrumented
public class DashboardContactLeadScreen extends StateScreen implements TraceFieldInterface {

    /**
     * Both injected views are used in initView right after setContentView, so they must be bound
     * by then. They come from the same layout the customer-deal screen uses.
     */
    @InjectView(R.id.webView)
    private WebView webView;
    @InjectView(R.id.button_dashboard_customer_deal_screen_refresh)
    private ImageButton refresh;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.dashboard_customer_deal_screen);
        registerTitleBack(this);
        setScreenTitle("今日跟踪线索");

        // reload() asks again for the current URL, so the token put into it by initData is reused,
        // not fetched again.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                webView.reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void initData() {
        // Shown before the web view is set up so it covers the whole first load; onPageFinished is
        // the only place in this class that closes it.
        UIUtil.showLoadingDialog(DashboardContactLeadScreen.this);
        webView.getSettings().setJavaScriptEnabled(true); // 支持使用 javascript
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus(); // 将焦点定位到 webview
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");  // 设置 UTF-8 的编码
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                UIUtil.dismissLoadingDialog();
            }
        });
        // The token goes into the query string before the '#', and the fragment after it picks the
        // lead view inside the page. The whole string goes through AscHttp.toServer, and its
        // result is what loads.
        webView.loadUrl(AscHttp.toServer("https://crmadmin.example/back/page?auth=" + App.getToken() + "#/sale_lead"));
    }

    private void isToken(){
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing for this class name starts only after super.onCreate has returned.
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
        // The start and stop reports are sent before the superclass handles the event.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
