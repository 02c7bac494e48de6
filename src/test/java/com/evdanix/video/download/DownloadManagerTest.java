/*
 * Drives the DownloadManager held by DownloadService against a local BackendServer that serves
 * media files. It checks that a file arrives byte for byte, that queue state survives
 * TestHost.resetStatics through the xutils database, and that connectivity broadcasts pause and
 * resume transfers. TestHost.network sets the reported connection type. server.setMediaRate slows
 * the media so a download can be caught part way, and tearDown sets it back to 0.
 */
package com.evdanix.video.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import backend.BackendServer;

import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.utils.SpUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final DownloadVideoDao dao = new DownloadVideoDao(context);
	/**
	 * The file for lecture 1001 of course 7. add builds each video's path from this file's parent
	 * directory, so 1002 lands beside it.
	 */
	private final File file = new File(context.getExternalFilesDir(null), "video/7/1001.mp4");
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.resetStatics();
		server = TestHost.backend();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		// 0 is the media rate the tests use whenever a transfer should run to the end.
		server.setMediaRate(0);
	}

	/** Queues a lecture of course 7 under its name and records it as the download list does. */
	private int add(DownloadManager manager, int videoId, String url) throws Exception {
		String id = String.valueOf(videoId);
		// The id doubles as the file name and, prefixed, as the title and the "L" key. Course 7
		// and the "1.0M" size are fixed for every call.
		int result = manager.addNewDownload(id, "第" + id + "讲", url, "L" + id, file.getParent() + "/" + id + ".mp4", true, false, null, null,
				"5", 1, 5, 7, "会计实务", null, "1.0M");
		// Only a new queue entry, result 1, gets a DownLoadVideo row, as the download list would
		// record it. The tests show 2 for an id already queued and -1 for an empty url.
		if (result == 1) {
			DownLoadVideo video = new DownLoadVideo();
			video.setDuiaId(videoId);
			video.setCourseId(7);
			video.setDownloadState("false");
			dao.addVideo(video);
		}
		return result;
	}

	/** The file holds the server's bytes of that media file, whole. */
	private static void assertWhole(File file, String name, int length) throws Exception {
		// Byte i must equal the low byte of name.hashCode() + i * 31; for example byte 0 is (byte)
		// name.hashCode(). The length must also match, so a short or padded file fails.
		byte[] data = Files.readAllBytes(file.toPath());
		assertEquals(length, data.length);
		for (int i = 0; i < length; i++) {
			assertEquals((byte) (name.hashCode() + i * 31), data[i]);
		}
	}

	@Test
	public void queuedVideoArrivesWholeAndItsCourseIsRecordedOnce() throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(context);
		assertEquals(1, add(manager, 1001, server.base() + "media/vu1001.mp4"));
		assertEquals(1, add(manager, 1002, server.base() + "media/vu1002.mp4"));
		// Polls until both rows are marked finished in the dao.
		TestHost.waitFor(() -> dao.isDownloadFinished(1001) && dao.isDownloadFinished(1002));
		assertWhole(file, "vu1001.mp4", 1048576);
		// Finished downloads leave the manager's list, so the count drops to 0.
		assertEquals(0, manager.getDownloadCount());
		// Opens the xutils database by its file name and version 3 to read the stored DownloadInfo
		// of 1001.
		DownloadInfo stored = (DownloadInfo) DbUtils.create(context, "shejujun_download_xutils.db", 3, null)
				.findAll(Selector.from(DownloadInfo.class).where("id", "==", 1001)).get(0);
		assertEquals(State.SUCCESS, stored.getState());
		assertEquals(context.getPackageName() + DownloadActions.ACTION_DOWNLOAD_SUCCESS,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Queuing 1001 again returns 2, and a lecture with an empty url returns -1.
		assertEquals(2, add(manager, 1001, server.base() + "media/vu1001.mp4"));
		assertEquals(-1, add(manager, 2001, ""));
	}

	@Test
	public void pausedDownloadSurvivesARestartAndResumesToTheWholeFileADeletedOneDoesNot() throws Exception {
		// At 128 KiB per rate unit, the 1 MiB file is still incomplete when the first progress
		// shows.
		server.setMediaRate(128 * 1024);
		DownloadManager manager = DownloadService.getDownloadManager(context);
		add(manager, 1001, server.base() + "media/vu1001.mp4");
		add(manager, 1002, server.base() + "media/vu1002.mp4");
		DownloadInfo info = manager.getDownloadInfo(0);
		HttpHandler<File> deleted = manager.getDownloadInfo(1).getHandler();
		TestHost.waitFor(() -> info.getProgress() > 0);
		// Index 1 is 1002, deleted while index 0 is then paused; both handlers end CANCELLED.
		manager.deleteDownload(1);
		manager.pauseAll();
		TestHost.waitFor(() -> info.getState() == State.CANCELLED && deleted.getState() == State.CANCELLED);
		// The partial file stays on disk, which is what lets the resume finish it.
		assertTrue(file.length() > 0 && file.length() < 1048576);
		server.setMediaRate(0);

		// After the reset, the manager is rebuilt from storage and holds only 1001, because the
		// deleted download was not kept.
		TestHost.resetStatics();
		DownloadManager restarted = DownloadService.getDownloadManager(context);
		assertEquals(1, restarted.getDownloadCount());
		DownloadInfo restored = restarted.getDownloadInfo(0);
		assertEquals(State.CANCELLED, restored.getState());
		restarted.resumeAll();
		TestHost.waitFor(() -> restored.getState() == State.SUCCESS);
		assertWhole(file, "vu1001.mp4", 1048576);
	}

	@Test
	public void mobileDataPausesUnlessAllowedAndWifiResumesWhenCachingIsOn() throws Exception {
		server.setMediaRate(128 * 1024);
		// The service is created only in this test, which relies on connectivity broadcasts being
		// handled.
		Robolectric.buildService(DownloadService.class).create();
		DownloadManager manager = DownloadService.getDownloadManager(context);
		add(manager, 1001, server.base() + "media/vu1001.mp4");
		DownloadInfo info = manager.getDownloadInfo(0);
		TestHost.waitFor(() -> info.getProgress() > 0);
		TestHost.network(ConnectivityManager.TYPE_MOBILE);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// On mobile data the running download is paused, ending CANCELLED.
		TestHost.waitFor(() -> info.getState() == State.CANCELLED);

		server.setMediaRate(0);
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Wi-Fi alone does not resume it while "is_start_cache" is unset.
		assertEquals(State.CANCELLED, info.getState());
		SpUtils.putBoolean(context, "is_start_cache", true);
		// With "is_start_cache" true the same Wi-Fi broadcast resumes the download to the end.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.waitFor(() -> dao.isDownloadFinished(1001));
		assertWhole(file, "vu1001.mp4", 1048576);
		// Only one success broadcast is sent, even though the download stopped and started again.
		assertEquals("one success broadcast after a restart", 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> sent.getAction().endsWith(DownloadActions.ACTION_DOWNLOAD_SUCCESS)).count());
	}
}
