/*
 * onCreate runs the screen setup as five abstract steps in a fixed order. The class also holds at
 * most one progress dialog at a time and shows short toasts. A progress dialog still showing is
 * closed in onDestroy.
 */
package com.garvador.app.Tiiku.Duia.KJZ.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/** A screen of the app: builds its layout, views, title bar, listeners and data in that order. */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes first, because initView and the later steps look up views inside it.
		setLayout();
		initView();
		initTitleBar();
		initListener();
		initData();
	}

	public abstract void setLayout();

	public abstract void initView();

	public abstract void initTitleBar();

	public abstract void initListener();

	public abstract void initData();

	public void showProgress(String message) {
		// Closes any dialog still showing, so a second call replaces the first dialog rather than
		// stacking it.
		dismissLoading();
		progress = new ProgressDialog(this);
		progress.setMessage(message);
		progress.show();
	}

	public void showLoading() {
		showProgress(null);
	}

	public void dismissLoading() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity is torn down, so the dialog does not outlive its window.
		dismissLoading();
		super.onDestroy();
	}
}
