/*
 * Robolectric test of the feedback dialog on the play screen when the user chooses to upload logs.
 * It plants log files, submits the feedback and checks which parts the test backend received.
 */
package com.evdanix.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLogUploadTest {
	/** The feedback's "上传日志并提交" sends the module's database and the matching logs with the user id. */
	@Test
	public void uploadsDatabasesAndMatchingLogs() throws Exception {
		// Resets shared static state so singletons from earlier tests do not leak into this one.
		TestHost.resetStatics();
		BackendServer server = TestHost.backend();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Context context = RuntimeEnvironment.getApplication();
		// Log folder under the app's external-storage data path. One file with content and one
		// empty file are planted to see which of them is sent.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/lelog");
		dir.mkdirs();
		Files.write(new File(dir, "native_1.log").toPath(), "crash".getBytes());
		new File(dir, "play.log").createNewFile();
		// int_id 7 and the course saved by TestHost open the play screen.
		Intent intent = new Intent(context, VideoPlayActivity.class).putExtra("userVideoInfo", TestHost.saveCourse(5)).putExtra("int_id", 7);
		VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		activity.showComplainPop();
		// Runs queued main-thread work so the feedback fragment is attached before it is looked up
		// by tag.
		shadowOf(Looper.getMainLooper()).idle();
		View complain = activity.getFragmentManager().findFragmentByTag("complain").getView();
		((EditText) complain.findViewById(R.id.complain_content)).setText("卡顿");
		complain.findViewById(R.id.complain_submit).performClick();
		// Counted before the click, so the wait below notices exactly the one new upload.
		int before = server.logs().size();
		// The alert's left button is the choice that uploads logs together with the feedback.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_left).performClick();
		TestHost.waitFor(() -> server.logs().size() > before);
		Map<String, byte[]> kept = server.logs().get(before);
		// The user id arrives as a text part with the same value, 101, that the feedback test in
		// VideoPlayActivityTest sees.
		assertEquals("101", new String(kept.get("userId")));
		assertEquals("crash", new String(kept.get("native_1.log")));
		// The database part is named videodata. play.log sits in the same folder but is left out.
		assertTrue(kept.containsKey("videodata"));
		assertFalse(kept.containsKey("play.log"));
	}
}
