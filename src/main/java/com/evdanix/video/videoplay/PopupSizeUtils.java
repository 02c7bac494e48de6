package com.evdanix.video.videoplay;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/** Sizes of the player area: the screen's width by the given aspect ratio. */
public class PopupSizeUtils {
	public static ViewGroup.LayoutParams getVideoLayoutParams(Context context, int width, int height) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return new ViewGroup.LayoutParams(screenWidth, screenWidth * height / width);
	}

	public static ViewGroup.LayoutParams getPopupSize(Activity activity, int width, int height) {
		return getVideoLayoutParams(activity, width, height);
	}
}
