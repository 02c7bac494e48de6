/* Replacement of Mars xlog's Log: writes to the platform log. */
package com.tencent.mars.xlog;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
