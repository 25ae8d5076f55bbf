/*
 * Shows the calculator web page with JavaScript on and UTF-8 as the default text encoding, and
 * opens the notice screen from the layout's button.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.http.AscHttp;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.smtt.sdk.WebView;

/**
 * 车价计算器: the backend's calculator page in the web view; the layout's button opens the
 * calculator's description (CarPriceCalculatorNoticeScreen).
 */
public class CarPriceCalculatorScreen extends StateScreen {

    @Override
    protected void initView() {
        setContentView(R.layout.car_price_calulator_screen);
        registerTitleBack(this);
        setScreenTitle("车价计算器");
        findViewById(R.id.button_car_price_calulator_screen_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startActivity(new Intent(CarPriceCalculatorScreen.this, CarPriceCalculatorNoticeScreen.class));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Without a token no page is loaded and the web view stays empty. The token goes into the
        // page's query, so the page works under the current session.
        if (App.getToken() != null) {
            webView.loadUrl(AscHttp.toServer("https://admin.example/back/page?auth=" + App.getToken() + "#/calculator"));
        }
        // Called last, after the layout is set and the page requested.
        super.initView();
    }
}
