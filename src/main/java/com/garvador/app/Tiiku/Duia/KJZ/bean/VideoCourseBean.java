package com.garvador.app.Tiiku.Duia.KJZ.bean;

/** A video course of the app's cached course list. */
public class VideoCourseBean {
	private int uid;

	public int getUid() {
		return uid;
	}
}
