/*
 * One shared instance finds a watch record by lecture and user together and marks it finished,
 * creating it when absent.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.UploadBean;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

/** The users' watch records. */
public class UploadDao {
	private static UploadDao instance;

	public static synchronized UploadDao getInstance() {
		if (instance == null) {
			instance = new UploadDao();
		}
		return instance;
	}

	public UploadBean getUploadBean(int lectureId, int userId, Context context) {
		// Both fields must match; the first match is used, and null comes back when nothing
		// matches or the query fails.
		List<UploadBean> list = CacheDbHelper.getInstance().query(Selector.from(UploadBean.class).where("lectureId", "=", lectureId).and("userId", "=", userId), context);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Records that the user watched the lecture to the end. */
	public void setFinished(int lectureId, int userId, Context context) {
		UploadBean record = getUploadBean(lectureId, userId, context);
		if (record == null) {
			// A missing record is created here so that the save below inserts it.
			record = new UploadBean(lectureId, userId);
		}
		record.setIsFinish(1);
		CacheDbHelper.getInstance().saveOrUpdate(record, context);
	}
}
