/*
 * Target of the daily alarm that BootCompletedBroadcastReceiver.initNoticeTask schedules; on any
 * broadcast it starts CustomerAppNotifyService with action action_sync_notify.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obrotec.sa.app.service.lead.CustomerAppNotifyService;

public class DailyNoticeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent taskIntent = new Intent(context, CustomerAppNotifyService.class);
        taskIntent.setAction("action_sync_notify");
        context.startService(taskIntent);
    }

}
