package com.evdanix.video.bean;

/** A user's watch record of a lecture; isFinish 1 when it was watched to the end. */
public class UploadBean {
	private int id;
	private int lectureId;
	private int userId;
	private int isFinish;

	private UploadBean() {
	}

	public UploadBean(int lectureId, int userId) {
		this.lectureId = lectureId;
		this.userId = userId;
	}

	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}

	public int getIsFinish() {
		return isFinish;
	}
}
