/*
 * Started service that, for a logged-in user, kicks off the sync of every dictionary list and then
 * stops itself at once; it never binds and keeps no state between starts.
 */
package cn.obrotec.sa.app.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.util.XLog;

/**
 * 高频词（字典）自动更新：开机和联网时启动，把年龄段、建档原因、意向级别、战败原因、职业、商谈阶段和市场活动
 * 从服务器同步进本地库（各 RemoteService.sync 在后台解析保存）。没有登录用户时不同步。
 */
public class DictAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.getLoginUser() != null) {
            XLog.d("DictAppService 同步字典");
            AgeGroupRemoteService.getInstance().sync();
            CreateReasonRemoteService.getInstance().sync();
            WillingLevelRemoteService.getInstance().sync();
            LoseReasonRemoteService.getInstance().sync();
            ProfessionRemoteService.getInstance().sync();
            StageLabelsRemoteService.getInstance().sync();
            MarketingCampaignRemoteService.getInstance().sync();
        }
        // Reached whether or not a user was found; stopSelf(startId) stops the service only if no
        // newer start has arrived, and START_NOT_STICKY keeps the system from recreating it after
        // it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
