/*
 * Shows a test-drive agreement page in a com.tencent.smtt WebView. initData passes the "URL" extra
 * to loadUrl. loadUrl turns on JavaScript, sets UTF-8, keeps the loading dialog up until
 * onPageFinished and loads the address converted by AscHttp.toServer. The lifecycle overrides
 * report to the networkbench tracing classes. The signing subclass reuses the views and loadUrl.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.view.View;

import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AscHttp;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import roboguice.inject.InjectView;

/**
 * 试驾协议详情：打开协议的查看页（"URL"）。
 */
@NBSInstrumented
public class TestDriveAgreementInfoScreen extends Screen implements TraceFieldInterface {

    @InjectView(R.id.webView)
    protected WebView webView;

    @Override
    protected void initView() {
        setContentView(R.layout.test_drive_web_screen);
        registerTitleBack(this);
        setScreenTitle("试驾协议");
    }

    @Override
    protected void initData() {
        loadUrl(getIntent().getStringExtra("URL"));
    }

    /**
     * Loads url (with the server setting applied) and keeps the loading dialog up until the page
     * has finished.
     */
    protected void loadUrl(String url) {
        // Shown before the client is set; only onPageFinished dismisses it.
        UIUtil.showLoadingDialog(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client replaces any earlier one, and its only override is onPageFinished.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                UIUtil.dismissLoadingDialog();
            }
        });
        webView.loadUrl(AscHttp.toServer(url));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Traced under the runtime class name, so the signing subclass reports under its own name.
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
        // Start and stop are reported before super is called, while post-create and post-resume
        // are reported first as well.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
