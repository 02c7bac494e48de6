/*
 * Static helpers that read device state through Android services: notification permission, the
 * active network, screen and status bar sizes, the app's version code, the OS version and model,
 * plus a same-day check and a WeChat share through ShareSDK. Nothing is cached, so each call asks
 * the system again.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class NetworkUtils {
	/** Whether the user lets the app post notifications. */
	public static boolean shouldNotify(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; the helpers below then report no connection and an empty
		// type.
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** "WIFI" on Wi-Fi, the network's type name otherwise, "" without a network. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() ? info.getTypeName() : "";
	}

	public static boolean isWifi(Context context) {
		return "WIFI".equals(getNetworkType(context));
	}

	/** Whether the time lies in today. */
	public static boolean isSameDay(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		// Both times are read in the device's default time zone, so a time of 23:59 yesterday has
		// a different day of year and gives false.
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing, and the height is then reported as
		// 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for the app's own package; on NameNotFoundException the result is 0.
			return 0;
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** Shares the text and link to WeChat; the listener hears the outcome. */
	public static void share(Context context, String text, String url, String title, String site, String imageUrl, PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setSite(site);
		params.setText(text);
		params.setUrl(url);
		params.setImageUrl(imageUrl);
		// The listener is set before share so that it hears the outcome of this call.
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
}
