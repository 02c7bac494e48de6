package com.garvador.app.Tiiku.Duia.KJZ.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evdanix.upload.LogUploader;
import com.garvador.app.Tiiku.Duia.KJZ.bean.User;
import com.garvador.app.Tiiku.Duia.KJZ.util.UserManager;

/** The app: keeps itself at hand for code without a Context and knows which screen is in front. */
public class SSXApplicationLike extends Application implements Application.ActivityLifecycleCallbacks {
	public static SSXApplicationLike ssxApplicationLike;
	public static Application ssxApplication;
	/** Class name of the resumed activity; null while none is. */
	public String resumedActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		ssxApplicationLike = this;
		ssxApplication = this;
		registerActivityLifecycleCallbacks(this);
		LogUploader.getInstance().init(this);
	}

	/** The signed-in user (UserManager's), null when nobody is. */
	public User getUserInfo() {
		return UserManager.getUser();
	}

	public void setUserInfo(User user) {
		UserManager.saveUser(user);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumedActivity = activity.getClass().getName();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumedActivity = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
