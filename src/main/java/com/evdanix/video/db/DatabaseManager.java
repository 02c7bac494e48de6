package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.UserVideoInfo;

import java.util.List;

/** Keeps the current UserVideoInfo of "videodata" in memory; refresh reads it again. */
public class DatabaseManager {
	private static DatabaseManager instance;
	private UserVideoInfo userVideoInfo;

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/** Null until the play screen has stored one. */
	public UserVideoInfo getUserVideoInfo(Context context) {
		if (userVideoInfo == null) {
			refresh(context);
		}
		return userVideoInfo;
	}

	/** Never null: an empty one stands for no user. */
	public UserVideoInfo getUserInfo(Context context) {
		UserVideoInfo info = getUserVideoInfo(context);
		return info != null ? info : new UserVideoInfo();
	}

	public void setUserVideoInfo(Context context, UserVideoInfo info) {
		CacheDbHelper.getInstance().saveOrUpdate(info, context);
		userVideoInfo = info;
	}

	public void refresh(Context context) {
		List<UserVideoInfo> list = CacheDbHelper.getInstance().queryByField(UserVideoInfo.class, "id", 1, context);
		userVideoInfo = list.isEmpty() ? null : list.get(0);
	}
}
