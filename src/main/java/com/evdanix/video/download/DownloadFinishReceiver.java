/*
 * Counts the download success and failure broadcasts sent by the download callbacks. Once their
 * sum reaches the expected total stored under the "downloadsize" preference, it posts one
 * notification that opens NewCacheActivity when tapped. The counters are shared static fields and
 * are zeroed only after a notification is actually posted.
 */
package com.evdanix.video.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evdanix.video.R;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SpUtils;

/**
 * Posts one notification once the success and failure broadcasts together reach the
 * "downloadsize" preference; the last one decides which.
 */
public class DownloadFinishReceiver extends BroadcastReceiver {
	/**
	 * Static so the counts survive across broadcasts, since the system may create a new receiver
	 * per broadcast; both start again once a notification is posted.
	 */
	static int successCount = 0;
	static int failureCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		int downloadsize = SpUtils.getInt(context, "downloadsize", 0);

		if (intent.getAction().equals(context.getPackageName() + DownloadActions.ACTION_DOWNLOAD_SUCCESS)) {
			successCount++;
			// Worked example with downloadsize 3: two successes bring the sum to 2 and nothing is
			// shown, and a third success posts the completed notice with count 3. If shouldNotify
			// returns false the counts are kept, so the next broadcast of either kind passes the
			// check again.
			if (successCount + failureCount >= downloadsize && NetworkUtils.shouldNotify(context)) {
				showNotification(context, context.getString(R.string.app_name),
						"您下载的" + successCount + "个视频已完成，请查看~", 201);
				successCount = failureCount = 0;
			}
		} else if (intent.getAction().equals(context.getPackageName() + DownloadActions.ACTION_DOWNLOAD_FAILURE)) {
			failureCount++;
			// Same check as the success branch but with notification id 202, so a failure notice
			// does not replace a success notice posted under 201.
			if (successCount + failureCount >= downloadsize && NetworkUtils.shouldNotify(context)) {
				showNotification(context, context.getString(R.string.app_name), "视频下载失败，点击查看",
						202);
				successCount = failureCount = 0;
			}

		}

	}
	public PendingIntent buildContentIntent(Context context, int flags) {

		Intent i = new Intent(context, NewCacheActivity.class);

		// The app_name resource id serves as a fixed request code, so every notification opens the
		// same cache screen.
		return PendingIntent.getActivity(context, R.string.app_name, i, flags);
	}
	public void showNotification(Context context, String title, String text, int id) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
		builder.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(buildContentIntent(context, Notification.FLAG_AUTO_CANCEL))
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(true)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher);
		Notification notification=builder.build();
		// Assigning rather than OR-ing replaces every flag the builder set, including the ongoing
		// flag from setOngoing, and leaves only auto-cancel, so a tap dismisses the notification.
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, notification);
	}
}
