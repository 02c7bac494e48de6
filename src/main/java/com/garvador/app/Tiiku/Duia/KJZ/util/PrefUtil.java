package com.garvador.app.Tiiku.Duia.KJZ.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings and state ("app_config"). */
public class PrefUtil {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	/** Null when the key holds nothing. */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}
}
