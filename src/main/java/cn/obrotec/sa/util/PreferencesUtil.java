/*
 * Reads and writes single values in the app's default shared preferences through static methods,
 * getting the preferences through App.getApp() on every call.
 */
package cn.obrotec.sa.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.obrotec.sa.App;

/**
 * 应用的偏好设置（默认 SharedPreferences）读写
 */
public class PreferencesUtil {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getApp());
    }

    public static String getString(String key) {
        // A missing key reads as null here, as false for booleans and as 0 for ints and longs,
        // unless a default is passed.
        return sp().getString(key, null);
    }

    public static void putString(String key, String value) {
        // commit writes to storage before it returns, so the value is stored once the call ends;
        // its success result is ignored.
        sp().edit().putString(key, value).commit();
    }

    public static void removeString(String key) {
        sp().edit().remove(key).commit();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }
}
