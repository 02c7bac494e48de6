/* Stand-in for ShareSDK's PlatformDb: the account of a platform; only put() fills it. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> values = new HashMap<String, String>();

	/** Keys: "userID", "token", "icon", "nickname", "email". */
	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getToken() {
		return get("token");
	}

	public String getUserIcon() {
		return get("icon");
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
