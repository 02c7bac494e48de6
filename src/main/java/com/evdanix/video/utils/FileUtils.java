package com.evdanix.video.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean delete(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	/** Whether the file can be read and holds data; an unreadable file throws. */
	public static boolean checkFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		new FileInputStream(file).close();
		return file.length() > 0;
	}

	/** Copies from to to, making to's folder; false when it fails. */
	public static boolean copyFile(String from, String to) {
		try (InputStream in = new FileInputStream(from)) {
			writeFile(in, new File(to));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the stream to the file, making its folder. */
	public static void writeFile(InputStream in, File target) throws IOException {
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}
}
