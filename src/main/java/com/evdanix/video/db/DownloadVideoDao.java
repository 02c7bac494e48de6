package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;

import com.evdanix.video.bean.DownLoadVideo;

import java.util.List;

/** The lectures put in the download list, by lecture id (duiaId), with their download state. */
public class DownloadVideoDao {
	private Context context;

	public DownloadVideoDao(Context context) {
		this.context = context;
	}

	public DownLoadVideo getVideo(int videoId) {
		List<DownLoadVideo> list = CacheDbHelper.getInstance().queryByField(DownLoadVideo.class, "duiaId", videoId, context);
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean exists(int videoId) {
		return getVideo(videoId) != null;
	}

	public boolean hasVideo(int videoId) {
		return exists(videoId);
	}

	/** The download state; "" when the lecture is not in the list. */
	public String getStatus(int videoId) {
		DownLoadVideo video = getVideo(videoId);
		return video == null || video.getDownloadState() == null ? "" : video.getDownloadState();
	}

	public String getDownloadState(int videoId) {
		return getStatus(videoId);
	}

	public boolean isDownloadFinished(int videoId) {
		return "true".equals(getStatus(videoId));
	}

	public void addVideo(DownLoadVideo video) {
		CacheDbHelper.getInstance().saveOrUpdate(video, context);
	}

	public void updateFinished(int videoId, String state) {
		ContentValues values = new ContentValues();
		values.put("downloadState", state);
		CacheDbHelper.getInstance().updateByField(DownLoadVideo.class, values, "duiaId", videoId, context);
	}

	public void delete(int videoId) {
		DownLoadVideo video = getVideo(videoId);
		if (video != null) {
			CacheDbHelper.getInstance().delete(video, context);
		}
	}

	/** The videos of one course, for the cache page. */
	public List<DownLoadVideo> getCourseVideos(int courseId) {
		return CacheDbHelper.getInstance().queryByField(DownLoadVideo.class, "courseId", courseId, context);
	}
}
