/* Stand-in for NetworkBench's Gson wrapper: parses with the Gson it is handed. */
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {

	public static <T> T fromJson(Gson gson, String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
