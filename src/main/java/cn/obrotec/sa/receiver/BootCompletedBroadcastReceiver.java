/*
 * On the BOOT_COMPLETED broadcast, starts the phone service when neither phone service reports
 * itself running, starts the dictionary service for a logged-in user, and schedules two daily
 * alarms. initSyncTask and initNoticeTask are public static and need only a Context. Each sets its
 * first trigger for tomorrow on the wall clock and repeats every 24 hours, broadcasting to
 * DailyTaskSyncBroadcastReceiver at 06:00 or DailyNoticeBroadcastReceiver at 07:30.
 */
package cn.obrotec.sa.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.base.DictAppService;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.util.XLog;

import java.util.Calendar;

/**
 * <pre>开机广播监听，自启动服务</pre>
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    /**
     * 24*60*60*1000 = 86,400,000 ms fits in an int, whose maximum is about 2.1 billion, and widens
     * to long when passed to setRepeating.
     */
    private static final int TIME_INTERVAL = 24 * 60 * 60 * 1000;
    private static final int HOUR_OF_DAY = 6;
    /**
     * These values are in milliseconds: 86,400,000 per day and 3,600,000 per hour.
     */
    public static final long MILLIS_IN_DAY = 60 * 60 * 1000 * 24;
    public static final long MILLIS_IN_HOUR = 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
            XLog.d("【BOOT_COMPLETED】");
            //启动
            if (!PhoneServiceState.firstPhoneAppServiceIsWorked(context) && !PhoneServiceState.secondPhoneAppServiceIsWorked(context)) {
                context.startService(new Intent(context, PhoneFirstAppService.class));
            }
            //开机启动 高频词服务
            if (App.getLoginUser() != null) {
                context.startService(new Intent(context, DictAppService.class));
            }

            initSyncTask(context);
            initNoticeTask(context);
        }

    }

    /**
     * 初始定时任务，每日06：00执行
     */
    public static void initSyncTask(Context context) {
        AlarmManager mSync = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentSync = new Intent(context, DailyTaskSyncBroadcastReceiver.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call yields an equal PendingIntent,
        // so setRepeating replaces the earlier sync alarm instead of adding a second one.
        PendingIntent pintentSync = PendingIntent.getBroadcast(context, 0, intentSync, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // Moving a day forward before setting the hour means a call at 05:00 still schedules
        // tomorrow's 06:00, not today's.
        calendar.add(Calendar.DATE, 1);//替换底下的时间，开始时间为第二天开始
        calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        XLog.d("定时任务首次执行时间：" + Constants.SDF_YMD_HMS.format(calendar.getTime()));
        // RTC does not wake a sleeping device, so a sync due during sleep is delivered at the next
        // wake; the notice alarm uses RTC_WAKEUP instead.
        mSync.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), TIME_INTERVAL, pintentSync);
    }


    /**
     * 初始定时任务 提醒，每日07：30执行
     */
    public static void initNoticeTask(Context context){
        AlarmManager mNotice = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentNotice = new Intent(context, DailyNoticeBroadcastReceiver.class);
        // It uses the same request code 0 as the sync alarm, but its intent targets a different
        // class, so the two PendingIntents are not equal and neither alarm replaces the other.
        PendingIntent pintentNotice = PendingIntent.getBroadcast(context, 0, intentNotice, PendingIntent.FLAG_UPDATE_CURRENT);


        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);//替换底下的时间，开始时间为第二天开始
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        XLog.d("定时任务首次执行时间：" + Constants.SDF_YMD_HMS.format(calendar.getTime()));
        SystemClock.elapsedRealtime();
        // 首次执行时间为墙上时间，需使用RTC类型闹钟
        mNotice.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), MILLIS_IN_DAY, pintentNotice);



    }
}
