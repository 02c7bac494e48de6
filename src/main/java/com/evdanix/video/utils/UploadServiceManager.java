/*
 * Sends a user's cached upload rows, or a list of course ids, to the backend as JSON strings
 * through Retrofit, without blocking the caller. Both requests share one callback, which only logs
 * refusals and failures and never reports back to the caller. getInstance keeps one instance per
 * application context and uses that context for the database query and the API service.
 */
package com.evdanix.video.utils;

import android.content.Context;

import com.evdanix.video.api.ApiServiceProvider;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.db.CacheDbHelper;
import com.google.gson.Gson;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sends the signed-in user's watch records and downloaded courses to the backend. */
public class UploadServiceManager {
	private static UploadServiceManager instance;
	private final Context context;

	private UploadServiceManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UploadServiceManager getInstance(Context context) {
		// A caller from another application context replaces the instance, so the stored context
		// matches the latest caller.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new UploadServiceManager(context);
		}
		return instance;
	}

	/** Nothing is kept per user: startUpload and syncCourses take the user they send for. */
	public void resetUser(int userId) {
	}

	public void startUpload(int userId) {
		// Reads every cached UploadBean row whose userId field equals the given user, then sends
		// them all as one JSON array string.
		List<UploadBean> records = CacheDbHelper.getInstance().queryByField(UploadBean.class, "userId", userId, context);
		ApiServiceProvider.getService(context).uploadRecords(userId, new Gson().toJson(records)).enqueue(logFailure);
	}

	/** courses: the course ids by their text. */
	public void syncCourses(int userId, Map<String, Integer> courses) {
		// Only the map's values are sent, in the map's iteration order. For example, {"a":3,"b":5}
		// goes out as "[3,5]".
		String ids = new Gson().toJson(new ArrayList<Integer>(courses.values()));
		ApiServiceProvider.getService(context).syncCourses(userId, ids).enqueue(logFailure);
	}

	/**
	 * Shared by both requests. Nothing is retried, so a lost upload shows up only in the log.
	 */
	private final Callback<BaseModle> logFailure = new Callback<BaseModle>() {
		@Override
		public void onResponse(Call<BaseModle> call, Response<BaseModle> response) {
			// A reply is refused when it has no body or its state is anything but 0. Retrofit also
			// gives a null body for a non-2xx HTTP status.
			if (response.body() == null || response.body().getState() != 0) {
				Log.e("UploadServiceManager", "refused: " + call.request().url());
			}
		}

		@Override
		public void onFailure(Call<BaseModle> call, Throwable t) {
			Log.e("UploadServiceManager", call.request().url() + " " + t);
		}
	};
}
