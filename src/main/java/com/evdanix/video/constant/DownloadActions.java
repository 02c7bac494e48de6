package com.evdanix.video.constant;

/**
 * Broadcast actions of the download module (appended to the package name) and the content codes of
 * the play screen's function items.
 */
public class DownloadActions {
	public static final String ACTION_DOWNLOAD_SUCCESS = ".video.download.success";
	public static final String ACTION_DOWNLOAD_FAILURE = ".video.download.failure";

	public static final String DOWNLOAD = "106";
	public static final String COMPLAIN = "107";
	public static final String COURSE_ACCESS = "108";
	public static final String SHARE = "109";

	/** 1 for the release backend; it picks the signing secret of the video URL request. */
	public static int env = 1;
}
