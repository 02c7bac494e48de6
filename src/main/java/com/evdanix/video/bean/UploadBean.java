package com.evdanix.video.bean;

/** A user's watch record of a lecture; isFinish 1 when it was watched to the end. */
public class UploadBean {
	private int id;
	private int lectureId;
	private int userId;
	private int isFinish;

	public int getIsFinish() {
		return isFinish;
	}
}
