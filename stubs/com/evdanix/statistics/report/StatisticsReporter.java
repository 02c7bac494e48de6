/* Stand-in for the statistics module: logs what it is handed, reports nothing. */
package com.evdanix.statistics.report;

import android.util.Log;

import java.util.Arrays;

public class StatisticsReporter {

	public static void reportUser(int userId, String a, String b) {
		log("user", userId, a, b);
	}

	public static void reportUserDetail(int userId, String a, String b, int vip, int skuId, String c,
			String deviceId, String d, String e, String f, String g, String mobile, int ask, String appVersion) {
		log("userDetail", userId, a, b, vip, skuId, c, deviceId, d, e, f, g, mobile, ask, appVersion);
	}

	public static void reportDownload(int userId, String videoId, String diccodeName, int skuId, int type) {
		log("download", userId, videoId, diccodeName, skuId, type);
	}

	private static void log(String report, Object... values) {
		Log.i("StatisticsReporter", report + " " + Arrays.toString(values));
	}
}
