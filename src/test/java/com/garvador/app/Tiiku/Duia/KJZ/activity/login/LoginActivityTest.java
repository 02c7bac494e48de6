/*
 * Drives LoginActivity through Robolectric against a local BackendServer. The tests cover the
 * checks before an email login, the two outcomes of a successful one (with and without a mobile),
 * refusal and request failure, third-party login through ShareSDK, the online config that hides a
 * button, and navigation to the other screens. Requests answer off the test thread, so results are
 * awaited with TestHost.waitFor. loading() reads the latest dialog to tell whether the progress
 * dialog is still up.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSON;
import com.evdanix.ssxqbank.api.QbankUserHelper;
import com.garvador.app.Tiiku.Duia.KJZ.R;
import com.garvador.app.Tiiku.Duia.KJZ.activity.usercenter.CheckMobileActivity;
import com.garvador.app.Tiiku.Duia.KJZ.bean.User;
import com.garvador.app.Tiiku.Duia.KJZ.util.PrefUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.UserManager;

import backend.BackendServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestHost.backend();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
	}

	private static LoginActivity launch() {
		// The "index" extra of 3 is passed on to the registration screen, as navigation checks.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("index", 3)).setup().get();
	}

	/** Types the account and password and taps 登录. */
	private static void login(Activity a, String email, String password) {
		((TextView) a.findViewById(R.id.email)).setText(email);
		((TextView) a.findViewById(R.id.passwd)).setText(password);
		a.findViewById(R.id.login_bt).performClick();
	}

	private static boolean loading() {
		// False when no dialog has been shown yet.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The checks before the request, then an account with a mobile and one without. */
	@Test
	public void emailLogin() throws Exception {
		LoginActivity a = launch();
		// With network -1, the no-net toast appears straight after the tap, so it is checked
		// without waiting and before any request.
		TestHost.network(-1);
		login(a, "demo@example.com", "123456");
		assertEquals(a.getString(R.string.ssx_no_net), ShadowToast.getTextOfLatestToast());
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// An empty password is refused locally with its own toast.
		login(a, "demo@example.com", "");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

		login(a, "demo@example.com", "123456");
		assertEquals("登录中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Account 101 has a mobile, so the screen finishes without starting another one.
		TestHost.waitFor(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(loading());
		assertEquals(101, UserManager.getUser().getId());
		// The VIP flag is written both to PrefUtil and to QbankUserHelper's static fields.
		assertTrue(PrefUtil.getBoolean(a, "isvip", false));
		assertEquals("101 1", QbankUserHelper.userId + " " + QbankUserHelper.vip);
		// The userDetail report reaches the server after the login finishes, so it is awaited
		// separately.
		TestHost.waitFor(() -> server.reports().stream().anyMatch(r -> r.get("report").equals("userDetail") && r.get("userId").equals("101")));

		LoginActivity b = launch();
		login(b, "nomobile@example.com", "123456");
		TestHost.waitFor(b::isFinishing);
		// Account 102 has no mobile, so the next screen is CheckMobileActivity.
		assertEquals(CheckMobileActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals(102, UserManager.getUser().getId());
		// The default of true shows that "isvip" was actually written false for this account.
		assertFalse(PrefUtil.getBoolean(b, "isvip", true));
	}

	/** A refusal (state not 0) and a failed request both reach the user and end the loading; an earlier user stays. */
	@Test
	public void refusalAndFailure() throws Exception {
		// An earlier signed-in user, 102, who must still be the user after both failed attempts.
		UserManager.saveUser(JSON.parseObject(server.account(102).toString(), User.class));
		LoginActivity a = launch();
		login(a, "demo@example.com", "wrong");
		// The refusal text comes from the server and is shown as a toast.
		TestHost.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		long shown = System.currentTimeMillis();
		// Waits up to a second to show that a refusal does not close the screen.
		TestHost.waitFor(() -> a.isFinishing() || System.currentTimeMillis() - shown > 1000);
		assertFalse(a.isFinishing());
		// Pointing "api.base" at a path the server does not serve makes the next request fail; its
		// toast is the second one shown.
		System.setProperty("api.base", server.base() + "none/");
		login(a, "demo@example.com", "123456");
		TestHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(loading());
		assertFalse(a.isFinishing());
		assertEquals(102, UserManager.getUser().getId());
	}

	/** Xiaomi and QQ refuse here; an account authorised by QQ signs in and, having no mobile, goes on to PerfectActivity. */
	@Test
	public void outsideLogin() throws Exception {
		LoginActivity a = launch();
		a.findViewById(R.id.login_xiaomi).performClick();
		// The Xiaomi login fails authorisation in this environment and ends the loading.
		TestHost.waitFor(() -> a.getString(R.string.oauth_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		a.findViewById(R.id.login_qq).performClick();
		// Without the QQ package installed, the refusal toast appears at once.
		assertEquals(a.getString(R.string.qq_no_install), ShadowToast.getTextOfLatestToast());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installing a package under that name gets past the install check, but authorisation
		// still fails.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		a.findViewById(R.id.login_qq).performClick();
		TestHost.waitFor(() -> a.getString(R.string.oauth_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());

		// Fills the platform's stored fields and calls onComplete directly, as ShareSDK would
		// after a successful authorisation.
		Platform platform = ShareSDK.getPlatform(a, QQ.NAME);
		platform.getDb().put("userID", "openid900");
		platform.getDb().put("nickname", "qq900");
		platform.getDb().put("icon", "");
		a.onComplete(platform, Platform.ACTION_AUTHORIZING, null);
		TestHost.waitFor(a::isFinishing);
		assertEquals(PerfectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		int id = UserManager.getUser().getId();
		// The server stores the account under "QQ_" plus the QQ userID.
		assertEquals("QQ_openid900", server.account(id).get("key").getAsString());
	}

	/** The online config fetched at the screen's first opening hides the Xiaomi button from then on. */
	@Test
	public void onlineConfigHidesXiaomi() throws Exception {
		server.config().put("is_show_xm", "1");
		// The first opening still shows the button while the config is being fetched.
		assertEquals(View.VISIBLE, launch().findViewById(R.id.login_xiaomi).getVisibility());
		// Each poll opens a new screen, until one built after the fetch hides the button.
		TestHost.waitFor(() -> launch().findViewById(R.id.login_xiaomi).getVisibility() == View.GONE);
		// Restores the config without the key.
		server.config().remove("is_show_xm");
	}

	/** 忘记密码, 注册 (with the index it was opened with), the privacy line and back. */
	@Test
	public void navigation() {
		LoginActivity a = launch();
		a.findViewById(R.id.tv_bar_right).performClick();
		assertEquals(Forget01Activity.class.getName(), open(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.zhuce).performClick();
		Intent regist = shadowOf(a).getNextStartedActivity();
		// The registration intent carries the same index the login screen was opened with.
		assertEquals(3, regist.getIntExtra("index", -1));
		assertEquals(RegistActivity.class.getName(), open(regist));
		a.findViewById(R.id.ll_yssm).performClick();
		assertEquals(PrivacyActivity.class.getName(), open(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.action_bar_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** Opens the screen of the intent; its class name. */
	@SuppressWarnings("unchecked")
	private static String open(Intent intent) {
		try {
			// Builds the named activity with the same intent, so a screen that cannot start fails
			// the test.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get().getClass().getName();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
