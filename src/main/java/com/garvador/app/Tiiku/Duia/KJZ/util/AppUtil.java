/*
 * Static helpers for screens: hiding the soft keyboard, checking the network, checking installed
 * packages and the resumed screen, and reading the device id and version name. isActivityOnTop,
 * getDeviceId and getAppVersion rely on SSXApplicationLike, so its onCreate must already have run.
 */
package com.garvador.app.Tiiku.Duia.KJZ.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evdanix.video.utils.NetworkUtils;
import com.garvador.app.Tiiku.Duia.KJZ.application.SSXApplicationLike;

public class AppUtil {
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Any installed package resolves. A missing one throws NameNotFoundException, which
			// becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the activity of this class name is the resumed one. */
	public static boolean isActivityOnTop(Context context, String className) {
		// Compares against the class name recorded on resume. Between a pause and the next resume
		// that field is null, so the answer is false. The context's application must be
		// SSXApplicationLike, or the cast throws.
		return className.equals(((SSXApplicationLike) context.getApplicationContext()).resumedActivity);
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(SSXApplicationLike.ssxApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion() {
		Context app = SSXApplicationLike.ssxApplication;
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string when the app's own package cannot be found.
			return "";
		}
	}
}
