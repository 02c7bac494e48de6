package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import backend.BackendServer;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.DatabaseManager;
import com.evdanix.video.db.VideoDataManager;
import com.evdanix.video.download.DownloadService;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The backend replacement on loopback, shared by the tests of one JVM, and the host's network. */
public final class TestHost {
	private static BackendServer server;

	/** Starts the server once and points the app's API base setting at it. */
	public static synchronized BackendServer backend() throws IOException {
		if (server == null) {
			server = new BackendServer(new File("stubs/backend/backend.json"));
			server.start(0);
		}
		System.setProperty("api.base", server.base());
		return server;
	}

	/**
	 * Stores the play screen's user (101, sku 1, course 7 under dicCodeId 5, or -1 for none) and saves
	 * the two-chapter course 7 of course.json, as the app does before its play screen opens.
	 */
	public static UserVideoInfo saveCourse(int dicCodeId) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		UserVideoInfo user = new UserVideoInfo();
		user.setUserId(101);
		user.setSkuId(1);
		user.setDicCodeId(dicCodeId);
		user.setCourseId(7);
		DatabaseManager.getInstance().setUserVideoInfo(context, user);
		String json = new String(Files.readAllBytes(Paths.get("src/test/resources/course.json")), "UTF-8");
		VideoDataManager.getInstance().saveVideo(context, new Gson().fromJson(json.replace("BASE/", backend().base()), Video.class));
		return user;
	}

	/** Forgets the app's singletons, which outlive a test in the reused sandbox. */
	public static void resetStatics() throws Exception {
		for (Class<?> cls : new Class<?>[]{DownloadService.class, DatabaseManager.class}) {
			for (Field field : cls.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Connects the host to ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 disconnects it. */
	public static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
