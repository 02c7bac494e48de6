/*
 * Records one lecture's handout file: the lecture, chapter and course it belongs to, its source
 * URL, and two flags each paired with a path. The cache flag and both paths can be read back,
 * while the save flag and the ids have only setters.
 */
package com.evdanix.video.bean;

/** A lecture's handouts PDF: cached (cachPath) or saved with the downloaded video (savePath). */
public class LectureNotes {
	private int id;
	private int chapterid;
	private int courseId;
	private String lectureName;
	private String url;
	/**
	 * Paired with cachPath and read through isCache.
	 */
	private boolean cache;
	/**
	 * Paired with savePath. It has a setter but no getter.
	 */
	private boolean save;
	private String cachPath;
	private String savePath;

	public void setId(int id) {
		this.id = id;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setLectureName(String lectureName) {
		this.lectureName = lectureName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public String getCachPath() {
		return cachPath;
	}

	public void setCachPath(String cachPath) {
		this.cachPath = cachPath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
