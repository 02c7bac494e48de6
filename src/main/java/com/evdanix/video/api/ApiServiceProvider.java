/*
 * Declares the backend's video endpoints as a Retrofit interface and hands out one shared
 * implementation of it. getService builds that implementation on first use and records the base
 * URL it was built with. It builds again when apiBase() returns something different, so a changed
 * system property takes effect on the next call. retrofit() wires in Gson for bodies, RxJava for
 * Observable results and a main-thread executor for Call callbacks. from and getDownloadService
 * return the same instance.
 */
package com.evdanix.video.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.TimestampBean;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/** The video API of the app's backend (feedback, server time, watch records, file downloads). */
public class ApiServiceProvider {
	/** The backend's base URL: the system property "api.base", else the production server. */
	public static String apiBase() {
		// Read on every call, so changing the property later redirects services built after the
		// change. Retrofit rejects a base URL that does not end in '/'.
		return System.getProperty("api.base", "https://api.example/app/");
	}

	public interface VideoService {
		@FormUrlEncoded
		@POST("video/feedback")
		Observable<BaseModle> submitComplain(@Field("userType") int userType, @Field("skuId") int skuId, @Field("courseId") int courseId,
				@Field("userId") int userId, @Field("source") int source, @Field("uploadLogFile") int uploadLogFile,
				@Field("content") String content, @Field("platform") int platform, @Field("appVersion") String appVersion,
				@Field("osVersion") String osVersion, @Field("phoneModel") String phoneModel, @Field("phone") String phone);

		/**
		 * Returns a Call, so enqueue callbacks arrive through the main-thread executor set in
		 * retrofit().
		 */
		@GET("video/timestamp")
		Call<BaseModle<TimestampBean>> getTimestamp();

		@FormUrlEncoded
		@POST("video/records")
		Call<BaseModle> uploadRecords(@Field("userId") int userId, @Field("records") String records);

		@FormUrlEncoded
		@POST("video/courses")
		Call<BaseModle> syncCourses(@Field("userId") int userId, @Field("courses") String courseIds);

		@Streaming
		@GET
		Observable<ResponseBody> downloadFile(@Url String url);
	}

	/**
	 * The cached service and the base URL it was built with. Both are read and written only inside
	 * the synchronized getService.
	 */
	private static VideoService service;
	private static String serviceBase;

	/** Built again when the base URL setting changes. */
	public static synchronized VideoService getService(Context context) {
		// For example, the first call builds a service for the default base. After the property
		// changes, the mismatch triggers a rebuild, and later calls reuse the new service.
		if (service == null || !apiBase().equals(serviceBase)) {
			serviceBase = apiBase();
			service = retrofit().create(VideoService.class);
		}
		return service;
	}

	public static VideoService from(Context context) {
		return getService(context);
	}

	/**
	 * Returns the same shared service, which also declares the streaming download endpoint.
	 */
	public static VideoService getDownloadService(Context context) {
		return getService(context);
	}

	/** Calls answer on the main thread, as the screens that enqueue them expect. */
	static Retrofit retrofit() {
		// A handler on the main looper, created for each build, so Call callbacks run on the UI
		// thread whatever thread enqueued them.
		final Handler main = new Handler(Looper.getMainLooper());
		return new Retrofit.Builder().baseUrl(apiBase())
				.callbackExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						main.post(command);
					}
				})
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();
	}
}
