/*
 * Reads connectivity and SIM state through the App's system services: whether any network or Wi-Fi
 * is connected, which of three carriers the SIM belongs to, and whether airplane mode is on. Every
 * call asks the system again; nothing is cached.
 */
package cn.obrotec.sa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.obrotec.sa.App;

/**
 * 网络与运营商状态
 */
public class NetUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both come back as null, and the
        // callers read that as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean goodNet() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 当前是否连着 Wi-Fi
     */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * SIM 卡运营商名：中国移动、中国联通、中国电信；无 SIM 或识别不了时为 null
     */
    public static String getProvidersName() {
        TelephonyManager tm = (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the operator code as a string; with no SIM it is empty, so it
        // falls through to null below.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return null;
        }
        // The code has to equal one entry of the fixed lists exactly; a code that is in none of
        // the three lists returns null.
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007") || operator.equals("46008")) {
            return "中国移动";
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return "中国联通";
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return "中国电信";
        }
        return null;
    }

    public static class AirPlaneMode {
        /**
         * 是否开着飞行模式
         */
        public static boolean isInAirPlaneMode(Context context) {
            // The setting reads 0 (off) when it is absent, and any non-zero value counts as on.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }
}
