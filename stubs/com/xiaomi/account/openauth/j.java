/* Stand-in for the Xiaomi account sign-in builder: no Xiaomi service is here, so its futures refuse. */
package com.xiaomi.account.openauth;

import android.app.Activity;

public class j {

	/** the app id */
	public j a(long appId) {
		return this;
	}

	/** the redirect URL */
	public j a(String redirectUrl) {
		return this;
	}

	/** the scopes */
	public j a(int[] scopes) {
		return this;
	}

	/** Starts authorization. */
	public f_2<h> a(Activity activity) {
		return new f_2<h>();
	}

	/** Asks for the profile at path. */
	public f_2<String> a(Activity activity, long appId, String path, String accessToken, String macKey,
			String macAlgorithm) {
		return new f_2<String>();
	}
}
