/*
 * Checks the receiver that counts download success and failure broadcasts against the
 * "downloadsize" preference and posts notification 201 for successes and 202 for failures, each
 * opening NewCacheActivity when tapped. Its counters are static fields, so setUp zeroes them and
 * sets the batch size to 2 before every test. broadcast sends the package-prefixed action and
 * idles the main looper so the receiver has run before any assertion.
 */
package com.evdanix.video.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadFinishReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void setUp() {
		DownloadFinishReceiver.successCount = 0;
		DownloadFinishReceiver.failureCount = 0;
		// A batch ends after two outcomes, whichever kind they are.
		SpUtils.putInt(context, "downloadsize", 2);
	}

	private void broadcast(String action) {
		// The action string is the package name followed by the DownloadActions suffix.
		context.sendBroadcast(new Intent(context.getPackageName() + action));
		// Idling the main looper delivers the broadcast to the receiver synchronously within the
		// test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertPosted(int id, String text) {
		Notification notification = notifications.getNotification(id);
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent must target NewCacheActivity by class name.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewCacheActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void postsOnceTheDownloadsOfTheListHaveFinished() {
		broadcast(DownloadActions.ACTION_DOWNLOAD_SUCCESS);
		// One success out of a batch of 2 posts nothing yet.
		assertNull(notifications.getNotification(201));
		broadcast(DownloadActions.ACTION_DOWNLOAD_SUCCESS);
		// The second success ends the batch, and the text counts both: "2个".
		assertPosted(201, "您下载的2个视频已完成，请查看~");
		context.getSystemService(NotificationManager.class).cancelAll();
		broadcast(DownloadActions.ACTION_DOWNLOAD_SUCCESS);
		// After a post the counters start from zero, so one further success is again short of the
		// batch.
		assertNull("a new batch counts from zero", notifications.getNotification(201));
	}

	@Test
	public void failuresPostTheirOwnNotification() {
		broadcast(DownloadActions.ACTION_DOWNLOAD_FAILURE);
		broadcast(DownloadActions.ACTION_DOWNLOAD_FAILURE);
		assertPosted(202, "视频下载失败，点击查看");
		// Failures never post the success notification 201.
		assertNull(notifications.getNotification(201));
	}

	@Test
	public void aBatchWithSuccessesAndFailuresPostsWhenItsLastDownloadEnds() {
		broadcast(DownloadActions.ACTION_DOWNLOAD_SUCCESS);
		broadcast(DownloadActions.ACTION_DOWNLOAD_FAILURE);
		// A success followed by a failure ends the batch, and the failure notification is posted.
		assertPosted(202, "视频下载失败，点击查看");
		broadcast(DownloadActions.ACTION_DOWNLOAD_FAILURE);
		broadcast(DownloadActions.ACTION_DOWNLOAD_SUCCESS);
		// The success text counts only that batch's successes: one of its two downloads.
		assertPosted(201, "您下载的1个视频已完成，请查看~");
	}
}
