/*
 * One shared instance loads and stores LectureNotes rows in the CacheDbHelper database, keyed by
 * the row's id field, which holds the lecture id.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.LectureNotes;

import java.util.List;

/** The handouts of lectures, by lecture id. */
public class LectureNotesDao {
	private static LectureNotesDao instance;

	public static synchronized LectureNotesDao getInstance() {
		if (instance == null) {
			instance = new LectureNotesDao();
		}
		return instance;
	}

	public LectureNotes getLectureNotes(Context context, int lectureId) {
		List<LectureNotes> list = CacheDbHelper.getInstance().queryByField(LectureNotes.class, "id", lectureId, context);
		// Null when no row matches or the query failed.
		return list.isEmpty() ? null : list.get(0);
	}

	public void saveLectureNotes(Context context, LectureNotes notes) {
		CacheDbHelper.getInstance().saveOrUpdate(notes, context);
	}

	public void updateLectureNotes(Context context, LectureNotes notes) {
		// Works the same as saving: saveOrUpdate replaces an existing row with the same id.
		saveLectureNotes(context, notes);
	}
}
