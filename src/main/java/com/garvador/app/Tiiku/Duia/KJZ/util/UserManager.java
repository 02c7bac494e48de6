/*
 * Keeps the signed-in user as a fastjson string under the "user" key of the app settings. Every
 * call reads or writes that key; no copy is kept in memory.
 */
package com.garvador.app.Tiiku.Duia.KJZ.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garvador.app.Tiiku.Duia.KJZ.application.SSXApplicationLike;
import com.garvador.app.Tiiku.Duia.KJZ.bean.User;

/** The signed-in user, kept as JSON in the app's settings. */
public class UserManager {
	public static void saveUser(User user) {
		PrefUtil.putString(SSXApplicationLike.ssxApplication, "user", JSON.toJSONString(user));
	}

	/** Null when nobody is signed in. */
	public static User getUser() {
		String json = PrefUtil.getString(SSXApplicationLike.ssxApplication, "user");
		// A missing key means nobody is signed in; isLogin depends on this.
		return json == null ? null : JSON.parseObject(json, User.class);
	}

	public static String getUserId() {
		// Expects a signed-in user, because getUser() is used without a null check. Id 101 gives
		// "101".
		return String.valueOf(getUser().getId());
	}

	public static boolean isLogin() {
		return getUser() != null;
	}

	public static boolean isBindMobile() {
		// A null or empty mobile number counts as not bound.
		return !TextUtils.isEmpty(getUser().getMobile());
	}

	public static boolean isVip() {
		return PrefUtil.getBoolean(SSXApplicationLike.ssxApplication, "isvip", false);
	}
}
