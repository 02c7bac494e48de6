/*
 * Replacement of xUtils' HttpHandler: one request, run on HttpUtils' pool through okhttp. Its callbacks
 * reach the main thread in order; the handler's state is set just before each one runs. cancel() stops
 * the transfer and reports onCancelled before it returns; nothing is reported after that.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHandler<T> implements Runnable {

	/** Stored by value(): the position in this list. */
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS;

		public int value() {
			return ordinal();
		}

		public static State valueOf(int value) {
			return values()[value];
		}
	}

	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)");

	private final String url;
	/** the POST body; null for a GET */
	private final RequestBody body;
	/** the download's file; null when the body text is the result */
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	/** set once the outcome is decided; guarded by this */
	private boolean finished;
	private Call call;

	public HttpHandler(String url, RequestBody body, File target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callBack) {
		this.url = url;
		this.body = body;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/**
	 * Stops the request and its writes, then reports onCancelled on the caller's thread; one already
	 * ended in success or failure is left alone.
	 */
	public void cancel() {
		Call running;
		synchronized (this) {
			if (finished || cancelled) {
				return;
			}
			cancelled = true;
			running = call;
		}
		if (running != null) {
			running.cancel();
		}
		state = State.CANCELLED;
		callBack.onCancelled();
	}

	@Override
	public void run() {
		Response response = null;
		try {
			post(State.STARTED, 0, 0, null);
			long have = target != null && autoResume ? target.length() : 0;
			Request.Builder request = new Request.Builder().url(url);
			if (body != null) {
				request.post(body);
			}
			if (have > 0) {
				request.header("Range", "bytes=" + have + "-");
			}
			synchronized (this) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				call = CLIENT.newCall(request.build());
			}
			response = call.execute();
			if (!response.isSuccessful()) {
				String msg = target == null ? response.body().string() : response.message();
				end(State.FAILURE, new HttpException(response.code(), msg));
			} else {
				end(State.SUCCESS, target == null ? response.body().string() : save(response, have));
			}
		} catch (IOException | IllegalArgumentException e) {
			end(State.FAILURE, new HttpException(0, String.valueOf(e.getMessage())));
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}

	/** Writes the body to target, appended to the first have bytes on a 206 answer, and returns the file. */
	private File save(Response response, long have) throws IOException {
		if (response.code() != 206) {
			have = 0;
		}
		ResponseBody body = response.body();
		long total = body.contentLength() < 0 ? -1 : have + body.contentLength();
		long current = have;
		long shown = 0;
		try (InputStream in = body.byteStream(); OutputStream out = open(have > 0)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				synchronized (this) {
					if (cancelled) {
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, n);
				}
				current += n;
				if (System.currentTimeMillis() - shown >= 300) {
					shown = System.currentTimeMillis();
					post(State.LOADING, total, current, null);
				}
			}
		}
		post(State.LOADING, total < 0 ? current : total, current, null);
		String disposition = response.header("Content-Disposition");
		Matcher name = FILENAME.matcher(disposition == null ? "" : disposition);
		if (autoRename && name.find()) {
			File renamed = new File(target.getParentFile(), new File(name.group(1)).getName());
			if (target.renameTo(renamed)) {
				return renamed;
			}
		}
		return target;
	}

	/** Opens target for writing, unless cancel() came first. */
	private synchronized OutputStream open(boolean append) throws IOException {
		if (cancelled) {
			throw new IOException("cancelled");
		}
		target.getParentFile().mkdirs();
		return new FileOutputStream(target, append);
	}

	/** Reports the outcome, unless cancel() came first and has reported it. */
	private void end(State outcome, Object result) {
		synchronized (this) {
			finished = true;
		}
		post(outcome, 0, 0, result);
	}

	/** result: the ResponseInfo's result for SUCCESS, the HttpException for FAILURE. */
	private void post(final State newState, final long total, final long current, final Object result) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = newState;
				switch (newState) {
				case STARTED:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, false);
					break;
				case SUCCESS:
					callBack.onSuccess(new ResponseInfo<T>((T) result));
					break;
				default:
					callBack.onFailure((HttpException) result, ((HttpException) result).getMessage());
				}
			}
		});
	}
}
