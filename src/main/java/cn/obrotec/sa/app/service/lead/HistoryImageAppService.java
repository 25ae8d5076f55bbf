/*
 * One-shot started service: each start triggers at most one upload pass and then asks to stop.
 */
package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.util.XLog;

/**
 * 商谈照片同步服务：保存商谈后、切到 WIFI 或每日同步时启动，把本地未上传的商谈照片（HistoryImage）上传到七牛
 * （QiniuRemoteService.syncHI），上传成功的标记为已同步。没有登录用户时不上传。
 */
public class HistoryImageAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no logged-in user the start does nothing but stop.
        if (App.getLoginUser() != null) {
            XLog.d("HistoryImageAppService 商谈照片同步");
            QiniuRemoteService.getInstance().syncHI();
        }
        // The service stops right after the call returns; START_NOT_STICKY means a killed instance
        // is not recreated.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
