/*
 * Calls UserApi against a local BackendServer, with a ResultHandler that counts answers. Each test
 * waits until the count reaches the number of calls made so far. signIn saves the server's account
 * JSON as the current user before a call.
 */
package com.garvador.app.Tiiku.Duia.KJZ.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.evdanix.video.utils.CourseAccessManager;
import com.garvador.app.Tiiku.Duia.KJZ.bean.User;
import com.garvador.app.Tiiku.Duia.KJZ.cache.CacheManager;
import com.garvador.app.Tiiku.Duia.KJZ.handler.ResultHandler;
import com.garvador.app.Tiiku.Duia.KJZ.util.PrefUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.UserManager;

import backend.BackendServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.TestHost;

/** The parts of UserApi that the rest of the app calls. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Incremented by every onResult call, whatever its code.
	 */
	private int answers;
	private final ResultHandler handler = new ResultHandler() {
		@Override
		public void onResult(int what, Bundle data) {
			answers++;
		}
	};
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestHost.backend();
	}

	private void signIn(int id) {
		UserManager.saveUser(JSON.parseObject(server.account(id).toString(), User.class));
	}

	/** The bought skus are cached and make the user a VIP only when the app's sku is among them; a user without any is no VIP. */
	@Test
	public void syncVipInfo() throws Exception {
		signIn(101);
		new UserApi().syncVipInfo(101, handler);
		TestHost.waitFor(() -> answers == 1);
		// Account 101's skus are cached as "[1,3]"; the app's sku is among them, so the user is a
		// VIP with user type 2.
		assertEquals("[1,3]", CacheManager.get(app).getAsString("vipsku"));
		assertTrue(UserManager.isVip());
		assertEquals(2, CourseAccessManager.getInstance().getUserType(app));

		// Sku 2 is not in [1,3], so the same sync makes the user no VIP and user type 1.
		PrefUtil.putInt(app, "ssx_sku", 2);
		new UserApi().syncVipInfo(101, handler);
		TestHost.waitFor(() -> answers == 2);
		assertFalse(UserManager.isVip());
		assertEquals(1, CourseAccessManager.getInstance().getUserType(app));

		// "isvip" is set true first, so the check shows the sync for 102 clears it.
		PrefUtil.putBoolean(app, "isvip", true);
		new UserApi().syncVipInfo(102, handler);
		TestHost.waitFor(() -> answers == 3);
		assertFalse(PrefUtil.getBoolean(app, "isvip", true));
		// Account 102 has no skus, and the cached list is removed.
		assertNull(CacheManager.get(app).getAsString("vipsku"));
	}

	/** uploadAvatar stores the picture URLs the server gives; updateUserMobile saves the new mobile. */
	@Test
	public void uploadAvatarAndMobile() throws Exception {
		signIn(101);
		// A three-byte temporary file is enough for the server to accept as the picture.
		File pic = File.createTempFile("avatar", ".jpg");
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		new UserApi().uploadAvatar(101, pic, handler);
		TestHost.waitFor(() -> answers == 1);
		String url = server.account(101).get("picUrlMid").getAsString();
		// The server names the middle-size picture after the user id.
		assertTrue(url.endsWith("pic/101_mid.jpg"));
		assertEquals(url, UserManager.getUser().getPicUrlMid());
		// The same URL is written to the current user and to the "User_uri_head_mid" preference.
		assertEquals(url, PrefUtil.getString(app, "User_uri_head_mid"));

		signIn(103);
		new UserApi().updateUserMobile(103, "13700000000", "qq103", "654321", "", handler);
		TestHost.waitFor(() -> answers == 2);
		assertEquals("13700000000", server.account(103).get("mobile").getAsString());
		// The new mobile is saved both on the server and in the signed-in user.
		assertEquals("13700000000", UserManager.getUser().getMobile());
	}
}
