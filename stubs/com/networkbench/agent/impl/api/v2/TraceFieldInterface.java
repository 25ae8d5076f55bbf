/*
 * Stand-in for the app-monitoring SDK's trace hook (com.networkbench). Screens implement it so
 * the monitor could hand them a trace unit; most leave the method to this default.
 */
package com.networkbench.agent.impl.api.v2;

import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

public interface TraceFieldInterface {

    default void _nbs_setTrace(NBSTraceUnit traceUnit) {
    }
}
