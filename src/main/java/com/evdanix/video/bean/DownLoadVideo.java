/*
 * Carries one lecture's download record: ids that tie it to a course, a chapter and a user, the
 * file location, whether it is on the SD card, and the state string. Most fields have only
 * setters. Title, filePath and downloadState also have getters, and the play screen uses the last
 * two to decide whether to play the local file.
 */
package com.evdanix.video.bean;

/**
 * A lecture put in the download list. downloadState: "" or "1" not cached, "false" downloading,
 * "true" cached.
 */
public class DownLoadVideo {
	private int id;
	private int duiaId;
	private String title;
	private int skuId;
	private int diccodeId;
	private String diccodeName;
	private int courseId;
	/**
	 * Kept as text, like Lecture.videoSize.
	 */
	private String videoSize;
	private String videoPath;
	private String lecturePath;
	private int userId;
	private boolean isSavedSD;
	/**
	 * The play screen reads this only when downloadState is "true".
	 */
	private String filePath;
	private String uu;
	private String vu;
	/**
	 * Compared as a string, so it must be exactly "true" for the play screen to use the file. Any
	 * other value, null included, means the online URL is played.
	 */
	private String downloadState;
	private int chapterId;
	private String coursePicPath;
	private int myChapterId;
	private String chapterName;
	/**
	 * Text, like Lecture.videoLength.
	 */
	private String videoLength;
	private int studyNum;

	public void setDuiaId(int duiaId) {
		this.duiaId = duiaId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public void setDiccodeId(int diccodeId) {
		this.diccodeId = diccodeId;
	}

	public void setDiccodeName(String diccodeName) {
		this.diccodeName = diccodeName;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setLecturePath(String lecturePath) {
		this.lecturePath = lecturePath;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setIsSavedSD(boolean isSavedSD) {
		this.isSavedSD = isSavedSD;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setUu(String uu) {
		this.uu = uu;
	}

	public void setVu(String vu) {
		this.vu = vu;
	}

	public String getDownloadState() {
		return downloadState;
	}

	/**
	 * Accepts any string, and no value is checked here.
	 */
	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setCoursePicPath(String coursePicPath) {
		this.coursePicPath = coursePicPath;
	}

	public void setMyChapterId(int myChapterId) {
		this.myChapterId = myChapterId;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public void setStudyNum(int studyNum) {
		this.studyNum = studyNum;
	}
}
