/* Replacement of the statistics module: posts each report's values as a form to the backend ("statistics/" + the report). */
package com.evdanix.statistics.report;

import android.util.Log;

import com.evdanix.video.api.ApiServiceProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class StatisticsReporter {

	public static void reportUser(int userId, String a, String b) {
		report("user", "userId", userId, "a", a, "b", b);
	}

	public static void reportUserDetail(int userId, String a, String b, int vip, int skuId, String c,
			String deviceId, String d, String e, String f, String g, String mobile, int ask, String appVersion) {
		report("userDetail", "userId", userId, "a", a, "b", b, "vip", vip, "skuId", skuId, "c", c, "deviceId", deviceId,
				"d", d, "e", e, "f", f, "g", g, "mobile", mobile, "ask", ask, "appVersion", appVersion);
	}

	public static void reportDownload(int userId, String videoId, String diccodeName, int skuId, int type) {
		report("download", "userId", userId, "videoId", videoId, "diccodeName", diccodeName, "skuId", skuId, "type", type);
	}

	/** Posts the names and values that alternate in fields; a null value is left out. */
	private static void report(final String report, Object... fields) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < fields.length; i += 2) {
			params.addBodyParameter((String) fields[i], fields[i + 1] == null ? null : String.valueOf(fields[i + 1]));
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiServiceProvider.apiBase() + "statistics/" + report, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.w("StatisticsReporter", report + " failed: " + msg);
					}
				});
	}
}
