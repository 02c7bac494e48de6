/*
 * Has no layout of its own: builds and shows a yes/no dialog from onCreate, and the dialog's
 * dismissal ends the activity. Either button or back therefore closes the screen. The caller gets
 * RESULT_CANCELED, the platform default, unless the yes handler ran first.
 */
package com.evdanix.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evdanix.video.utils.SpUtils;

/** Asks off Wi-Fi whether to watch and cache over mobile data; yes sets "isgoonvideo" and RESULT_OK. */
public class DialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setMessage("当前为非WiFi网络，是否使用流量观看并缓存视频？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SpUtils.putBoolean(DialogActivity.this, "isgoonvideo", true);
						setResult(RESULT_OK);
					}
				})
				.setNegativeButton("否", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs after either button's click and also on back. By then any result
						// from the yes handler is already set, so finish delivers it.
						finish();
					}
				})
				.show();
	}
}
