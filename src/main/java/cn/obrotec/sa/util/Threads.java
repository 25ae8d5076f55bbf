/*
 * Finds the SMS conversation thread of a set of recipients through the platform's Telephony
 * provider, creating one when needed.
 */
package cn.obrotec.sa.util;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

/**
 * 短信会话
 */
public class Threads {

    /**
     * 收件人集合对应的短信会话 id，没有时由系统新建
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        return Telephony.Threads.getOrCreateThreadId(context, recipients);
    }
}
