/*
 * Edge detector on call state: only a transition into idle acts, and the previous state is
 * remembered in one field per listener instance.
 */
package cn.obrotec.sa.app.service.contact;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.obrotec.sa.App;
import cn.obrotec.sa.receiver.PhoneBroadcastReceiver;
import cn.obrotec.sa.service.base.PhoneCallService;
import cn.obrotec.sa.ui.CallBackWaitScreen;
import cn.obrotec.sa.util.XLog;

/**
 * When a call ends (the line goes idle after ringing or talking), stops PhoneCallService, which
 * then logs the call, closes the call-back wait screen and forgets the dialled number.
 */
public class PhoneListener extends PhoneStateListener {
    /**
     * Starting at idle means an idle report arriving right after registration counts as no change
     * and triggers nothing.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Example: OFFHOOK then IDLE fires the teardown; IDLE then IDLE does not, so repeated idle
        // reports run it only once.
        if (state == TelephonyManager.CALL_STATE_IDLE && lastState != TelephonyManager.CALL_STATE_IDLE) {
            XLog.d("PhoneListener 通话结束 phoneNumber=" + PhoneBroadcastReceiver.phoneNumber);
            App.getApp().stopService(new Intent(App.getApp(), PhoneCallService.class));
            if (CallBackWaitScreen.instance != null) {
                CallBackWaitScreen.instance.finish();
            }
            // Reset to an empty string, not null, after the log line above has printed the old
            // value.
            PhoneBroadcastReceiver.phoneNumber = "";
        }
        // Updated on every callback, including the one that fired the teardown, so the next
        // comparison uses this state.
        lastState = state;
    }
}
