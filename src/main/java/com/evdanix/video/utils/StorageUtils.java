/*
 * Reports free space either on the SD card folder or on the data partition. Both go through
 * StatFs, and the result is rounded down to whole mebibytes.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** Free space in MB. */
public class StorageUtils {
	/**
	 * Integer division truncates, so 1.9 MiB free gives 1.
	 */
	private static long availableMb(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static long getSdCardAvailableSize(Context context) {
		File dir = SdCardUtils.sdCardDir(context);
		// With no SD card folder the result is 0, not an error.
		return dir != null ? availableMb(dir) : 0;
	}

	public static long getInternalAvailableSize() {
		return availableMb(Environment.getDataDirectory());
	}
}
