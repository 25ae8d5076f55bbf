/*
 * Stand-in for the analytics service's agent (com.umeng.analytics). Screens report page and
 * session starts and ends; with no analytics service here, nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
