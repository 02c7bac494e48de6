package com.garvador.app.Tiiku.Duia.KJZ.util;

import android.content.Context;

import com.evdanix.video.utils.SpUtils;

/** The app's settings and state, beside the video module's. */
public class PrefUtil extends SpUtils {
	/** Null when the key holds nothing. */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}
}
