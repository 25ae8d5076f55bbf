/*
 * Removes duplicate local customers in four categories, then broadcasts refresh actions so the
 * affected screens reload. The four removal calls run in order. If any call returns true, the
 * retouch-task screen is refreshed, and each category that returned true gets its own refresh. A
 * true result for retain also refreshes the dealing list. The public action strings are what
 * receivers must register for. Binding is not supported.
 */
package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.obrotec.sa.App;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.XLog;

/**
 * 删除本地重复的客户数据，并广播通知相关界面刷新
 */
public class DelDuplicateCustomerService extends Service {
    /**
     * 提供外部的广播刷新接口
     */
    public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_WILLING = "customer_list_fragment_action_ui_refresh1";
    /**
     * Receivers must register for these exact strings. The customer-list actions differ only in
     * their trailing digit.
     */
    public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_BOOKING = "customer_list_fragment_action_ui_refresh4";
    public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_LOSE = "customer_list_fragment_action_ui_refresh3";
    public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_RETAIN = "customer_list_fragment_action_ui_refresh5";
    public static String CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_DEALING = "customer_list_fragment_action_ui_refresh2";


    public static String RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH = "retouch_task_list_fragment_action_ui_refresh"; //回访界面刷新

    @Override
    public void onCreate() {
        super.onCreate();

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XLog.d("DelDuplicateCustomerService onStartCommand");

        // 删除重复的数据
        boolean isDuplicateWilling = CustomerService.getInstance().delDuplicateWillingCustomer();
        // All four removal calls always run in sequence, whatever the earlier ones return. They
        // run on the thread that calls onStartCommand, which for a started Service is the main
        // thread.
        boolean isDuplicateBooking = CustomerService.getInstance().delDuplicateBookingCustomer();
        boolean isDuplicateLose = CustomerService.getInstance().delDuplicateLoseCustomer();
        boolean isDuplicateRetain = CustomerService.getInstance().delDuplicateRetainCustomer();

        XLog.d("DelDuplicateCustomerService isDuplicateWilling=" + isDuplicateWilling + ",isDuplicateBooking=" + isDuplicateBooking + ",isDuplicateLose=" + isDuplicateLose + ",isDuplicateRetain=" + isDuplicateRetain);

        // The retouch-task refresh is sent once when at least one category returned true, not once
        // per category.
        if(isDuplicateWilling || isDuplicateBooking || isDuplicateLose || isDuplicateRetain){
            //通知回访刷新
            try {
                Intent uiRefreshRetouchTaskListIntent = new Intent();
                uiRefreshRetouchTaskListIntent.setAction(RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                // Each broadcast is in its own try block, so an exception there is ignored and
                // skips only that block's broadcast.
                App.getApp().sendBroadcast(uiRefreshRetouchTaskListIntent);
            }catch (Exception e){

            }
        }

        if(isDuplicateWilling){
            //有望
            //通知UI 刷新
            try {
                Intent uiRefreshWillingIntent = new Intent();
                uiRefreshWillingIntent.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_WILLING);
                App.getApp().sendBroadcast(uiRefreshWillingIntent);
            }catch (Exception e){

            }
        }
        if(isDuplicateBooking){
            //邀约
            //通知UI 刷新
            try {
                Intent uiRefreshBookingIntent = new Intent();
                uiRefreshBookingIntent.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_BOOKING);
                App.getApp().sendBroadcast(uiRefreshBookingIntent);
            }catch (Exception e){

            }
        }
        if(isDuplicateLose){
            //流失
            //通知UI 刷新
            try {
                Intent uiRefreshLoseIntent = new Intent();
                uiRefreshLoseIntent.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_LOSE);
                App.getApp().sendBroadcast(uiRefreshLoseIntent);
            }catch (Exception e){

            }
        }
        if(isDuplicateRetain){
            //通知UI 刷新
            try {
                Intent uiRefreshRetainIntent = new Intent();
                uiRefreshRetainIntent.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_RETAIN);
                App.getApp().sendBroadcast(uiRefreshRetainIntent);
                // The retain and dealing broadcasts share one try block, so if the retain
                // broadcast throws, the dealing broadcast is not sent.
                Intent uiRefreshDealingIntent = new Intent();
                uiRefreshDealingIntent.setAction(CUSTOMER_LIST_FRAGMENT_ACTION_UI_REFRESH_DEALING);
                App.getApp().sendBroadcast(uiRefreshDealingIntent);
            }catch (Exception e){

            }

        }




        // Returns the default start result; the service does not stop itself here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
