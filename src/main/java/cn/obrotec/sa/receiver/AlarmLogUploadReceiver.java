/*
 * Responds to an alarm broadcast by scanning the crash-log directory given by CrashHandler and
 * passing selected file names to LogUploadIntentService. A file is picked when it is larger than
 * 216 KiB, or when the date in its name is not today. Only bare names, not full paths, go into the
 * uploadFileNames extra. The service is started only when at least one file qualifies, and any
 * error during the scan is logged or dropped.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.obrotec.sa.service.base.LogUploadIntentService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.crash.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 闹钟唤醒LogUploadIntentService广播
 */
public class AlarmLogUploadReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.d("AlarmLogUploadReceiver onReceive date=" + DateUtil.format(new Date(), null));
        isStartLogUploadService(context);
    }


    /**
     * <pre>
     * 查询日志文件,对非当天的日志或大于216K的日志进行上传
     * </pre>
     */
    public void isStartLogUploadService(Context context) {
        ArrayList<String> fileNameList = new ArrayList<String>();
        // The inner catch logs the stack trace of any Exception; the outer catch silently drops
        // any other Throwable, so a failed scan never escapes onReceive.
        try {
            try {
                File dirCrashFiles = new File(CrashHandler.getCrashTxtGlobalpath());
                if (dirCrashFiles.exists() && dirCrashFiles.isDirectory() && dirCrashFiles.listFiles().length > 0) {

                    File[] logFiles = dirCrashFiles.listFiles();
                    for (File file : logFiles) {
                        if (file.exists() && file.isFile()) {
                            XLog.d("AlarmLogUploadReceiver fileName=" + CrashHandler.getCrashTxtGlobalpath() + file.getName() + ",fileLength=" + file.length());
                            // 216 * 1024 = 221,184 bytes; a larger file is queued whatever date
                            // its name carries.
                            if (file.length() > 216 * 1024) {
                                fileNameList.add(file.getName());
                            } else {
                                // The character class splits on '_', '|' and '.', so a name shaped
                                // prefix_D.ext yields D as the second piece, which is parsed with
                                // pattern yyyy-MM-dd. A name with no separator gives one piece and
                                // is queued only by size.
                                String[] fileNameTmp = file.getName().split("[_|.]");
                                if (fileNameTmp != null && fileNameTmp.length > 1) {
                                    if (!DateUtil.isToday(DateUtil.format(fileNameTmp[1], "yyyy-MM-dd").getTime())) {
                                        fileNameList.add(file.getName());
                                    }
                                }
                            }
                        }
                    }

                }

                if (fileNameList != null && fileNameList.size() > 0) {
                    Intent intentLogUploadService = new Intent(context, LogUploadIntentService.class);
                    intentLogUploadService.putStringArrayListExtra("uploadFileNames", fileNameList);
                    context.startService(intentLogUploadService);
                } else {
                    XLog.d("无要上传的log 文件，不开启日志上传服务LogUploadIntentService");
                }

            } catch (Exception e) {
                XLog.d("上传日志的exception e=" + Log.getStackTraceString(e));
            }
        } catch (Throwable e) {

        }
    }

}
