/*
 * Stand-in for the app-monitoring SDK's marker annotation (com.networkbench): marks a class the
 * SDK's build step had instrumented. It has no effect here.
 */
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
