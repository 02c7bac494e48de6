/*
 * Replacement of the online config module: at the first question of an application start it fetches the
 * parameters from the backend ("config") off the main thread and stores them in the preferences
 * "online_config"; it answers from what is stored there.
 */
package com.evdanix.onlineconfig.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.video.api.ApiServiceProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	/** The application whose parameters are fetched or on their way; null after a failed fetch. */
	private Context fetched;

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** The stored value, or null when there is none. */
	public String getConfigParams(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("online_config", Context.MODE_PRIVATE);
		if (fetched != context.getApplicationContext()) {
			fetched = context.getApplicationContext();
			fetch(prefs);
		}
		return prefs.getString(key, null);
	}

	/** Replaces the stored parameters with the backend's. */
	private void fetch(final SharedPreferences prefs) {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, ApiServiceProvider.apiBase() + "config", null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject params = new JSONObject(responseInfo.result);
					SharedPreferences.Editor editor = prefs.edit().clear();
					for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
						String key = keys.next();
						editor.putString(key, params.getString(key));
					}
					editor.apply();
				} catch (JSONException e) {
					fetched = null;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fetched = null;
			}
		});
	}
}
