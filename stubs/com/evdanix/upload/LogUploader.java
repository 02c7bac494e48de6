/*
 * Replacement of the log upload module: posts the named databases of the app, the given files and the files
 * of the directories whose names match the pattern, with the user or device id ("userId"), as multipart to
 * the backend ("log"), each file under its name. The application gives it its context at its start.
 */
package com.evdanix.upload;

import android.content.Context;
import android.util.Log;

import com.evdanix.video.api.ApiServiceProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogUploader {

	private static final LogUploader INSTANCE = new LogUploader();

	private Context context;

	public static LogUploader getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void upload(ArrayList<String> dbNames, List<String> files, String userIdOrDeviceId,
			ArrayList<String> dirPaths, String fileRegex) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userIdOrDeviceId);
		for (String name : dbNames) {
			add(params, context.getDatabasePath(name));
		}
		for (String path : files != null ? files : new ArrayList<String>()) {
			add(params, new File(path));
		}
		for (String path : dirPaths) {
			File[] found = new File(path).listFiles();
			for (File file : found != null ? found : new File[0]) {
				if (file.getName().matches(fileRegex)) {
					add(params, file);
				}
			}
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiServiceProvider.apiBase() + "log", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("LogUploader", "uploaded: " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w("LogUploader", "upload failed: " + msg);
			}
		});
	}

	/** Adds the file when there is one. */
	private static void add(RequestParams params, File file) {
		if (file.isFile()) {
			params.addBodyParameter(file.getName(), file);
		}
	}
}
