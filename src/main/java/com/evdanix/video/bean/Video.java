/*
 * Models a course catalogue as three nested types. The top object holds one Course plus a list of
 * chapters and a flat list of lectures. The dicCodeId and courseId fields start at -1 until
 * something assigns them. A Chapters object's lectures list is set after loading and is not read
 * from a column. The play screen takes the first chapter's lectures when chapter names are shown,
 * otherwise the flat list, and it reads a lecture's id, videoUrl and saved position.
 */
package com.evdanix.video.bean;

import java.util.List;

/** A course catalogue: the course, its chapters and its lectures, as the backend sends it. */
public class Video {
	public Course course;
	public List<Chapters> chapters;
	public List<Lecture> lectures;

	public List<Chapters> getChapters() {
		return chapters;
	}

	public void setChapters(List<Chapters> chapters) {
		this.chapters = chapters;
	}

	public List<Lecture> getLectures() {
		return lectures;
	}

	public void setLectures(List<Lecture> lectures) {
		this.lectures = lectures;
	}

	public static class Course {
		private int id;
		/**
		 * Stays -1 until setDicCodeId assigns a value.
		 */
		private int dicCodeId = -1;
		private int type;
		private boolean isAllowDownLoad;
		private boolean loginOfDownload;

		public int getId() {
			return id;
		}

		public int getDicCodeId() {
			return dicCodeId;
		}

		public void setDicCodeId(int dicCodeId) {
			this.dicCodeId = dicCodeId;
		}

		public int getType() {
			return type;
		}

		public void setIsAllowDownLoad(boolean isAllowDownLoad) {
			this.isAllowDownLoad = isAllowDownLoad;
		}

		public void setLoginOfDownload(boolean loginOfDownload) {
			this.loginOfDownload = loginOfDownload;
		}
	}

	public static class Chapters {
		private int id;
		/**
		 * Both ids start at -1. Only dicCodeId has a setter here.
		 */
		private int dicCodeId = -1;
		private int courseId = -1;
		private int chapterOrder;
		public String chapterName;
		/** Filled by VideoDataManager.loadVideo; not a column. */
		public List<Lecture> lectures;

		public int getId() {
			return id;
		}

		public String getChapterName() {
			return chapterName;
		}

		public void setDicCodeId(int dicCodeId) {
			this.dicCodeId = dicCodeId;
		}

		/**
		 * Attaches the lectures that belong to this chapter. The play screen reads them through
		 * the public field.
		 */
		public void setLectures(List<Lecture> lectures) {
			this.lectures = lectures;
		}
	}

	public static class Lecture {
		public int id;
		private int dicCodeId = -1;
		private int courseId = -1;
		private int chapterId;
		private int lectureOrder;
		private int type;
		public String lectureName;
		/**
		 * The online address the play screen uses when no download with state "true" exists.
		 */
		public String videoUrl;
		public String videoSize;
		public String videoLength;
		public int studyNum;
		private String lsUuId;
		private String lsVideoId;
		private String lectureHandoutsUrl;
		/**
		 * The saved playback point. play() seeks to it after casting it to int.
		 */
		private long videoPosition;
		private int progress;

		public int getId() {
			return id;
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

		public int getChapterId() {
			return chapterId;
		}

		public int getType() {
			return type;
		}

		public String getLectureName() {
			return lectureName;
		}

		public String getVideoSize() {
			return videoSize;
		}

		public String getLsUuId() {
			return lsUuId;
		}

		public String getLsVideoId() {
			return lsVideoId;
		}

		public String getLectureHandoutsUrl() {
			return lectureHandoutsUrl;
		}

		public long getVideoPosition() {
			return videoPosition;
		}
	}
}
