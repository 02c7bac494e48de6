/*
 * Receives the start, progress, result, error and finish events of one file download, and writes a
 * response body to the folder and name set at construction.
 */
package com.evdanix.video.download.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/** Hears a file download of RxDownloadSubscriber and saves the body as dir/fileName. */
public abstract class FileDownloadCallback<T> {
	private final String dir;
	private final String fileName;

	public FileDownloadCallback(String dir, String fileName) {
		this.dir = dir;
		this.fileName = fileName;
	}

	public abstract void onStart();

	public abstract void onProgress(long fileSize, long written);

	public abstract void onSuccess(T result);

	public abstract void onError(Throwable e);

	public abstract void onFinish();

	/** Writes the body, reporting progress; a failure goes to onError. */
	public void saveFile(ResponseBody body) {
		File target = new File(dir, fileName);
		// Creates any missing parent folders so that the FileOutputStream can open the target.
		target.getParentFile().mkdirs();
		// OkHttp reports -1 when the length is unknown, and that value is passed to onProgress
		// unchanged.
		long size = body.contentLength();
		try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			long written = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				written += n;
				// Called after each chunk of at most 8192 bytes with the running total: a
				// 20000-byte body read in full chunks reports 8192, 16384, then 20000.
				onProgress(size, written);
			}
		} catch (IOException e) {
			onError(e);
		}
	}
}
