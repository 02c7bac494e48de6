package com.evdanix.video.callback;

/** Told the video id of each finished download. */
public interface MessageCallback {
	void onMessage(String message);
}
