package com.evdanix.video.bean;

/** The server's time in ms. */
public class TimestampBean {
	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}
}
