/*
 * Full-screen prompt asking the user to share, with separate landscape and portrait layouts
 * toggled by the caller. Either button builds the share from online config values, starts it
 * through NetworkUtils.share and closes the popup at once. The outcome arrives later in a
 * PlatformActionListener, which shows a toast and posts message codes to the caller's Handler. The
 * "lastShow" preference gets the current time when the popup is shown and when a button is tapped,
 * and is set to -1 only after a completed share.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evdanix.onlineconfig.api.OnlineConfigAgent;
import com.evdanix.video.AppResources;
import com.evdanix.video.db.DatabaseManager;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ForceSharePopupWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	/**
	 * Application context used by the share callbacks, which run after the popup has been
	 * dismissed.
	 */
	private Context appContext;
	/**
	 * May be null, and every send is guarded. It gets what 3 after a cancel or a success, and 2184
	 * followed by 3 for the listed WeChat errors.
	 */
	private Handler handler;
	private View contentView;
	private Button landButton;
	private Button portButton;
	private RelativeLayout landLayout;
	private RelativeLayout portLayout;

	public ForceSharePopupWindow(Activity activity, Handler handler) {
		super(activity);
		this.context = activity;
		this.handler = handler;
		appContext = activity.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
                AppResources.LayoutResources.pop_force_share,
				null);

		landLayout = (RelativeLayout) contentView.findViewById(
                AppResources.IdResources.pop_force_share_land_rl);
		portLayout = (RelativeLayout) contentView.findViewById(
                AppResources.IdResources.pop_force_share_port_rl);
		landButton = (Button) contentView.findViewById(
                AppResources.IdResources.pop_force_share_land_btn);
		portButton = (Button) contentView.findViewById(
                AppResources.IdResources.pop_force_share_port_btn);
		landButton.setOnClickListener(this);
		portButton.setOnClickListener(this);
		// 设置view

		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置窗体外部可触摸
		this.setOutsideTouchable(true);
		// 设置动画效果
		this.setAnimationStyle(AppResources.StyleResources.topPopupAnimation);

		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showLandscapeLayout() {
		// INVISIBLE rather than GONE, so the hidden layout still takes its space.
		portLayout.setVisibility(View.INVISIBLE);
		landLayout.setVisibility(View.VISIBLE);
	}

	public void showPortraitLayout() {
		landLayout.setVisibility(View.INVISIBLE);
		portLayout.setVisibility(View.VISIBLE);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Url and text are read from online config on each tap, so a config change applies without
		// rebuilding the popup.
		String url = OnlineConfigAgent.getInstance().getConfigParams(appContext, "Force_Share_Url");
		String text = OnlineConfigAgent.getInstance().getConfigParams(appContext, "Force_Share_Text");
		SpUtils.putLong(appContext, "lastShow", System.currentTimeMillis());
		// Null, empty and the literal string "null" all fall back to the built-in share text.
		if (text == null || "".equals(text) || "null".equals(text)) {
			text = appContext.getResources().getString(
                    AppResources.StringResources.default_share_text);
		}
		String imageUrl = CourseAccessManager.getShareImageUrl(appContext);
		NetworkUtils.share(appContext, text, url, null, null, imageUrl,
				new PlatformActionListener() {
					@Override
					public void onCancel(Platform platform, int action) {
						ToastUtils.show(appContext, "取消分享", Toast.LENGTH_SHORT);
						if (handler != null) {
							handler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onComplete(Platform platform, int action,
										   HashMap<String, Object> res) {
						// -1 replaces the timestamp, marking that a share was completed rather
						// than when the prompt was last seen.
						SpUtils.putLong(appContext, "lastShow", -1);

						// The analytics event name is the prefix plus the current user's sku id.
						MobclickAgent.onEvent(appContext,
								"qiangzhifxcg_"
										+ DatabaseManager.getInstance()
												.getUserInfo(appContext)
												.getSkuId());
						ToastUtils.show(appContext, "分享成功", Toast.LENGTH_SHORT);
						if (handler != null) {
							handler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						// Errors are matched by simple class name. Only these three notify the
						// handler, and all other errors post nothing.
						String exceptionName = t.getClass()
								.getSimpleName();
						if ("WechatClientNotExistException"
								.equals(exceptionName)
								|| "WechatTimelineNotSupportedException"
										.equals(exceptionName)
								|| "WechatFavoriteNotSupportedException"
										.equals(exceptionName)) {
                            if (handler != null) {
                                handler.sendEmptyMessage(2184);
                                // 2184 goes out at once and 3 follows 500 ms later, so the handler
                                // gets them in that order.
                                handler.sendEmptyMessageDelayed(3, 500L);

                            }
						}
					}
				});
		// Dismisses without waiting for the share result; the callbacks above only use appContext
		// and handler.
		dismiss();
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Showing the popup stamps lastShow and logs the impression event, whose name also ends in
		// the user's sku id.
		SpUtils.putLong(appContext, "lastShow", System.currentTimeMillis());
		MobclickAgent.onEvent(appContext,
				"qiangzhifx_"
						+ DatabaseManager.getInstance()
								.getUserInfo(appContext)
								.getSkuId());
	}
}
