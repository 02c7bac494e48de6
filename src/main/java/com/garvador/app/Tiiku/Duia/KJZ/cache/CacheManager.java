package com.garvador.app.Tiiku.Duia.KJZ.cache;

import android.content.Context;

import com.evdanix.video.cache.DiskCache;

import java.io.File;

/** The app's string cache (files/MyACache), the video module's DiskCache. */
public class CacheManager extends DiskCache {
	private CacheManager(File dir, long maxSize, int maxCount) {
		super(dir, maxSize, maxCount);
	}

	public static CacheManager get(Context context) {
		return open(new File(context.getFilesDir(), "MyACache"), 50000 * 1000, Integer.MAX_VALUE);
	}

	public static CacheManager open(File dir, long maxSize, int maxCount) {
		return new CacheManager(dir, maxSize, maxCount);
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	/** Null when the key holds nothing. */
	public String getAsString(String key) {
		return getString(key);
	}
}
