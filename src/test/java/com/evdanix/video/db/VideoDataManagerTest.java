/*
 * Checks VideoDataManager against a course catalogue that TestHost.saveCourse writes before each
 * test. The tests cover loading chapters and lectures in order, saving a Video that drops
 * lectures, placing a lecture by chapter order, and writing one lecture's playback columns. setUp
 * runs TestHost.resetStatics first, then saveCourse(5) seeds the catalogue and returns the
 * UserVideoInfo that the manager's calls take. The one exception is the test that seeds with -1
 * instead.
 */
package com.evdanix.video.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.google.gson.Gson;
import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class VideoDataManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The singleton is taken when the field is set up, which happens before setUp runs.
	 */
	private final VideoDataManager manager = VideoDataManager.getInstance();
	private UserVideoInfo user;

	@Before
	public void setUp() throws Exception {
		// The reset comes before seeding, so the catalogue saveCourse writes is the one every
		// assertion reads.
		TestHost.resetStatics();
		user = TestHost.saveCourse(5);
	}

	/**
	 * Keeps list order, so comparing the string form checks order as well as membership; for
	 * example chapter 0 gives "[1002, 1001]", not sorted by id.
	 */
	private static List<Integer> ids(List<Video.Lecture> lectures) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Video.Lecture lecture : lectures) {
			ids.add(lecture.getId());
		}
		return ids;
	}

	@Test
	public void catalogueLoadsInOrderAndASaveDropsWhatIsGone() {
		// Course 7 loads under key 5, and lecture 1002 comes before 1001 within the first chapter,
		// so lectures are not ordered by id.
		Video video = manager.loadVideo(context, user);
		assertEquals(7, video.course.getId());
		assertEquals("总论", video.getChapters().get(0).getChapterName());
		assertEquals("[1002, 1001]", ids(video.getChapters().get(0).lectures).toString());
		assertEquals("[2001, 2002, 2003]", ids(video.getChapters().get(1).lectures).toString());
		assertEquals(10, manager.getFirstChapter(context, user).getId());
		assertEquals("[2001, 2002, 2003]", ids(manager.getChapterLectures(context, 11)).toString());
		assertTrue(manager.hasCourse(context, user));
		// The course is found by the key 5 alone, with -1 passed as the other argument.
		assertEquals(7, manager.getCourse(context, 5, -1).getId());

		// The new lecture list is 2001 and 2002 from chapter 11 plus every lecture of chapter 10,
		// so 2003 is the only stored lecture left out.
		video.setLectures(new ArrayList<Video.Lecture>(video.getChapters().get(1).lectures.subList(0, 2)));
		video.getLectures().addAll(video.getChapters().get(0).lectures);
		// The save returns true and removes 2003 from the lecture table and from its chapter's
		// list.
		assertTrue(manager.saveVideo(context, video));
		assertNull(manager.getLecture(context, 2003));
		assertEquals("[2001, 2002]", ids(manager.getChapterLectures(context, 11)).toString());
		// Saving the same video again has nothing left to drop and returns false.
		assertFalse(manager.saveVideo(context, video));
	}

	@Test
	public void withoutDicCodeTheCourseIdKeysTheCatalogue() throws Exception {
		// Seeding with -1 reaches the same catalogue, which the test name says is then keyed by
		// the course id.
		user = TestHost.saveCourse(-1);
		Video video = manager.loadVideo(context, user);
		assertEquals("[1002, 1001]", ids(video.getChapters().get(0).lectures).toString());
		assertEquals(10, manager.getFirstChapter(context, user).getId());
		// The title is built from positions: chapter 2, third lecture, for lecture 2003.
		assertEquals("第2章3节", manager.getLectureTitle(context, 2003));
	}

	@Test
	public void aSaveDeletesOnlyItsOwnCoursesRowsThatAreGone() throws Exception {
		// Course 5 is seeded a second time on top of setUp's rows.
		TestHost.saveCourse(5);
		// A separate course 44 with one chapter 40 and one lecture 402, parsed by Gson without
		// touching the database.
		Video other = new Gson().fromJson("{course:{id:44},chapters:[{id:40,courseId:44}],lectures:[{id:402,courseId:44,chapterId:40}]}", Video.class);
		DatabaseManager.getInstance().setUserVideoInfo(context, new UserVideoInfo());
		// With an empty UserVideoInfo the save returns false, and lecture 1001 of course 7 is
		// still there afterwards.
		assertFalse(manager.saveVideo(context, other));
		assertEquals(1001, manager.getLecture(context, 1001).getId());
		UserVideoInfo byCourse = new UserVideoInfo();
		byCourse.setCourseId(44);
		// With course 44 set, the save still returns false, as the message says, and chapter 40
		// stays reachable from lecture 402.
		DatabaseManager.getInstance().setUserVideoInfo(context, byCourse);
		assertFalse("a nameless chapter and a lecture without lsUuId stay", manager.saveVideo(context, other));
		assertEquals(40, manager.getChapterOfLecture(context, 402).getId());
	}

	@Test
	public void lecturePlacementFollowsChapterAndLectureOrder() {
		// Setting chapter 11's chapterOrder to 0 moves it ahead of chapter 10, so lecture 2003
		// becomes "第1章3节" and lecture 1001, second in chapter 10, becomes "第2章2节".
		ContentValues first = new ContentValues();
		first.put("chapterOrder", 0);
		CacheDbHelper.getInstance().updateByField(Video.Chapters.class, first, "id", 11, context);
		Video.Lecture third = manager.getLecture(context, 2003);
		assertEquals("第1章3节", manager.getLectureTitle(context, 2003));
		assertEquals("第2章2节", manager.getLectureTitle(context, 1001));
		assertEquals("第1章", manager.getChapterOrderText(third, context));
		// Chapter indices start at 1; an unknown lecture such as 9999 gives index 0 and an empty
		// title.
		assertEquals(1, manager.getChapterIndex(third, context));
		assertEquals(1, manager.getChapterIndexOfLecture(2003, context));
		assertEquals(0, manager.getChapterIndexOfLecture(9999, context));
		assertEquals("", manager.getLectureTitle(context, 9999));
		assertEquals(11, manager.getChapterOfLecture(context, 2003).getId());
	}

	@Test
	public void playbackRecordChangesOnlyItsColumnOfThatLecture() {
		// The position is written twice and the last write, 5000, wins. The progress write in
		// between does not reset it.
		manager.updateVideoPosition(61000, 1001, context);
		manager.updateProgress(40, 1001, context);
		manager.updateVideoPosition(5000, 1001, context);
		Video.Lecture lecture = manager.getLecture(context, 1001);
		assertEquals(5000, lecture.getVideoPosition());
		// Other columns of the row, such as the lecture name, are unchanged by these updates.
		assertEquals("会计基础", lecture.getLectureName());
		// Progress is read with raw SQL on the xutils table name, quoted, since the check only
		// needs the column value.
		assertEquals(40, DatabaseUtils.longForQuery(CacheDbHelper.getInstance().db(context).getDatabase(),
				"SELECT progress FROM \"" + TableUtils.getTableName(Video.Lecture.class) + "\" WHERE id = ?", new String[]{"1001"}));
		// Lecture 1002 keeps position 0, so each update touches only the row with the given id.
		assertEquals(0, manager.getLecture(context, 1002).getVideoPosition());
	}
}
