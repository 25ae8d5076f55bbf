/*
 * Stand-in for the push service's message (com.umeng.message): the fields the app reads, the
 * custom payload and the extra key/value pairs.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String custom;

    public Map<String, String> extra;
}
