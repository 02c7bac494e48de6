package com.evdanix.video.cache;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdanix.video.DownloadHostActivity;
import com.evdanix.video.R;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One course of the cache page: its downloaded videos and a button that opens the course's download
 * list. The extras name the course, as NewCacheActivity hands them over.
 */
public class NewHasCacheActivity extends DownloadHostActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_cache);
		courseId = getIntent().getIntExtra("courseId", -1);
		diccodeId = getIntent().getIntExtra("diccodeId", -1);
		diccodeName = getIntent().getStringExtra("diccodeName");
		sku = getIntent().getIntExtra("sku", 0);
		coursepicurl = getIntent().getStringExtra("coursepicurl");
		setTitle(diccodeName);
		// The download list reads the course from the stored user video info.
		UserVideoInfo info = DatabaseManager.getInstance().getUserInfo(this);
		info.setCourseId(courseId);
		info.setDicCodeId(diccodeId);
		DatabaseManager.getInstance().setUserVideoInfo(this, info);
		findViewById(R.id.has_cache_more).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<String> rows = new ArrayList<String>();
		for (DownLoadVideo video : downLoadVideoDao.getCourseVideos(courseId)) {
			rows.add(video.getTitle() + ("true".equals(video.getDownloadState()) ? "  已缓存" : "  下载中"));
		}
		((ListView) findViewById(R.id.has_cache_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.has_cache_more) {
			openDownloadList("Cache");
		} else {
			super.onClick(v);
		}
	}
}
