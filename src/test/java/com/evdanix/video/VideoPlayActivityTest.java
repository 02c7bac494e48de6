package com.evdanix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.BackendServer;

import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.utils.SpUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private VideoPlayActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.resetStatics();
		server = TestHost.backend();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		SpUtils.putLong(context, "lastShow", -1);
		activity = open();
	}

	private VideoPlayActivity open() throws Exception {
		Intent intent = new Intent(context, VideoPlayActivity.class)
				.putExtra("userVideoInfo", TestHost.saveCourse(5))
				.putExtra("videoName", "会计实务")
				.putExtra("diccodeName", "会计实务")
				.putExtra("int_id", 7);
		return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
	}

	private String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private String row(ListView list, int position) {
		return text(list, position, R.id.tv_video_title);
	}

	private void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void downloadListQueuesATappedLectureAndThenSaysItIsCached() throws Exception {
		activity.download();
		ListView list = activity.downloadListPopup.listView;
		assertEquals("第1章：总论", row(list, 0));
		assertEquals("会计概述", row(list, 1));
		assertEquals("第2章：会计要素", row(list, 3));
		shadowOf((VideoView) activity.videoView).getOnCompletionListener().onCompletion(null);
		assertEquals("0.5M", text(list, 1, R.id.tv_download_size));
		assertEquals(context.getColor(R.color.pop_down_videoname_yikan_tv), ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_video_title)).getCurrentTextColor());
		tap(list, 1);
		DownloadVideoDao dao = new DownloadVideoDao(context);
		TestHost.waitFor(() -> dao.isDownloadFinished(1002));
		assertEquals(524288, new File(dao.getVideo(1002).getFilePath()).length());
		assertTrue(ShadowToast.showedToast("成功添加到缓存列表~"));
		assertEquals("已缓存", text(list, 1, R.id.tv_show_downloadCacheState));
		tap(list, 1);
		TestHost.waitFor(() -> ShadowToast.showedToast("该视频已缓存"));
	}

	@Test
	public void downloadListAsksOffWifiAndNeedsANetworkAndVip() throws Exception {
		activity.download();
		ListView list = activity.downloadListPopup.listView;
		TestHost.network(ConnectivityManager.TYPE_MOBILE);
		tap(list, 2);
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
		Robolectric.buildActivity(DialogActivity.class, ask).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SpUtils.getBoolean(context, "isgoonvideo", false));

		TestHost.network(-1);
		tap(list, 2);
		assertEquals(context.getString(R.string.ssx_no_net), ShadowToast.getTextOfLatestToast());
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		tap(list, 6);
		assertEquals("vip视频，非vip用户暂不提供下载，请开通会员下载", ShadowToast.getTextOfLatestToast());
	}
}
