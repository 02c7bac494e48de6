/* Replacement of xUtils' HttpUtils: downloads and form posts through okhttp, on a pool shared by all instances. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	/** Runs core-size requests at once (its queue is unbounded, so it never grows past that). */
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	/** Sets how many requests run at once; the others wait in the queue. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		POOL.setCorePoolSize(size);
		return this;
	}

	/**
	 * Fetches url into the file target. autoResume continues a partial file with a Range request;
	 * autoRename gives the finished file the name of the response's Content-Disposition.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(url, null, new File(target), autoResume, autoRename, callBack));
	}

	/** POST sends the params (see RequestParams.toBody), GET none; the response's text is the result. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(url, method == HttpRequest.HttpMethod.POST ? params.toBody() : null, null,
				false, false, callBack));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}
}
