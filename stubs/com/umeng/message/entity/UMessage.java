/*
 * Stand-in for the push service's message (com.umeng.message): the fields the app reads, the
 * custom payload and the extra key/value pairs, and what a click on its notification does
 * (after_open, and the screen that "go_activity" opens).
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String custom;

    public Map<String, String> extra;

    public String after_open;

    public String activity;
}
