/* Replacement of the config module's AppConstants. */
package com.evdanix.config;

public class AppConstants {

	/** A placeholder: no Xiaomi account service is reached here. */
	public static final long XIAOMI_APP_ID = 1L;
}
