/*
 * Forwards each Rx subscriber event to the matching FileDownloadCallback method.
 */
package com.evdanix.video.download.file;

import rx.Subscriber;

/** Passes a download's events on to its FileDownloadCallback. */
public class RxDownloadSubscriber<T> extends Subscriber<T> {
	private final FileDownloadCallback<T> callback;

	public RxDownloadSubscriber(FileDownloadCallback<T> callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
		callback.onStart();
	}

	@Override
	public void onNext(T t) {
		// Each emitted item calls onSuccess.
		callback.onSuccess(t);
	}

	@Override
	public void onError(Throwable e) {
		callback.onError(e);
	}

	@Override
	public void onCompleted() {
		// Rx ends a stream with either onCompleted or onError, so onFinish does not follow a
		// failure.
		callback.onFinish();
	}
}
