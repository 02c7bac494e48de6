package com.garvador.app.Tiiku.Duia.KJZ.net;

import com.evdanix.video.api.ApiServiceProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/** The user API of the app's backend, at the API base of the setting (ApiServiceProvider.apiBase). */
public class NetworkClient {
	private static final NetworkClient instance = new NetworkClient();

	public static NetworkClient getInstance() {
		return instance;
	}

	public String getApiUrl(String name) {
		return ApiServiceProvider.apiBase() + name;
	}

	/** The outside-account API; the same backend. */
	public String getAltApiUrl(String name) {
		return getApiUrl(name);
	}

	public void post(String url, RequestParams params, RequestCallBack<String> callback) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	/** The file is one of params, so they go as multipart. */
	public void upload(String url, File file, RequestParams params, RequestCallBack<String> callback) {
		post(url, params, callback);
	}
}
