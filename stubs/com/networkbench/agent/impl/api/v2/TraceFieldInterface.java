/* Stand-in for NetworkBench's TraceFieldInterface: a marker. */
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
