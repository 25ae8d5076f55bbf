/*
 * Stand-in for the push service's notification click handler (com.umeng.message). The app
 * subclasses it to act on a clicked notification; this base does nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
