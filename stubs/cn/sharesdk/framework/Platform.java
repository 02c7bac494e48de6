/*
 * Stand-in for ShareSDK's Platform: no sign-in or share service is here, so authorize() and share()
 * answer onError on the main thread, as the SDK answers asynchronously.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void authorize() {
		answer(ACTION_AUTHORIZING, new Throwable("authorization refused: no sign-in service"));
	}

	public void share(ShareParams params) {
		answer(ACTION_SHARE, Wechat.NAME.equals(name) ? new WechatClientNotExistException()
				: new Throwable("sharing refused: no share service"));
	}

	private void answer(final int action, final Throwable t) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(Platform.this, action, t);
			}
		});
	}

	/** What to share; nothing is sent anywhere here. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setSite(String site) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setImageUrl(String imageUrl) {
		}
	}
}
