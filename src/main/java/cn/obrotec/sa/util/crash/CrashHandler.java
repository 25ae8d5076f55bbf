/*
 * Handles uncaught exceptions for the whole process. init keeps the application context and puts
 * the single instance in front of whatever default handler was set before. On a crash,
 * uncaughtException appends the time, app version, device, thread name and stack trace to a daily
 * file, then passes the crash on or ends the process. getCrashTxtGlobalpath is also the folder
 * where XLog writes its daily log files.
 */
package cn.obrotec.sa.util.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃信息追加到日志目录下的 crash_yyyy-MM-dd.txt（日志上传会发送该目录的文件），
 * 再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * The handler that was the default before init; it still gets every crash afterwards, so the
     * platform's usual crash handling still happens.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 注册为默认的未捕获异常处理器
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a repeated init, which would make this handler its own delegate and recurse
        // without end on a crash.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure to write is caught, so the crash still reaches the delegate below.
        try {
            saveCrashInfo(thread, ex);
        } catch (Exception e) {
            Log.e("CrashHandler", "崩溃信息写入失败", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended directly.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(DateUtil.format(now, "yyyy-MM-dd HH:mm:ss")).append("\n");
        try {
            // If the version lookup fails, only the version line is left out; the rest is still
            // written.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append(",versionCode=").append(pi.versionCode).append("\n");
        } catch (Exception e) {
            // 取不到版本信息时不写
        }
        sb.append("model=").append(Build.MODEL).append(",android=").append(Build.VERSION.RELEASE).append("\n");
        sb.append("thread=").append(thread.getName()).append("\n");
        sb.append(Log.getStackTraceString(ex)).append("\n");
        // Appended, so several crashes on one day share one file, one block each.
        FileWriter writer = new FileWriter(getCrashTxtGlobalpath() + "crash_" + DateUtil.format(now, "yyyy-MM-dd") + ".txt", true);
        try {
            writer.write(sb.toString());
        } finally {
            writer.close();
        }
    }

    /**
     * 待上传的崩溃、日志文件所在目录，以 / 结尾
     */
    public static String getCrashTxtGlobalpath() {
        return dir("crash_log");
    }

    /**
     * 压缩后待上传的 zip 文件所在目录，以 / 结尾
     */
    public static String getZipCrashTxtGlobalpath() {
        return dir("crash_log_zip");
    }

    private static String dir(String name) {
        File dir = new File(App.getApp().getFilesDir(), name);
        // The folder is created on every call, so callers can write to the path right away;
        // App.getApp() has to be set by then.
        dir.mkdirs();
        return dir.getPath() + "/";
    }
}
