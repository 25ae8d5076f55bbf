/*
 * Stand-in for the web view engine's loader (com.tencent.smtt.sdk). The stand-in WebView runs on
 * the platform web view, so there is no engine core to load: preInit marks it ready and reports
 * both steps finished on the main thread, as the real loader does once its core is up.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean success);
    }

    private static volatile boolean coreInited;

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    public static void preInit(Context context, final PreInitCallback callback) {
        coreInited = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(true);
                }
            }
        });
    }
}
