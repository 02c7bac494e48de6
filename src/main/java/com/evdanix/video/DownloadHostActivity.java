package com.evdanix.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.VideoDataManager;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.utils.SdCardUtils;
import com.evdanix.video.view.DownloadListPopup;

/**
 * A screen that opens the download list: the course fields the list reads, its buttons and the
 * storage chooser.
 */
public abstract class DownloadHostActivity extends Activity implements View.OnClickListener {
	public int courseId;
	public int diccodeId;
	public int sku;
	public int chapterId;
	public String diccodeName;
	public String coursepicurl;
	/** Whether videos go to the SD card; the user changes it in showChooseDialog. */
	public boolean hasExtSDCard;
	public DownloadVideoDao downLoadVideoDao;
	public VideoDataManager videoListDao = VideoDataManager.getInstance();
	protected DownloadListPopup downloadListPopup;
	private String pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downLoadVideoDao = new DownloadVideoDao(this);
		hasExtSDCard = SdCardUtils.hasSdCard(this);
	}

	/** Shows the download list at the bottom of the screen. */
	protected void openDownloadList(String pageType) {
		this.pageType = pageType;
		downloadListPopup = new DownloadListPopup(this, this, pageType);
		View root = getWindow().getDecorView();
		downloadListPopup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		// The open list shows a download's end.
		DownloadManager.setDownloadListener(new DownloadManager.DownloadListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess() {
				downloadListPopup.refreshDownloadState();
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onFailure() {
				downloadListPopup.refreshDownloadState();
			}
		});
	}

	/** "是" in DialogActivity taps the row the list holds once more. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			downloadListPopup.listView.performItemClick(null, downloadListPopup.position, downloadListPopup.position);
		}
	}

	/** Lets the user keep videos in the phone or on the SD card; the list opens again with the choice. */
	public void showChooseDialog() {
		new AlertDialog.Builder(this).setTitle("缓存位置").setItems(new String[]{"手机存储", "SD卡"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hasExtSDCard = which == 1;
				if (downloadListPopup != null && downloadListPopup.isShowing()) {
					downloadListPopup.dismiss();
					openDownloadList(pageType);
				}
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pop_close_fl) {
			downloadListPopup.dismiss();
		} else if (id == R.id.po_down_hcgl) {
			startActivity(new Intent(this, NewCacheActivity.class));
		} else if (id == R.id.pop_down_choosepath_tv) {
			showChooseDialog();
		}
	}
}
