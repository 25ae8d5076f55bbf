/*
 * Records one outgoing call in the local call log. A start carrying the call-out tag sets
 * PhoneBroadcastReceiver.inService and remembers the normalized number and the start time. When
 * the service is destroyed, the flag is cleared and, if both values are present, one 去电 row is
 * inserted. Its duration runs from that start time to the moment of destruction.
 */
package cn.obrotec.sa.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.CallPhoneLog;
import cn.obrotec.sa.receiver.PhoneBroadcastReceiver;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import java.util.Date;

/**
 * 本应用拨出的电话（tag 为 Constants.Common.CALL_OUT）：服务运行期间 PhoneBroadcastReceiver 处理电话广播；
 * 通话结束时 PhoneBroadcastReceiver 停止本服务，这次去电记入本地通话记录表（CallPhoneLog）。
 */
public class PhoneCallService extends Service {
    /**
     * Kept from an earlier start when a later intent carries no number, since it is only
     * overwritten by a non-empty extra.
     */
    private String mobile;
    private Date calldateOn;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Constants.Common.CALL_OUT.equals(intent.getStringExtra("tag"))) {
            PhoneBroadcastReceiver.inService = true;
            String number = intent.getStringExtra("mobile");
            if (StringUtil.isNotEmpty(number)) {
                mobile = StringUtil.phoneNumber(number);
            }
            // 拨出广播再次启动时重记开始时间；电信号码用广播里记下的拨出时间
            calldateOn = new Date();
            if (intent.getBooleanExtra("telecomPass", false)) {
                Date dialOn = DateUtil.format(intent.getStringExtra("calldateOnStr"), "yyyy-MM-dd HH:mm:ss");
                if (dialOn != null) {
                    calldateOn = dialOn;
                }
            }
            XLog.d("PhoneCallService 去电 mobile=" + mobile + ",calldateOn=" + calldateOn);
        }
        // Not sticky, so if the process is killed the call is dropped rather than the service
        // being restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PhoneBroadcastReceiver.inService = false;
        if (StringUtil.isEmpty(mobile) || calldateOn == null) {
            return;
        }
        try {
            CallPhoneLog log = new CallPhoneLog();
            log.setPhonenumber(mobile);
            log.setCalltype("去电");
            log.setCalldateOn(calldateOn);
            log.setCalldate(Constants.SDF_YMD_HMS.format(calldateOn));
            // Whole seconds, truncated: started at 10:00:00.000 and destroyed at 10:01:30.900
            // gives 90.
            log.setDuration((int) ((System.currentTimeMillis() - calldateOn.getTime()) / 1000));
            App.getDaoSession().getCallPhoneLogDao().insert(log);
        } catch (Exception e) {
            XLog.wr("PhoneCallService 通话记录保存失败 " + e);
        }
    }
}
