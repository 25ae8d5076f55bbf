/*
 * Stand-in for the app-monitoring SDK's foreground/background monitor (com.networkbench).
 * Screens report their start and stop; with no monitoring service here, nothing is recorded.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {

    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
