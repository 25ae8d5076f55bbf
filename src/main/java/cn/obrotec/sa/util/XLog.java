/*
 * All four methods log under the XLog tag. Only wr writes to disk, through the synchronized write,
 * and any failure there is caught, so wr never throws into its caller.
 */
package cn.obrotec.sa.util;

import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.crash.CrashHandler;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 日志：d / i / e 输出到 logcat；wr 另外在日志开关（App.getMobileLogSwicth）打开时
 * 追加到日志目录（CrashHandler.getCrashTxtGlobalpath()）下的 log_yyyy-MM-dd.txt，由定时日志上传发送
 */
public class XLog {

    private static final String TAG = "XLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void wr(String msg) {
        Log.i(TAG, String.valueOf(msg));
        try {
            if (App.getApp() != null && App.getMobileLogSwicth()) {
                // The file name carries today's date, so each day gets its own file, with lines
                // appended in the order of the calls.
                write(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS") + " " + msg + "\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "XLog.wr 写日志文件失败", e);
        }
    }

    /**
     * Synchronized so that lines from different threads are appended whole and never interleave.
     */
    private static synchronized void write(String line) throws IOException {
        String path = CrashHandler.getCrashTxtGlobalpath() + "log_" + DateUtil.format(new Date(), "yyyy-MM-dd") + ".txt";
        FileWriter writer = new FileWriter(path, true);
        try {
            writer.write(line);
        } finally {
            writer.close();
        }
    }
}
