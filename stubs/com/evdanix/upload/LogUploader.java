/* Stand-in for the log upload module: logs what it is handed, uploads nothing. */
package com.evdanix.upload;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogUploader {

	private static final LogUploader INSTANCE = new LogUploader();

	public static LogUploader getInstance() {
		return INSTANCE;
	}

	public void upload(ArrayList<String> dbNames, List<String> files, String userIdOrDeviceId,
			ArrayList<String> dirPaths, String fileRegex) {
		Log.i("LogUploader", "upload " + dbNames + " " + files + " " + userIdOrDeviceId + " " + dirPaths + " " + fileRegex);
	}
}
