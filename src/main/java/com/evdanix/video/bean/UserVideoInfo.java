package com.evdanix.video.bean;

import java.io.Serializable;

/**
 * What the host app tells the video module about the user and the course on the play screen. One
 * row (id 1) in "videodata" holds the current one.
 */
public class UserVideoInfo implements Serializable {
	private int id = 1;
	private int userId;
	private int skuId;
	private int dicCodeId = -1;
	private int courseId = -1;
	private boolean vipUser;
	private boolean showChapterName = true;
	private boolean allowDownload = true;
	private boolean loginOfDownload;
	private int isVipCourse;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public int getDicCodeId() {
		return dicCodeId;
	}

	public void setDicCodeId(int dicCodeId) {
		this.dicCodeId = dicCodeId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public boolean isVipUser() {
		return vipUser;
	}

	public void setVipUser(boolean vipUser) {
		this.vipUser = vipUser;
	}

	public boolean isShowChapterName() {
		return showChapterName;
	}

	public boolean isAllowDownload() {
		return allowDownload;
	}

	public boolean isLoginOfDownload() {
		return loginOfDownload;
	}

	public void setIsVipCourse(int isVipCourse) {
		this.isVipCourse = isVipCourse;
	}
}
