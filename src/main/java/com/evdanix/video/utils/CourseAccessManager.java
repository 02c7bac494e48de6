package com.evdanix.video.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evdanix.onlineconfig.api.OnlineConfigAgent;
import com.evdanix.video.AppResources;
import com.evdanix.video.VideoWebActivity;
import com.evdanix.video.api.ApiServiceProvider;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * What the signed-in user may open, as the app hands it over after sign-in, and the functions that
 * open a course page or share the app.
 */
public class CourseAccessManager {
	public static final int FUNCTION_SHARE = 5;
	private static CourseAccessManager instance;

	public static synchronized CourseAccessManager getInstance() {
		if (instance == null) {
			instance = new CourseAccessManager();
		}
		return instance;
	}

	/** topic: whether the paid courses are open to this user. */
	public void updateAccess(Context context, int userId, boolean isVip, boolean topic) {
		SpUtils.putInt(context, "access_user", userId);
		SpUtils.putBoolean(context, "access_vip", isVip);
		SpUtils.putBoolean(context, "access_topic", topic);
	}

	/** 0 without a signed-in user, 1 for a user, 2 for a VIP. */
	public int getUserType(Context context) {
		if (SpUtils.getInt(context, "access_user", 0) == 0) {
			return 0;
		}
		return SpUtils.getBoolean(context, "access_vip", false) ? 2 : 1;
	}

	/** Courses are open until the app says otherwise. */
	public boolean isCourseAvailable(Context context, int diccodeId, int courseId) {
		return SpUtils.getBoolean(context, "access_topic", true);
	}

	/** Opens the course's page of the backend. */
	public void openCourse(Context context, int from, String name, String picUrl, int id, int courseId, int sku, int userType) {
		Intent intent = new Intent(context, VideoWebActivity.class);
		intent.putExtra("qqUrl", ApiServiceProvider.apiBase() + "course?id=" + courseId + "&sku=" + sku + "&userType=" + userType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Function 5 shares the app; text and url default to the online config's share text and link. */
	public void openFunction(final Context context, int function, String text, String url) {
		if (function != FUNCTION_SHARE) {
			return;
		}
		OnlineConfigAgent config = OnlineConfigAgent.getInstance();
		if (text == null) {
			text = config.getConfigParams(context, "Force_Share_Text");
		}
		if (text == null) {
			text = context.getString(AppResources.StringResources.default_share_text);
		}
		if (url == null) {
			url = config.getConfigParams(context, "Force_Share_Url");
		}
		NetworkUtils.share(context, text, url, null, null, getShareImageUrl(context), new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				ToastUtils.show(context, "分享成功", Toast.LENGTH_SHORT);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtils.show(context, "分享失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				ToastUtils.show(context, "取消分享", Toast.LENGTH_SHORT);
			}
		});
	}

	public static String getShareImageUrl(Context context) {
		return OnlineConfigAgent.getInstance().getConfigParams(context, "Share_Image_Url");
	}
}
