/*
 * Wraps a Retrofit service for the video URL endpoint and keeps one instance of it. getInstance
 * replaces that instance when ApiServiceProvider.apiBase() no longer matches the base the instance
 * recorded. Callers get a Call to execute or enqueue, and the arguments are passed unchanged as
 * query parameters.
 */
package com.evdanix.video.api;

import com.evdanix.video.bean.LeTVPlayUrlBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The video URL service: a lecture's downloadable file for the player's user and video ids. */
public class VideoApi {
	interface UrlService {
		@GET("video/url")
		Call<LeTVPlayUrlBean> getUrl(@Query("user") String user, @Query("video") String video, @Query("vtype") String vtype,
				@Query("ts") int ts, @Query("sign") String sign);
	}

	private static VideoApi instance;
	/**
	 * Recorded at construction so getInstance can tell when the base URL has changed.
	 */
	private final String base = ApiServiceProvider.apiBase();
	/**
	 * Built from the shared Retrofit setup, so enqueue callbacks also run on the main thread.
	 */
	private final UrlService service = ApiServiceProvider.retrofit().create(UrlService.class);

	public static synchronized VideoApi getInstance() {
		if (instance == null || !instance.base.equals(ApiServiceProvider.apiBase())) {
			instance = new VideoApi();
		}
		return instance;
	}

	/**
	 * uu is sent as "user" and vu as "video", with vtype, ts and sign under their own names.
	 */
	public Call<LeTVPlayUrlBean> getLeDownloadUrl(String uu, String vu, String vtype, int ts, String sign) {
		return service.getUrl(uu, vu, vtype, ts, sign);
	}
}
