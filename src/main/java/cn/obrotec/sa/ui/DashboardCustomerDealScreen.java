/*
 * Shows the vehicle-delivery page in an X5 web view, but only once the X5 browser core is ready.
 * initView lays out the screen. If the core is already set up, it builds the web view at once. If
 * not, it starts pre-initialisation, and the callback's onViewInitFinished builds the view later.
 * doX5WebViewConstruction sets the title, wires the refresh button, sets up the web view, shows a
 * loading dialog and loads the page that carries the token; page-finished closes the dialog.
 * onDestroy takes the web view out of its layout and destroys it. The other overrides report
 * lifecycle events to the tracing agent.
 */
package cn.obrotec.sa.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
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

@NBSInstrumented
public class DashboardCustomerDealScreen extends StateScreen implements TraceFieldInterface {

    /**
     * Set only in doX5WebViewConstruction, so it stays null until the core is ready; onDestroy
     * checks for that.
     */
    private WebView webView;
    private ImageButton refresh;
    private LinearLayout linear_dashboard_deal;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.dashboard_customer_deal_screen);
        linear_dashboard_deal = (LinearLayout)findViewById(R.id.linear_dashboard_deal);
        // Either branch ends in doX5WebViewConstruction: at once here, or from onViewInitFinished
        // after preInit finishes.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this, myCallback); // 设置X5初始化完成的回调接口
            // Start time for the init duration logged in onViewInitFinished.
            timerCounter = System.currentTimeMillis();
        }else{
            doX5WebViewConstruction();
        }

    }

    /**
     * Left empty because all data setup is in doX5WebViewConstruction, which may only run later
     * from the callback.
     */
    @Override
    protected void initData() {
    }

    private void doX5WebViewConstruction(){
        registerTitleBack(this);
        setScreenTitle("交车");

        refresh = (ImageButton)findViewById(R.id.button_dashboard_customer_deal_screen_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                webView.reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        // Construction can run from the init callback, which may come after the activity began
        // finishing, so isFinishing() is passed to the dialog helper.
        UIUtil.showLoadingDialog(this, isFinishing());
        webView.getSettings().setJavaScriptEnabled(true); // 支持使用 javascript
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus(); // 将焦点定位到 webview
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                UIUtil.dismissLoadingDialog();
            }
        });
        // The fragment after '#' picks the customer-deal view inside the same server page the lead
        // screen uses.
        webView.loadUrl(AscHttp.toServer("https://crmadmin.example/back/page?auth="+App.getToken()+"#/customer_deal"));
    }

    private long timerCounter;
    /**
     * As a field initializer this is set when the activity is constructed, so it is not null when
     * initView passes it to preInit.
     */
    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            Log.i("X5Debug","onCoreInitFinished");
        }
        @Override
        public void onViewInitFinished(boolean b) {
            // Only reached on the preInit path, where timerCounter was set just before, so the
            // time spent is measured from that start.
            float timerDuration = (System.currentTimeMillis() - timerCounter)/1000;
            Log.i("X5Debug","x5初始化使用了"+timerDuration+"秒");
            // Builds the screen whatever the flag b says.
            doX5WebViewConstruction();
        }
    };

    @Override
    protected void onDestroy() {
        // The null check covers a screen closed before core init finished, when no web view was
        // built.
        if (this.webView != null) {
            // Taken out of its parent layout first, so the layout no longer holds the view that is
            // about to be destroyed.
            linear_dashboard_deal.removeView(webView);
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        super.onDestroy();
        // Closes any loading dialog still open when the screen closes before its page finished
        // loading.
        UIUtil.dismissLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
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
