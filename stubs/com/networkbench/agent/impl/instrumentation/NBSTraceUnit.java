/*
 * Stand-in for the app-monitoring SDK's trace unit (com.networkbench). Screens only keep the one
 * they are handed; it carries nothing here.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
