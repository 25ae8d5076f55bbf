/*
 * Stand-in for the app-monitoring SDK's agent (com.networkbench). The app only reports named
 * events through it; with no monitoring service here, an event is dropped.
 */
package com.networkbench.agent.impl;

public class NBSAppAgent {

    public static void onEvent(String name) {
    }
}
