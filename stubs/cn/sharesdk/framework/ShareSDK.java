/* Stand-in for ShareSDK: platforms by name, with no sign-in or share service behind them. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
