/*
 * A mutable holder for one download: the source URL and bakUrl, the target folder and file name,
 * the course it belongs to (sku, diccode id and name, picture path, course id), the xUtils
 * HttpHandler state, and the fileLength and progress counters. Callers fill it through setters,
 * and nothing here checks or derives a value, so each field keeps whatever was last set. Numeric
 * fields start at 0, booleans at false and references at null.
 */
package com.evdanix.video.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/** One download of the manager, stored in the xUtils database; the handler lives in memory only. */
public class DownloadInfo {
	private long id;
	private String downloadUrl;
	private String videoId;
	private boolean autoRename;
	private boolean autoResume;
	private String fileName;
	private String fileSavePath;
	private int skuId;
	private int diccodeId;
	private String diccodeName;
	private String picpath;
	private int courseId;
	private String videoSize;
	private String bakUrl;
	/**
	 * The xUtils HttpHandler.State; null until a caller sets it.
	 */
	private HttpHandler.State state;
	private long fileLength;
	private long progress;
	/**
	 * Java serialization skips a transient field, so a deserialized copy has a null handler.
	 */
	private transient HttpHandler<File> handler;

	public void setId(long id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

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

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
