/* Replacement of the online config module: the parameters as last stored on the device (preferences "online_config"). */
package com.evdanix.onlineconfig.api;

import android.content.Context;

public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** The stored value, or null when there is none. */
	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, null);
	}
}
