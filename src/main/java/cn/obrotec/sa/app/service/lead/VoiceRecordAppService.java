/*
 * One-shot started service for recording upload; it holds no fields and does all its work within a
 * single onStartCommand.
 */
package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.util.XLog;

/**
 * 录音同步服务：切到 WIFI 或每日同步时启动，把本地未上传的通话录音上传到七牛（QiniuRemoteService.sync）。
 * 没有登录用户时不上传。
 */
public class VoiceRecordAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skipped entirely when no user is logged in.
        if (App.getLoginUser() != null) {
            XLog.d("VoiceRecordAppService 录音同步");
            QiniuRemoteService.getInstance().sync();
        }
        // stopSelf(startId) stops it only if this is the latest start, and START_NOT_STICKY
        // prevents a restart after the process is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
