/*
 * Holds one static DownloadManager for the process and pauses or restarts downloads as
 * connectivity changes. getDownloadManager starts the service when it is not running and builds
 * the manager on first use. onCreate registers a connectivity receiver that restarts downloads on
 * wifi when the "is_start_cache" preference is on, or on another network when "is_start_234cache"
 * is on, and otherwise pauses them. onDestroy pauses, saves the states and unregisters the
 * receiver.
 */
package com.evdanix.video.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 下载
 * 
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private static DownloadManager downloadManager;
	public static DownloadManager getDownloadManager(Context appContext) {
		if(!isServiceRunning(appContext)){
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		// The manager is built once. The immediate pauseAll cancels any handlers and marks
		// restored entries without one as CANCELLED, so nothing downloads until it is resumed.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
			try {
				downloadManager.pauseAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadManager;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {

		if (downloadManager != null) {
			try {
				LogUtils.e("数据停止 DownloadService onDestroy!");
				// Pausing before updateStates lets the saved rows record each handler's state
				// after cancellation.
				downloadManager.pauseAll();
				
				downloadManager.updateStates();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		unregisterReceiver(networkReceiver);
		super.onDestroy();

	}
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}
			LogUtils.e("网络状态已经改变");
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
			// Each branch below builds the manager if needed and shows a toast only when the
			// database has rows in the WAITING state. It then restarts or pauses the downloads.
			if (networkInfo != null && networkInfo.isAvailable()) {
				String name = networkInfo.getTypeName();
				LogUtils.e("当前网络名称：" + name);
				// The network type name must match exactly; any other type, mobile included, takes
				// the else branch.
				if ("WIFI".equals(name)) {
					boolean isStartCache = SpUtils.getBoolean(context, "is_start_cache", false);
					if (downloadManager == null) {
						getDownloadManager(getBaseContext());
					}
					// With the preference off, wifi leaves the downloads as they are.
					if (isStartCache) {
						if (downloadManager.getWaitingCount() > 0) {
							ToastUtils.show(DownloadService.this.getBaseContext(), "wifi网络下自动缓存", Toast.LENGTH_LONG);
						}
						downloadManager.restartDownloads();
					}

				} else {
					boolean startService = SpUtils.getBoolean(context, "is_start_234cache", false);
					if (startService) {
						if (downloadManager == null) {
							getDownloadManager(getBaseContext());
						}
						if (downloadManager.getWaitingCount() > 0) {
							ToastUtils.show(DownloadService.this.getBaseContext(), getString(R.string.allow234_warn), Toast.LENGTH_LONG);
						}
						downloadManager.restartDownloads();
					} else {

						// Without the preference, a network other than wifi pauses every download.
						try {
							if (downloadManager == null) {
								getDownloadManager(getBaseContext());
							}
							if (downloadManager.getWaitingCount() > 0) {
								ToastUtils.show(DownloadService.this.getBaseContext(), getString(R.string.allow234_warn2), Toast.LENGTH_LONG);
							}
							downloadManager.pauseAll();
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				}

			} else {
				LogUtils.e("没有可用网络");
				try {
					if (downloadManager == null) {
						getDownloadManager(getBaseContext());
					}
					if (downloadManager.getWaitingCount() > 0) {
						ToastUtils.show(DownloadService.this.getBaseContext(), getString(R.string.connect_break), Toast.LENGTH_LONG);
					}
					downloadManager.pauseAll();// 网络断开暂停下载
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	};

	private ConnectivityManager connectivityManager;

	private NetworkInfo networkInfo;

	/**
	 * Scans all running services for this class's name; a null or empty list counts as not
	 * running.
	 */
	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(Integer.MAX_VALUE);
	    if (serviceList == null || serviceList.size() == 0) {
	        return false;
	    }
	    for (int i = 0; i < serviceList.size(); i++) {
	        if (serviceList.get(i).service.getClassName().equals(DownloadService.class.getName())) {
	            isRunning = true;
	            break;
	        }
	    }
	    return isRunning;
	}
}
