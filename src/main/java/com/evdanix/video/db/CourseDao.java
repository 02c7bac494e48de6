/*
 * Reads and writes DownLoadCourse rows through the shared CacheDbHelper, using the Context given
 * at construction; a database failure makes lookups come back empty.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.DownLoadCourse;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

/** The courses that have downloaded videos. */
public class CourseDao {
	private Context context;

	public CourseDao(Context context) {
		this.context = context;
	}

	public boolean hasDiccode(int diccodeId) {
		// True when at least one stored course has this diccodeId; a failed query counts as none.
		return !CacheDbHelper.getInstance().queryByField(DownLoadCourse.class, "diccodeId", diccodeId, context).isEmpty();
	}

	public boolean hasCourse(int courseId) {
		return !CacheDbHelper.getInstance().queryByField(DownLoadCourse.class, "courseId", courseId, context).isEmpty();
	}

	public void insert(DownLoadCourse course) {
		// Inserts the row, or replaces the existing one with the same id.
		CacheDbHelper.getInstance().saveOrUpdate(course, context);
	}

	public List<DownLoadCourse> getCourses() {
		return CacheDbHelper.getInstance().query(Selector.from(DownLoadCourse.class), context);
	}
}
