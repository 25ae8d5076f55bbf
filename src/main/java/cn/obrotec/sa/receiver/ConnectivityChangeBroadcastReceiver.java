/*
 * Each broadcast first starts the phone service when neither phone service reports itself running,
 * whatever the login state. For a logged-in user it compares the active network type with
 * sLastType and acts only on a change. A change to Wi-Fi or mobile starts a fresh HandlerThread
 * and posts a message whose what code, 0 for Wi-Fi and 1 for mobile, tells InitServiceHandler
 * which services to start. The handler then quits its looper, which ends that thread.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.base.DictAppService;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.app.service.lead.DelDuplicateCustomerService;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.app.service.lead.VoiceRecordAppService;
import cn.obrotec.sa.util.XLog;

/**
 * Starts sync services when the active network type changes to Wi-Fi or mobile, but only while
 * App.getLoginUser() is non-null.
 */
public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    private static final int NO_CONNECTION_TYPE = -1;
    /**
     * Static, so the last seen type outlives any single receiver instance; starting at -1 makes
     * the first connected broadcast count as a change.
     */
    private static int sLastType = NO_CONNECTION_TYPE;

    /**
     * This field is always non-null, so each branch below replaces it with a new thread before
     * calling start; a Thread may be started only once.
     */
    private HandlerThread handlerThread = new HandlerThread("handlerThreadConnectivityChangeBroadcastReceiver");


    @Override
    public void onReceive(Context context, Intent intent) {
        //启动
        if (!PhoneServiceState.firstPhoneAppServiceIsWorked(context) && !PhoneServiceState.secondPhoneAppServiceIsWorked(context)) {
            context.startService(new Intent(context, PhoneFirstAppService.class));
        }

        if(App.getLoginUser() != null){
            String action = intent.getAction();
            if (action != null) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = manager.getActiveNetworkInfo();

                // currentType drives the change check, while networkType, read again from the
                // manager, decides Wi-Fi versus mobile; both fall back to -1 when there is no
                // active network.
                int currentType;
                if (ni != null) {
                    currentType = ni.getType();
                } else {
                    currentType = NO_CONNECTION_TYPE;
                }

                // 网络信息
                int networkType = NO_CONNECTION_TYPE;
                try {
                    if (manager != null) {

                        if (manager.getActiveNetworkInfo() != null) {
                            networkType = manager.getActiveNetworkInfo().getType();
                        } else {
                            networkType = NO_CONNECTION_TYPE;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 先判断网络变化

                if (sLastType != currentType) {
                    if (ni != null) {
                        // A type other than TYPE_WIFI or TYPE_MOBILE leaves both flags false, so
                        // only sLastType is updated.
                        boolean isWifi = ConnectivityManager.TYPE_WIFI == networkType ? true : false;
                        boolean is3G_or_4G = ConnectivityManager.TYPE_MOBILE == networkType ? true : false;
                        if (isWifi) {
                            XLog.d("【切换到WIFI】~~~~ConnectivityChangeBroadcastReceiver~~~~~~~~~~~~~~~~~");

                            if (handlerThread != null) {
                                handlerThread = new HandlerThread("handlerThreadConnectivityChangeBroadcastReceiver");
                            }
                            handlerThread.start();
                            // getLooper blocks until the new thread has created its looper, so the
                            // handler runs its messages on that thread rather than on the
                            // caller's.
                            InitServiceHandler mServiceHandler = new InitServiceHandler(handlerThread.getLooper());
                            Message msg = mServiceHandler.obtainMessage();
                            msg.what = 0;
                            mServiceHandler.sendMessage(msg);

                        }

                        if (is3G_or_4G) {
                            XLog.d("【切换到3G/4G】****ConnectivityChangeBroadcastReceiver*****************");
                            if (handlerThread != null) {
                                handlerThread = new HandlerThread("handlerThreadConnectivityChangeBroadcastReceiver");
                            }
                            handlerThread.start();
                            InitServiceHandler mServiceHandler = new InitServiceHandler(handlerThread.getLooper());
                            Message msg = mServiceHandler.obtainMessage();
                            msg.what = 1;
                            mServiceHandler.sendMessage(msg);
                        }
                    }
                    sLastType = currentType;
                }
            }
        }

    }


    /**
     * An inner, non-static class, so each instance holds a reference to the receiver that created
     * it. It starts services through App.getApp() rather than the broadcast's Context.
     */
    class InitServiceHandler extends android.os.Handler{

        public InitServiceHandler() {
            super();
        }

        public InitServiceHandler(Looper mLooper) {
            super(mLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    XLog.d("InitServiceHandler wify 发起服务");
                    // Only the customer service gets an action string. Wi-Fi also starts the
                    // dictionary, voice-record and history-image services, which the mobile case
                    // skips; both cases start DelDuplicateCustomerService.
                    Intent intentCustomer = new Intent(App.getApp(), CustomerAppService.class);
                    intentCustomer.setAction("action_to_wifi_sync");
                    App.getApp().startService(intentCustomer);
                    /**
                     * 启动服务，高频词自动更新
                     */
                    App.getApp().startService(new Intent(App.getApp(), DictAppService.class));
                    //启动录音服务
                    App.getApp().startService(new Intent(App.getApp(), VoiceRecordAppService.class));
                    //启动图片服务，更新历史图片
                    App.getApp().startService(new Intent(App.getApp(), HistoryImageAppService.class));
                    App.getApp().startService(new Intent(App.getApp(), DelDuplicateCustomerService.class));
                    break;
                case 1:
                    XLog.d("InitServiceHandler 3G/4G 发起服务");
                    Intent intentCustomer3G_Or_4G = new Intent(App.getApp(), CustomerAppService.class);
                    intentCustomer3G_Or_4G.setAction("action_to_3g_sync");
                    App.getApp().startService(intentCustomer3G_Or_4G);
                    App.getApp().startService(new Intent(App.getApp(), DelDuplicateCustomerService.class));
                    break;
                default:
                    break;
            }
            // Quitting ends the thread created in onReceive after its one message. The main-looper
            // check stops a handler built with the no-argument constructor, which binds to the
            // calling thread's looper, from quitting the main looper.
            if (getLooper() != Looper.getMainLooper()) {
                getLooper().quit();
            }
        }
    }
}
