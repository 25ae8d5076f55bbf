/*
 * Stand-in for the web view engine's page client (com.tencent.smtt.sdk). The stand-in WebView
 * calls these as the platform web view loads pages; by default a link loads in the same view.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
