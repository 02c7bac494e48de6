package com.evdanix.video.utils;

import android.content.Context;

import com.evdanix.video.bean.Video;

import java.io.File;

/** Where downloaded videos go. */
public class VideoFileUtils {
	/** The URL with surrounding blanks removed and inner blanks escaped. */
	public static String formatVideoUrl(String url) {
		return url == null ? "" : url.trim().replace(" ", "%20");
	}

	/** files/video/<course id> on the SD card or in the app's external storage. */
	public static String getVideoDir(Context context, Video.Lecture lecture, boolean onSdCard) {
		File root = onSdCard ? SdCardUtils.sdCardDir(context) : context.getExternalFilesDir(null);
		return new File(root, "video/" + lecture.getCourseId()).getPath();
	}

	/** Makes the file's folder. */
	public static void prepareFile(String path) {
		new File(path).getParentFile().mkdirs();
	}
}
