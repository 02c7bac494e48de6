/* Stand-in for NetworkBench's NBSEventTraceEngine: traces nothing. */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

	public static void onClickEventEnter(View view, Object listener) {
	}

	public static void onClickEventExit() {
	}

	public static void onItemClickEnter(View view, int position, Object listener) {
	}

	public static void onItemClickExit() {
	}

	public static void onPostCreateEvent(String name) {
	}

	public static void onPostResumeEvent(String name) {
	}
}
