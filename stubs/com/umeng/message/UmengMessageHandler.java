/*
 * Stand-in for the push service's message handler (com.umeng.message). The app subclasses it to
 * act on custom messages; this base does nothing with them.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
