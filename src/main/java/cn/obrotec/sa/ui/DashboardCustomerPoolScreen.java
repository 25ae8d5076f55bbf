/*
 * Shows the server's customer-pool page inside an X5 WebView, with a loading dialog covering it
 * until a page finishes loading. initData opens the dialog and then takes one of two paths. If the
 * X5 core is not yet initialised, it waits for QbSdk.preInit to call myCallback. Otherwise it
 * builds the page at once. Both paths end in doX5WebViewConstruction, which binds the views, wires
 * the refresh button to reload and loads the address carrying the app token. onDestroy detaches
 * and destroys the WebView, and the remaining lifecycle overrides only report to the tracing agent
 * around the superclass calls.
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

/**
 * Function     : 客管首页-客户池
 */
@NBSInstrumented
public class DashboardCustomerPoolScreen extends StateScreen implements TraceFieldInterface {
    private WebView webView;
    private ImageButton refresh;
    private LinearLayout linear_dashboard_deal;
    private long timerCounter;
    /**
     * Callback handed to QbSdk.preInit. Only onViewInitFinished builds the page, so the screen
     * stays on the loading dialog until the X5 view side reports ready.
     */
    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        //x5内核初始化完成回调
        @Override
        public void onCoreInitFinished() {
            Log.i("zhangsan", "onCoreInitFinished");
        }

        /**
         * X5视图初始化完成的回调，之后构建WebView
         */
        @Override
        public void onViewInitFinished(boolean value) {
            long timerCounterEnd = System.currentTimeMillis();//统计初始化结束时刻的当前时间（毫秒级）
            float result = (timerCounterEnd - timerCounter) / 1000;
            Log.i("zhangsan", "x5初始化使用了" + result + "秒");
            // The page is built whatever the boolean argument says, because the value is received
            // but never checked.
            doX5WebViewConstruction();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.dashboard_customer_deal_screen);
    }

    @Override
    protected void initData() {
        // The dialog opened here is closed only by onPageFinished in the WebViewClient, so it
        // stays up across X5 initialisation and the first page load.
        UIUtil.showLoadingDialog(this);
        // If the X5 core is not up yet, construction is deferred to myCallback; otherwise it runs
        // now, in this call.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this, myCallback);//设置X5初始化完成的回调接口
        } else {
            doX5WebViewConstruction();
        }
    }

    /**
     * Must run after setContentView in initView, because every findViewById here reads that
     * layout.
     */
    private void doX5WebViewConstruction() {
        linear_dashboard_deal = (LinearLayout) findViewById(R.id.linear_dashboard_deal);
        registerTitleBack(this);
        setScreenTitle("客户池");

        timerCounter = System.currentTimeMillis();

        refresh = (ImageButton) findViewById(R.id.button_dashboard_customer_deal_screen_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // reload repeats the current address, so the token read at first load is sent
                // again.
                webView.reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT lets the WebView follow the page's HTTP cache headers instead of forcing
        // either the network or the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for each finished load, including reloads from the refresh button.
                UIUtil.dismissLoadingDialog();
            }
        });
        //加载需要显示的网页
        webView.loadUrl(AscHttp.toServer("https://crm.example/back/page?auth="+ App.getToken()+"#/customer_pool"));
    }

    @Override
    protected void onDestroy() {
        // webView stays null if the screen is destroyed while X5 preInit is still pending, and
        // then the teardown is skipped. linear_dashboard_deal is assigned earlier in the same
        // method, so it is set whenever webView is.
        if (webView != null) {
            // Detaching from the parent before destroy keeps the layout from holding a view whose
            // native side has been released.
            linear_dashboard_deal.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing is started by class name after the superclass onCreate returns.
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
