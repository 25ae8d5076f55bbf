/*
 * Stateless helpers that report whether each of the two phone services is running, by asking
 * AppUtils about the service's fully qualified class name.
 */
package cn.obrotec.sa.app.service.contact;

import android.content.Context;

import cn.obrotec.sa.app.service.voip.VoipAppService;
import cn.obrotec.sa.util.AppUtils;

/**
 * Whether the app's phone services are running: the first, PhoneFirstAppService, hears the phone
 * state; the second, VoipAppService, follows a call-back call.
 */
public class PhoneServiceState {

    /**
     * The name comes from the class itself, so renaming or moving PhoneFirstAppService keeps this
     * check in step.
     */
    public static boolean firstPhoneAppServiceIsWorked(Context context) {
        return AppUtils.isServiceRunning(context, PhoneFirstAppService.class.getName());
    }

    public static boolean secondPhoneAppServiceIsWorked(Context context) {
        return AppUtils.isServiceRunning(context, VoipAppService.class.getName());
    }
}
