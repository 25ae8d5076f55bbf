/*
 * Target of the daily 06:00 alarm set by initSyncTask. On every broadcast it starts the phone
 * service if neither phone service reports itself running, then starts CustomerAppService with
 * action action_sync_notify. The voice-record and history-image services start only when
 * NetUtil.isWifi() is true, so on mobile data or offline only the customer sync runs.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.app.service.lead.VoiceRecordAppService;
import cn.obrotec.sa.util.NetUtil;

/**
* <pre>数据同步</pre>
*/
public class DailyTaskSyncBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //启动
        if (!PhoneServiceState.firstPhoneAppServiceIsWorked(context) && !PhoneServiceState.secondPhoneAppServiceIsWorked(context)) {
            context.startService(new Intent(context, PhoneFirstAppService.class));
        }
        
        //客户列表同步数据 & 客户提醒
        Intent taskIntent = new Intent(context, CustomerAppService.class);
        // DailyNoticeBroadcastReceiver sends the same action string, but to
        // CustomerAppNotifyService rather than CustomerAppService.
        taskIntent.setAction("action_sync_notify");
        context.startService(taskIntent);
        
        if(NetUtil.isWifi()){            
            //启动录音同步服务
            context.startService(new Intent(context, VoiceRecordAppService.class));
            //启动图片同步服务
            context.startService(new Intent(context, HistoryImageAppService.class));
        }
        
    }

}
