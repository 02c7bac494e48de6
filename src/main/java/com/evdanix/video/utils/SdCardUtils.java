/*
 * Finds the app's folder on the card and tells whether it is mounted and writable.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The removable SD card: the app's second external files folder. */
public class SdCardUtils {
	static File sdCardDir(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		// Index 0 of getExternalFilesDirs is the primary storage, so the second entry stands for
		// the card, and the result is null when there is only one entry. An entry can also be null
		// when its storage is unavailable, and both checks below then return false.
		return dirs.length > 1 ? dirs[1] : null;
	}

	public static boolean hasSdCard(Context context) {
		File dir = sdCardDir(context);
		return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
	}

	public static boolean isSdCardWritable(Context context) {
		File dir = sdCardDir(context);
		return dir != null && dir.canWrite();
	}
}
