/*
 * Shows a toast right away, under two method names.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * Same as show, so callers may use either name.
	 */
	public static void showToast(Context context, String text, int duration) {
		show(context, text, duration);
	}
}
