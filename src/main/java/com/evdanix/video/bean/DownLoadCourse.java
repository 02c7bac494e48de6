/*
 * Holds one course entry for the cache page: the course id and the ids it is grouped by, a display
 * name and a picture path. Every field except id has a plain getter and setter.
 */
package com.evdanix.video.bean;

/** A course with downloaded videos, as the cache page lists it. */
public class DownLoadCourse {
	private int id;
	private int skuId;
	private int diccodeId;
	private int courseId;
	private String diccodeName;
	private String picpath;

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public int getDiccodeId() {
		return diccodeId;
	}

	public void setDiccodeId(int diccodeId) {
		this.diccodeId = diccodeId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getDiccodeName() {
		return diccodeName;
	}

	public void setDiccodeName(String diccodeName) {
		this.diccodeName = diccodeName;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
