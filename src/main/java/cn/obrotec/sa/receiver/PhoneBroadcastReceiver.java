/*
 * Reacts to phone broadcasts: it first makes sure one of the phone listener services is running,
 * then acts only while inService is true and a user is logged in. An outgoing-call broadcast
 * starts PhoneCallService with the dialled number. Any other action is handled by checking the
 * current call state. On Android 7.0 (API 24) and above, an idle state stops PhoneCallService,
 * closes CallBackWaitScreen and clears the stored number, while a non-idle state registers a
 * PhoneListener. The static phoneNumber links the outgoing broadcast to the later idle broadcast
 * that clears it.
 */
package cn.obrotec.sa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.contact.PhoneListener;
import cn.obrotec.sa.app.service.contact.PhoneServiceState;
import cn.obrotec.sa.service.base.PhoneCallService;
import cn.obrotec.sa.ui.CallBackWaitScreen;
import cn.obrotec.sa.util.AppUtils;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import java.util.Date;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
    /**
     * Last outgoing number, normalised and never null once an outgoing broadcast is handled;
     * static, so shared by all receiver instances, and reset to empty when an idle state is seen
     * on API 24+.
     */
    public static String phoneNumber = "";
    /**
     * Checked only after the listener service start below, so that start still happens when this
     * is false; nothing in this class sets it.
     */
    public static boolean inService = false;// 为 false 时不处理电话广播

    /**
     * Synchronized on the receiver instance, so overlapping calls on one instance run one at a
     * time.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        // 启动电话的监听服务
        if (!PhoneServiceState.firstPhoneAppServiceIsWorked(context) && !PhoneServiceState.secondPhoneAppServiceIsWorked(context)) {
            try {
                // Any exception from starting the service is swallowed, so the broadcast is still
                // processed.
                context.startService(new Intent(context, PhoneFirstAppService.class));
            } catch (Exception e) {

            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (!inService){
            XLog.wr("PhoneBroadcastReceiver 拨打或接听电话后，不弹商谈，PhoneBroadcastReceiver.inService=" + inService);
            return;
        }

        try {
            // Without a logged-in user no call is tracked.
            if (App.getLoginUser() == null) {
                XLog.wr("PhoneBroadcastReceiver 拨打或接听电话后，不弹商谈，因为App.getUser() = null");
                return;
            }
            String outPhone2 = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // A null extra or null action is logged as the text null; a null action then throws in
            // the equals call below and is logged by the outer catch.
            XLog.d("TDDL PhoneBroadcastReceiver ~~~~~【PhoneBroadcastReceiver outPhone2]=:" + (outPhone2 == null ? "null" : outPhone2) + ",【PhoneBroadcastReceiver intent.getAction()]=:" + (intent.getAction() == null ? "null" : intent.getAction()));
            // 拨出
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // Outgoing calls are ignored while airplane mode is on.
                if (!NetUtil.AirPlaneMode.isInAirPlaneMode(context)) {
                    phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    // Null becomes empty so normalising and the length check below do not throw.
                    if (phoneNumber == null) {
                        phoneNumber = "";
                    }
                    phoneNumber = StringUtil.phoneNumber(phoneNumber);
                    // Only numbers longer than five characters after StringUtil.phoneNumber are
                    // tracked: a 5-character result is skipped, a 6-character one starts the
                    // service.
                    if (phoneNumber.length() > 5) {
                        // 拨出 电话后 开启服务 记录拨出电话

                        String nsp = NetUtil.getProvidersName();
                        // The provider name is toasted only when it is non-empty.
                        if (!TextUtils.isEmpty(nsp)) {
                            UIUtil.toastLong(nsp);
                        }

                        // The service intent carries the number, an empty saleEventId and the
                        // CALL_OUT tag.
                        Intent pintent = new Intent(context, PhoneCallService.class);
                        pintent.putExtra("mobile", phoneNumber);
                        pintent.putExtra("saleEventId", "");
                        pintent.putExtra("tag", Constants.Common.CALL_OUT);

                        // Only for the one provider name compared here is telecomPass true and the
                        // current time added as calldateOnStr; every other name, including an
                        // empty one, gets telecomPass false and no time.
                        if ("中国电信".equals(nsp)) {

                            pintent.putExtra("telecomPass", true);
                            pintent.putExtra("calldateOnStr", Constants.SDF_YMD_HMS.format(new Date()));
                            XLog.d("TDDL PhoneBroadcastReceiver -拨出电话 telecomPass=true");
                        } else {
                            pintent.putExtra("telecomPass", false);
                        }

                        context.startService(pintent);
                        XLog.d("TDDL PhoneBroadcastReceiver 开启服务【PhoneBroadcastReceiver-拨出电话~】:" + phoneNumber);
                    }
                }
            } else {
                // Every action other than an outgoing call lands here; the live call state from
                // TelephonyManager picks the branch, not the intent extras.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

                    // Below API 24 an idle state causes no action in this method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        XLog.d("手机7.0 及以上系统 1 *******");
                        // 通话结束后 通知 停止电话服务
                        XLog.d("TDDL PhoneBroadcastReceiver 挂断 停止电话服务器 stopPhoneCallService,state=TelephonyManager.CALL_STATE_IDLE,Build.VERSION.SDK_INT>=24,【PhoneBroadcastReceiver-拨出或接入结束】:"
                                + phoneNumber);
                        if (StringUtil.isEmpty(phoneNumber)) {
                        }

                        // The running check looks the service up by this class-name string, so
                        // renaming PhoneCallService means changing the string too.
                        if (AppUtils.isServiceRunning(App.getApp(), "cn.obrotec.sa.service.base.PhoneCallService")) {
                            Intent pintent = new Intent(App.getApp(), PhoneCallService.class);
                            App.getApp().stopService(pintent);
                        }

                        // Closes the wait screen through its static instance when one exists.
                        if (CallBackWaitScreen.instance != null) {
                            XLog.d("DDDDDDDDDDDDDDDDDDDDD CallBackWaitScreen.instance != null");
                            CallBackWaitScreen.instance.finish();
                        } else {
                            XLog.d("ppppppppppppppp CallBackWaitScreen.instance == null");
                        }

                        // After this reset, the next idle broadcast logs an empty number.
                        phoneNumber = "";
                    }
                } else {
                    // 若版本在7.0及以上 用PhoneStateListener
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        XLog.d("TDDL PhoneBroadcastReceiver 手机7.0 及以上系统 2");
                        // outPhone3 is only logged.
                        String outPhone3 = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                        XLog.d("TDDL PhoneBroadcastReceiver ~~~~~【PhoneBroadcastReceiver outPhone3]=:" + (outPhone3 == null ? "null" : outPhone3) );

                        // A new PhoneListener is created and registered for call and service state
                        // changes on each non-idle broadcast on API 24+.
                        TelephonyManager tm = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        PhoneListener listener = new PhoneListener();
                        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE
                                | PhoneStateListener.LISTEN_SERVICE_STATE);// 注册电话状态监听
                    }
                }
            }
        } catch (Exception e) {
            // Every exception inside the tracking logic is logged to both XLog channels and not
            // rethrown.
            XLog.d("TDDL PhoneBroadcastReceiver【PhoneBroadcastReceiver异常】:" + Log.getStackTraceString(e));
            XLog.wr("PhoneBroadcastReceiver【PhoneBroadcastReceiver异常】:" + Log.getStackTraceString(e));
        }
    }
}
