package testsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.video.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host (README): `mvn -B test -Dtest=StartApp` starts the backend replacement on
 * loopback, points the app at it, launches the manifest's launcher activity and then the video player
 * screen on the demo course, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("backend: " + TestHost.backend().base());
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		show(Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get());
		Intent play = new Intent(context, VideoPlayActivity.class)
				.putExtra("userVideoInfo", TestHost.saveCourse(5))
				.putExtra("videoName", "会计实务")
				.putExtra("diccodeName", "会计实务")
				.putExtra("int_id", 7);
		show(Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get());
	}

	/** Prints the screen's class and the texts of its shown views. */
	private static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
