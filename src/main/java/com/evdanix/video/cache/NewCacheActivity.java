/*
 * Lists the downloaded courses by name and, on a tap, opens the course's video page with that
 * course's ids, name, sku and picture path as extras.
 */
package com.evdanix.video.cache;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.db.CourseDao;

import java.util.ArrayList;
import java.util.List;

/** The cache page: the courses with downloaded videos; a tap opens the course's videos. */
public class NewCacheActivity extends ListActivity {
	private List<DownLoadCourse> courses;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so the list follows downloads made in the meantime; names keeps
		// the same order as courses, so a tapped position indexes the same course.
		courses = new CourseDao(this).getCourses();
		List<String> names = new ArrayList<String>();
		for (DownLoadCourse course : courses) {
			names.add(course.getDiccodeName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		DownLoadCourse course = courses.get(position);
		Intent intent = new Intent(this, NewHasCacheActivity.class);
		// These keys are the ones NewHasCacheActivity reads back.
		intent.putExtra("courseId", course.getCourseId());
		intent.putExtra("diccodeId", course.getDiccodeId());
		intent.putExtra("diccodeName", course.getDiccodeName());
		intent.putExtra("sku", course.getSkuId());
		intent.putExtra("coursepicurl", course.getPicpath());
		startActivity(intent);
	}
}
