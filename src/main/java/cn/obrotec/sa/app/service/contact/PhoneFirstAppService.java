/*
 * Long-lived started service whose only job is to keep one PhoneListener registered for call-state
 * changes from onCreate to onDestroy.
 */
package cn.obrotec.sa.app.service.contact;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hears the phone's call state while it runs (started by the receivers), so the end of a call is
 * handled on every Android version (see PhoneListener).
 */
public class PhoneFirstAppService extends Service {
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private PhoneListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listener = new PhoneListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
     * registers a fresh listener.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The registration is removed with LISTEN_NONE just below, so it does not outlive the
        // service.
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
    }
}
