/* Stand-in for Umeng's MobclickAgent: logs the events, sends nothing. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Umeng's agent uses onResume and onPause to track sessions, but here they only log the context's
 * string form, and each event logs its id with any label or map.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.i(TAG, eventId + " " + values);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "pageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "pageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context);
	}
}
