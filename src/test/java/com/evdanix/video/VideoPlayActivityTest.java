/*
 * Robolectric tests of the video play screen against a local test backend. They cover the download
 * list and the cache pages, handout downloads, network and VIP checks, the function menu, the more
 * popup, the definition picker, the share prompt and the feedback dialog. Each test starts from
 * setUp, which gives it fresh statics, a fresh backend, Wi-Fi and a screen opened by open().
 * Background work is awaited through TestHost.waitFor, and main-thread work is flushed by idling
 * the main looper.
 */
package com.evdanix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.BackendServer;

import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.cache.NewHasCacheActivity;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.LectureNotesDao;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.SpUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private VideoPlayActivity activity;
	/**
	 * Kept so a test can drive the screen's lifecycle, as the feedback test does with pause and
	 * resume.
	 */
	private ActivityController<VideoPlayActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestHost.resetStatics();
		server = TestHost.backend();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// The default screen gets lastShow -1. sharePrompt instead sets 0, the value under which
		// opening the screen shows the share prompt.
		SpUtils.putLong(context, "lastShow", -1);
		activity = open();
	}

	private VideoPlayActivity open() throws Exception {
		// int_id 7 shows up again as id=7 in the course URL that the function menu test checks.
		Intent intent = new Intent(context, VideoPlayActivity.class)
				.putExtra("userVideoInfo", TestHost.saveCourse(5))
				.putExtra("videoName", "会计实务")
				.putExtra("diccodeName", "会计实务")
				.putExtra("int_id", 7);
		// setup() takes the activity through create, start and resume, so it is ready for clicks.
		controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		return controller.get();
	}

	private String text(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// that are off screen or not laid out can still be checked.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private String row(ListView list, int position) {
		return text(list, position, R.id.tv_video_title);
	}

	private void tap(ListView list, int position) {
		// Clicks with a freshly built row view and uses the position as the item id, which is all
		// the list's item click listener receives.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void downloadListQueuesATappedLectureAndThenSaysItIsCached() throws Exception {
		activity.download();
		ListView list = activity.downloadListPopup.listView;
		// The rows mix chapter titles and lectures: rows 0 and 3 are chapter titles, row 1 is a
		// lecture.
		assertEquals("第1章：总论", row(list, 0));
		assertEquals("会计概述", row(list, 1));
		assertEquals("第2章：会计要素", row(list, 3));
		// Calls the player's completion listener directly, as if playback had ended.
		shadowOf((VideoView) activity.videoView).getOnCompletionListener().onCompletion(null);
		// Row 1's size reads 0.5M, and the file downloaded below has 524288 bytes, which is 512 ×
		// 1024.
		assertEquals("0.5M", text(list, 1, R.id.tv_download_size));
		assertEquals(context.getColor(R.color.pop_down_videoname_yikan_tv), ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_video_title)).getCurrentTextColor());
		tap(list, 1);
		DownloadVideoDao dao = new DownloadVideoDao(context);
		// Tapping row 1 queues lecture 1002. The wait ends once the DAO marks that download
		// finished.
		TestHost.waitFor(() -> dao.isDownloadFinished(1002));
		// The popup's count view is hidden again once the download is done.
		assertEquals(View.INVISIBLE, activity.downloadListPopup.getContentView().findViewById(R.id.pop_down_num_tv).getVisibility());
		assertEquals(524288, new File(dao.getVideo(1002).getFilePath()).length());
		assertTrue(ShadowToast.showedToast("成功添加到缓存列表~"));
		assertEquals("已缓存", text(list, 1, R.id.tv_show_downloadCacheState));
		// A second tap on a cached lecture only reports that it is already cached.
		tap(list, 1);
		TestHost.waitFor(() -> ShadowToast.showedToast("该视频已缓存"));

		// The cached course is listed on the cache page. Opening it shows the lecture as cached,
		// and its more button reopens the same download list.
		NewCacheActivity cache = Robolectric.setupActivity(NewCacheActivity.class);
		shadowOf(cache.getListView()).performItemClick(0);
		NewHasCacheActivity course = Robolectric.buildActivity(NewHasCacheActivity.class, shadowOf(cache).getNextStartedActivity()).setup().get();
		// The cache page joins the lecture title and its state with two spaces.
		assertEquals("会计概述  已缓存", ((ListView) course.findViewById(R.id.has_cache_list)).getItemAtPosition(0));
		course.findViewById(R.id.has_cache_more).performClick();
		assertEquals("第2章：会计要素", row(course.downloadListPopup.listView, 3));
	}

	@Test
	public void handoutsOfTwoLecturesQueuedTogetherKeepTheirOwnFiles() throws Exception {
		activity.download();
		// Two handouts are queued back to back, without waiting in between.
		activity.downloadListPopup.downloadLecturePdf(1);
		activity.downloadListPopup.downloadLecturePdf(2);
		LectureNotesDao notes = LectureNotesDao.getInstance();
		TestHost.waitFor(() -> notes.getLectureNotes(context, 1001) != null && notes.getLectureNotes(context, 1002) != null);
		for (int id : new int[] {1001, 1002}) {
			byte[] pdf = Files.readAllBytes(Paths.get(notes.getLectureNotes(context, id).getSavePath()));
			assertEquals(2048, pdf.length);
			// Byte 0 is compared with the low byte of each file name's hash code, so a file that
			// holds the other lecture's handout fails.
			assertEquals((byte) ("handout" + id + ".pdf").hashCode(), pdf[0]);
		}
	}

	@Test
	public void downloadListAsksOffWifiAndNeedsANetworkAndVip() throws Exception {
		activity.download();
		ListView list = activity.downloadListPopup.listView;
		// Off Wi-Fi, a lecture tap first asks through DialogActivity instead of downloading.
		TestHost.network(ConnectivityManager.TYPE_MOBILE);
		tap(list, 2);
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, isgoonvideo is true. The result code goes back to the play screen,
		// which then downloads lecture 1001.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SpUtils.getBoolean(context, "isgoonvideo", false));
		shadowOf(activity).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
		DownloadVideoDao dao = new DownloadVideoDao(context);
		TestHost.waitFor(() -> dao.isDownloadFinished(1001));

		// With network(-1) the tap only shows the no-network toast.
		TestHost.network(-1);
		tap(list, 2);
		assertEquals(context.getString(R.string.ssx_no_net), ShadowToast.getTextOfLatestToast());
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// Row 6 is refused with the VIP toast while the user lacks access.
		tap(list, 6);
		assertEquals("vip视频，非vip用户暂不提供下载，请开通会员下载", ShadowToast.getTextOfLatestToast());
		// After access is granted to user 101, the test reopens the screen, and then row 6 queues
		// lecture 2003.
		CourseAccessManager.getInstance().updateAccess(context, 101, true, true);
		activity = open();
		activity.download();
		tap(activity.downloadListPopup.listView, 6);
		TestHost.waitFor(() -> dao.hasVideo(2003));
	}

	/** Taps the play screen's function item at the position, laying the list out first. */
	private void tapFunction(int position) {
		RecyclerView functions = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.video_functions)).getChildAt(0);
		// RecyclerView creates view holders only during layout, so the list is measured and laid
		// out at a fixed 1000 by 1000 before the lookup.
		functions.measure(0, 0);
		functions.layout(0, 0, 1000, 1000);
		functions.findViewHolderForAdapterPosition(position).itemView.performClick();
		// Flushes main-thread work so started activities, popups and fragments are in place before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void functionMenuOpensWebPagesTheDownloadListAndFeedbackUpToThreeADay() {
		// Position 4 opens the web screen on the group page URL.
		tapFunction(4);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://api.example/app/qqgroup", web.getStringExtra("qqUrl"));
		tapFunction(2);
		// Position 2 builds the course page URL from the backend base and id 7 from the intent.
		assertEquals(server.base() + "course?id=7&sku=1&userType=0", shadowOf(activity).getNextStartedActivity().getStringExtra("qqUrl"));
		tapFunction(0);
		assertTrue(activity.downloadListPopup.isShowing());

		// Feedback is counted per user under the keys "101" and "101date". A count of 3 dated now
		// blocks the dialog with the limit toast. The same count dated 86400000 ms, one day,
		// earlier lets the dialog open.
		SpUtils.putLong(context, "101date", System.currentTimeMillis());
		SpUtils.putInt(context, "101", 3);
		tapFunction(1);
		assertEquals(context.getString(R.string.video_complain_submit_countmax_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(null, activity.getFragmentManager().findFragmentByTag("complain"));
		SpUtils.putLong(context, "101date", System.currentTimeMillis() - 86400000L);
		tapFunction(1);
		assertTrue(activity.getFragmentManager().findFragmentByTag("complain").isAdded());
	}

	@Test
	public void morePopupListsOnlyTheEntriesItHandles() {
		// The more popup lists four function items.
		activity.findViewById(R.id.video_more).performClick();
		View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_functionpop);
		assertEquals(4, ((RecyclerView) items).getAdapter().getItemCount());
	}

	@Test
	public void definitionPickerSwitchesAndMovesItsHighlight() {
		TextView control = (TextView) activity.findViewById(R.id.video_definition);
		// The picker starts at 标清. Picking row 0 switches the control to 超清 and moves the
		// highlight there, leaving row 2 white.
		assertEquals("标清", control.getText().toString());
		control.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		list.performItemClick(null, 0, 0);
		assertEquals("超清", control.getText().toString());
		assertEquals(Color.parseColor("#FF9800"), ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(2, null, list)).getCurrentTextColor());
	}

	@Test
	public void downloadListBackFromTheCachePageShowsThePlayScreensCourse() throws Exception {
		// A second play screen is paused while a cache page opens with diccodeId 6.
		ActivityController<VideoPlayActivity> play = Robolectric.buildActivity(VideoPlayActivity.class, activity.getIntent()).setup().pause();
		Robolectric.buildActivity(NewHasCacheActivity.class, new Intent().putExtra("diccodeId", 6)).setup();
		// After resuming, the download list still starts with this screen's own first chapter.
		play.resume().get().download();
		assertEquals("第1章：总论", row(play.get().downloadListPopup.listView, 0));
	}

	private PopupWindow sharePrompt() throws Exception {
		SpUtils.putLong(context, "lastShow", 0);
		activity = open();
		// The prompt appears from posted work, so the looper is idled before the latest popup is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void sharePromptPausesTheVideoAndReportsARefusedShare() throws Exception {
		PopupWindow prompt = sharePrompt();
		assertTrue(prompt.isShowing());
		// In portrait the portrait block is visible and the landscape one hidden; the
		// land-qualified test checks the reverse.
		assertEquals(View.VISIBLE, prompt.getContentView().findViewById(R.id.pop_force_share_port_rl).getVisibility());
		assertEquals(View.INVISIBLE, prompt.getContentView().findViewById(R.id.pop_force_share_land_rl).getVisibility());
		// Showing the prompt pauses playback.
		assertFalse(((VideoView) activity.videoView).isPlaying());
		prompt.getContentView().findViewById(R.id.pop_force_share_port_btn).performClick();
		assertFalse(prompt.isShowing());
		// The failure toast comes after a delay, so the clock is advanced one second. Playback has
		// resumed by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("未安装微信，分享失败", ShadowToast.getTextOfLatestToast());
		assertTrue(((VideoView) activity.videoView).isPlaying());
	}

	@Test
	@Config(qualifiers = "land")
	public void sharePromptTakesTheLandscapeLayout() throws Exception {
		PopupWindow prompt = sharePrompt();
		assertEquals(View.VISIBLE, prompt.getContentView().findViewById(R.id.pop_force_share_land_rl).getVisibility());
		assertEquals(View.INVISIBLE, prompt.getContentView().findViewById(R.id.pop_force_share_port_rl).getVisibility());
	}

	/** The feedback dialog's view with that id. */
	private <T extends View> T complain(int id) {
		return activity.getFragmentManager().findFragmentByTag("complain").getView().findViewById(id);
	}

	/** Submits the feedback, answering the log question with "直接提交". */
	private void submit() {
		complain(R.id.complain_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openFeedback() {
		activity.showComplainPop();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedbackKeepsItsDraftAndReachesTheServer() throws Exception {
		openFeedback();
		// Opening the feedback dialog pauses the video.
		assertFalse(((VideoView) activity.videoView).isPlaying());
		complain(R.id.complain_submit).performClick();
		// An empty submission is refused with a toast.
		assertEquals("您需要填写反馈内容后才可提交", ShadowToast.getTextOfLatestToast());
		EditText content = complain(R.id.complain_content);
		// 500 characters reach the limit, shown as 500/500 in red. Four characters show 4/500.
		content.setText(new String(new char[500]).replace('\0', 'a'));
		TextView count = complain(R.id.complain_wordsize);
		assertEquals("500/500", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
		content.setText("视频卡顿");
		assertEquals("4/500", count.getText().toString());
		// Pausing and resuming the screen keeps the draft.
		controller.pause().resume();
		assertEquals("leaving the app keeps what was typed", "视频卡顿", content.getText().toString());

		// Closing the dialog resumes playback, and reopening it still shows the draft.
		complain(R.id.complain_close).performClick();
		assertTrue(((VideoView) activity.videoView).isPlaying());
		openFeedback();
		assertEquals("视频卡顿", this.<EditText>complain(R.id.complain_content).getText().toString());
		// Without a network the submission is refused with a toast.
		TestHost.network(-1);
		submit();
		assertEquals("没有网络，请联网提交～", ShadowToast.getTextOfLatestToast());

		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// A count of 3 dated a day ago is reset by the new day, so after this send the count is 1.
		SpUtils.putLong(context, "101date", System.currentTimeMillis() - 86400000L);
		SpUtils.putInt(context, "101", 3);
		openFeedback();
		submit();
		TestHost.waitFor(() -> SpUtils.getInt(context, "101", 0) == 1);
		assertEquals(context.getString(R.string.video_complain_submit_sucess), ShadowToast.getTextOfLatestToast());
		// The backend's latest feedback holds the content and user id 101.
		Map<String, String> stored = server.feedback().get(server.feedback().size() - 1);
		assertEquals("视频卡顿", stored.get("content"));
		assertEquals("101", stored.get("userId"));
		openFeedback();
		// After a successful send, a reopened dialog starts empty.
		assertEquals("", this.<EditText>complain(R.id.complain_content).getText().toString());
	}
}
