package com.evdanix.video.bean;

/** The video API's answer: state 0 on success, stateInfo the server's message, resInfo the data. */
public class BaseModle<T> {
	private int state;
	private String stateInfo;
	private T resInfo;

	public int getState() {
		return state;
	}

	public String getStateInfo() {
		return stateInfo;
	}

	public T getResInfo() {
		return resInfo;
	}
}
