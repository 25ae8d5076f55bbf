/*
 * Stand-in for the app-monitoring SDK's method tracer (com.networkbench). Screens start a trace
 * in onCreate; with no monitoring service here, nothing is traced.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {

    public static void startTracing(String name) {
    }
}
