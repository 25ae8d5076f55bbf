/*
 * Stand-in for the push service's notification click handler (com.umeng.message). The app
 * subclasses it to act on a clicked notification. A click is handed to handleMessage, which does
 * what the message's after_open asks: "go_activity" opens the screen named in activity,
 * "go_custom" goes to dealWithCustomAction; anything else does nothing here.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /**
     * The library also handles "go_app" (launches the app) and "go_url" (opens the message's URL);
     * this stub ignores both.
     */
    public void handleMessage(Context context, UMessage msg) {
        if ("go_activity".equals(msg.after_open)) {
            context.startActivity(new Intent().setClassName(context, msg.activity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
