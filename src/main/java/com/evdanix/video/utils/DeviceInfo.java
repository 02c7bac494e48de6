package com.evdanix.video.utils;

import android.os.Build;

public class DeviceInfo {
	/** Maker, model and Android version, for error reports. */
	public static String getSummary() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
