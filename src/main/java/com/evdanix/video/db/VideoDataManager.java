/*
 * Stores and reads a cached course (a course, its chapters and its lectures) in local tables
 * through the CacheDbHelper singleton, and answers position and title lookups for single lectures.
 * Almost every method picks its rows the same way: it uses dicCodeId when that is not -1 and
 * otherwise falls back to the course id, and -1 counts as "no value". saveVideo writes the
 * incoming Video, then removes stored chapter and lecture rows that the new data no longer holds.
 * loadVideo and the lookup methods read those rows back and order chapters by chapterOrder and
 * lectures by lectureOrder. The 1-based chapter and lecture numbers shown to users come from each
 * row's place in those sorted lists, not from a stored field.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.bean.Video.Chapters;
import com.evdanix.video.bean.Video.Course;
import com.evdanix.video.bean.Video.Lecture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库数据管理
 */
public class VideoDataManager {

    /**
     * Lazily created shared instance; the class keeps no other state, so all callers share only
     * this object and CacheDbHelper.
     */
    private static VideoDataManager instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static VideoDataManager getInstance() {
        if (instance == null) {
            instance = new VideoDataManager();
        }
        return instance;
    }

    /**
     * 保存课程
     */
    public boolean saveVideo(Context context, Video v) {
    
        // Returns true only when at least one stored chapter or lecture row was deleted because
        // the incoming Video no longer contains it. It returns false with nothing written when
        // there is no UserVideoInfo row.
        boolean saveMoreData = false;
        // The rows stored before this save. They are then compared against the incoming data.
        List<Chapters> chapters = null;  //表中直接获取的数据
        List<Lecture> lectures = null;//表中直接获取的数据
        
        Course c = v.course;
        List<Chapters> chapterList = v.chapters;
        List<Lecture> lectureList = v.lectures;
        
        // Every save depends on this record: it chooses which stored rows to compare against, and
        // its dicCodeId is stamped onto every saved row.
        UserVideoInfo uvInfo = DatabaseManager.getInstance().getUserVideoInfo(context);
        if (uvInfo == null) {
            return false;
        }
        // If both dicCodeId and courseId are -1, chapters and lectures stay null. Then nothing is
        // compared and nothing is deleted.
        if (uvInfo.getDicCodeId() != -1) {
            chapters  = CacheDbHelper.getInstance().queryByField(Chapters.class, "dicCodeId", uvInfo.getDicCodeId(), context);
            lectures = CacheDbHelper.getInstance().queryByField(Lecture.class, "dicCodeId", uvInfo.getDicCodeId(), context);
        } else if (uvInfo.getCourseId() != -1) {
            chapters = CacheDbHelper.getInstance().queryByField(Chapters.class, "courseId", uvInfo.getCourseId(), context);
            lectures = CacheDbHelper.getInstance().queryByField(Lecture.class, "courseId", uvInfo.getCourseId(), context);
        }
        // Only the presence of an id matters in these maps.
        HashMap<Integer, String> chapterNameMap = new HashMap<Integer, String>(); //记录章节的章节名称
        HashMap<Integer, String> lectureUUIDMap = new HashMap<Integer, String>();
        
        // All three parts must be present for anything to be written. If any is null, both id maps
        // stay empty, so the deletion pass below removes every previously stored chapter and
        // lecture for this course.
        if (c != null && chapterList != null && lectureList != null) {
            // Chapters and lectures get the same dicCodeId below, so queries by dicCodeId in this
            // class find the course and all its rows together.
            c.setDicCodeId(uvInfo.getDicCodeId());
            c.setIsAllowDownLoad(uvInfo.isAllowDownload());
            // The course type is copied into uvInfo before uvInfo is saved on the next lines.
            // Moving this after the saveOrUpdate call would leave the stored record without it for
            // this save.
            uvInfo.setIsVipCourse(c.getType());
            c.setLoginOfDownload(uvInfo.isLoginOfDownload());

            CacheDbHelper.getInstance().saveOrUpdate(uvInfo, context);
            CacheDbHelper.getInstance().saveOrUpdate(c, context);
            
            // Records each incoming chapter id while saving. saveOrUpdate updates rows that
            // already exist, so ids kept across saves survive the deletion pass.
            for (Chapters chapter : chapterList) {
                chapterNameMap.put(chapter.getId(), chapter.getChapterName());
                chapter.setDicCodeId(uvInfo.getDicCodeId());
                CacheDbHelper.getInstance().saveOrUpdate(chapter, context);
            }
            for (Lecture lecture : lectureList) {
                lectureUUIDMap.put(lecture.getId(), lecture.getLsUuId());
                lecture.setDicCodeId(uvInfo.getDicCodeId());
                CacheDbHelper.getInstance().saveOrUpdate(lecture, context);
            }
        }
        // 删除新数据中已不存在的本地记录
        if(chapters!=null) {
            // Worked case: stored chapter ids 1, 2, 3 and incoming ids 1, 3. Chapter 2 is deleted
            // and saveMoreData becomes true.
            for (Chapters chapter : chapters) {
                if (!chapterNameMap.containsKey(chapter.getId())) {
                    CacheDbHelper.getInstance().delete(chapter, context);
                    saveMoreData = true;
                }
            }
        }
        // The same id check applied to lectures. A lecture whose id is still present is kept, even
        // if its lsUuId changed.
        if(lectures!=null) {
            for (Lecture lecture : lectures) {
                if (!lectureUUIDMap.containsKey(lecture.getId())) {
                    CacheDbHelper.getInstance().delete(lecture, context);
                    saveMoreData = true;
                }
            }
        }
        return saveMoreData;
    }

    /**
     * 从数据库加载课程
     */
    public Video loadVideo(Context context, UserVideoInfo uvInfo) {

        // Returns null only for a null uvInfo. Otherwise it returns a Video that stays empty (no
        // course, chapters or lectures set) when no course row matches.
        Video v = null;
        if (uvInfo != null) {
            v = new Video();
            List<Course> courseList = null;

            //获取course信息
            if (uvInfo.getDicCodeId() != -1) {
                // The course is looked up by dicCodeId, or else by its own "id" column holding
                // courseId. Chapters further down use the "courseId" column instead.
                courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", uvInfo.getDicCodeId(), context);
            } else if (uvInfo.getCourseId() != -1) {
                courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", uvInfo.getCourseId(), context);
            }

            Course c = null;
            List<Chapters> localChapterList = null;
            List<Lecture> localLectureList = null;

            // When several courses match, only the first row returned is used.
            if (courseList != null && courseList.size() >= 1) {
                c = courseList.get(0);
                //然后再查找章节信息
                if (uvInfo.getDicCodeId() != -1) {
                    localChapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "dicCodeId", uvInfo.getDicCodeId(), "chapterOrder", context, true);
                } else if (uvInfo.getCourseId() != -1) {
                    localChapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "courseId", uvInfo.getCourseId(), "chapterOrder", context, true);
                }
                //然后再查找课程的视频信息
                if (uvInfo.isShowChapterName()) {
                    for (Chapters cl : localChapterList) {
                        localLectureList = CacheDbHelper.getInstance().queryByFieldOrdered(Lecture.class, "chapterId", cl.getId(), "lectureOrder", context, true);
                        cl.setLectures(localLectureList);
                    }
                } else {
                    // Without chapter names, all lectures of the course come back in one flat
                    // list, keyed by the loaded course's id.
                    localLectureList = CacheDbHelper.getInstance().queryByFieldOrdered(Lecture.class, "courseId", c.getId(), "lectureOrder", context, true);
                }
                v.course = c;
                v.setChapters(localChapterList);
                v.setLectures(localLectureList);
            }
        }
        return v;
    }

    /**
     * 判断某个课程是否已经下载
     */
    public boolean hasCourse(Context context, UserVideoInfo uvInfo) {
        if (uvInfo == null) {
            return false;
        }
        // Returns true when any course row matches by dicCodeId, or else by course id. With both
        // ids -1, no query runs and the result is false.
        List<Course> courseList = null;
        if (uvInfo.getDicCodeId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", uvInfo.getDicCodeId(), context);
        } else if (uvInfo.getCourseId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", uvInfo.getCourseId(), context);
        }

        if (courseList != null && courseList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 获取course表数据信息
     * @param context
     * @param dicCodeId
     * @param courseId
     * @return
     */
    public Course getCourse(Context context,int dicCodeId, int courseId) {
        // dicCodeId takes priority. courseId is only used when dicCodeId is -1, and the first
        // matching row is returned. It returns null when both are -1 or nothing matches.
        List<Course> courseList = null;

        if (dicCodeId != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", dicCodeId, context);
        } else if (courseId != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", courseId, context);
        }

        if (courseList != null && courseList.size() > 0) {
            return courseList.get(0);
        } else {
            return null;
        }
    }
    /**
     * 获取第一个章节的信息
     */
    public Chapters getFirstChapter(Context context, UserVideoInfo uvInfo) {
        if (uvInfo == null) {
            return null;
        }

        // Picks the chapter that comes first in the chapterOrder sorting of the query. It returns
        // null for a null uvInfo, for both ids -1, or when there are no chapters.
        List<Chapters> chapterList = null;

        if (uvInfo.getDicCodeId() != -1) {
            chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "dicCodeId", uvInfo.getDicCodeId(), "chapterOrder", context, true);
        } else if (uvInfo.getCourseId() != -1) {
            chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "courseId", uvInfo.getCourseId(), "chapterOrder", context, true);
        }

        if (chapterList != null && chapterList.size() > 0) {
            return chapterList.get(0);
        } else {
            return null;
        }
    }
    /**
     * 获取一个章节下面的lecture列表
     */
    public ArrayList<Lecture> getChapterLectures(Context context, int chapterId) {
        // The helper result is cast to ArrayList. An empty result becomes null, so callers must
        // check for null rather than for emptiness.
        ArrayList<Lecture> lectureList = (ArrayList<Lecture>) CacheDbHelper.getInstance().queryByFieldOrdered(Lecture.class, "chapterId", chapterId, "lectureOrder", context, true);
        if (lectureList != null && lectureList.size() > 0) {
            return lectureList;
        } else {
            return null;
        }
    }
    /**
     * 获取lecture数据信息
     * @param context
     * @param lectureId
     * @return
     */
    public Lecture getLecture(Context context,int lectureId) {
        // Looks up a lecture by primary id and returns the first row, or null when none exists.
        List<Lecture> ll = CacheDbHelper.getInstance().queryByField(Lecture.class, "id", lectureId, context);
        if (ll != null && ll.size() > 0) {
            return ll.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据视频获取章节信息
     */
    public String getChapterOrderText(Lecture lecture, Context context) {
        // Two steps: the lecture's dicCodeId, or else its courseId, finds the course. That
        // course's own dicCodeId, or else its id, then finds its sorted chapters.
        List<Course> courseList = null;
        if (lecture.getDicCodeId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", lecture.getDicCodeId(), context);
        } else if (lecture.getCourseId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", lecture.getCourseId(), context);
        }
        List<Chapters> chapterList = null;
        if (courseList != null && courseList.size() > 0) {
            if (courseList.get(0).getDicCodeId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "dicCodeId", courseList.get(0).getDicCodeId(), "chapterOrder", context, true);
            } else if (courseList.get(0).getId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "courseId", courseList.get(0).getId(), "chapterOrder", context, true);
            }
            
            if(chapterList != null && chapterList.size() > 0) {
                // The chapter number is the 1-based position in chapterOrder. A match in the third
                // chapter gives "第3章". With no match the method returns null.
                int count = 1;
                for (Chapters chapter : chapterList) {
                    if (chapter.getId() == lecture.getChapterId()) {
                        return "第" + count + "章";
                    }
                    count = count + 1;
                }
            }
        }
        return null;
    }

    /**
     * 根据lecture找到章信息
     */
    public Chapters getChapterOfLecture(Context context, int lectureId) {
        // Two lookups: lecture by id, then chapter by the lecture's chapterId. It returns null if
        // either row is missing.
        List<Lecture> ll = CacheDbHelper.getInstance().queryByField(Lecture.class, "id", lectureId, context);
        if (ll != null && ll.size() > 0) {
            List<Chapters> cl = CacheDbHelper.getInstance().queryByField(Chapters.class, "id", ll.get(0).getChapterId(), context);
            if (cl != null && cl.size() > 0) {
                return cl.get(0);
            }
        }
        return null;
    }

    /**
     * 根据某个视频获取它在课程中所属章的顺序，从1开始
     * 比如第1章
     */
    public int getChapterIndex(Lecture lecture, Context context) {
        // Returns the 1-based position of the lecture's chapter in chapterOrder. It returns 1 when
        // no course or no chapters are found.
        List<Course> courseList = null;
        if (lecture.getDicCodeId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", lecture.getDicCodeId(), context);
        } else if (lecture.getCourseId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", lecture.getCourseId(), context);
        }
        List<Chapters> chapterList = null;
        if (courseList != null && courseList.size() > 0) {
            if (courseList.get(0).getDicCodeId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "dicCodeId", courseList.get(0).getDicCodeId(), "chapterOrder", context, true);
            } else if (courseList.get(0).getId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "courseId", courseList.get(0).getId(), "chapterOrder", context, true);
            }

            // With no matching chapter the loop runs out and returns the chapter count plus one.
            // For example, three chapters and no match give 4.
            if(chapterList != null && chapterList.size() > 0) {
                int count = 1;
                for (Chapters chapter : chapterList) {
                    if (chapter.getId() == lecture.getChapterId()) {
                        return count;
                    }
                    count = count + 1;
                }
                return count;
            }
        }
        return 1;
    }


    /**
     * 根据某个视频获取它在课程中所属章的顺序，从1开始
     * 比如第1章
     */
    public int getChapterIndexOfLecture(int lectureId, Context context) {
        // Loads the lecture by id first and then resolves the chapter position the same way
        // getChapterIndex does. An unknown lecture id gives 0, whereas a lecture with no course or
        // chapters gives 1.
        List<Lecture> ll = CacheDbHelper.getInstance().queryByField(Lecture.class, "id", lectureId, context);
        Lecture lecture = null;
        if (ll != null && ll.size() > 0) lecture = ll.get(0);
        if (lecture == null) return 0;
        List<Course> courseList = null;
        if (lecture.getDicCodeId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", lecture.getDicCodeId(), context);
        } else if (lecture.getCourseId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", lecture.getCourseId(), context);
        }
        List<Chapters> chapterList = null;
        if (courseList != null && courseList.size() > 0) {
            if (courseList.get(0).getDicCodeId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "dicCodeId", courseList.get(0).getDicCodeId(), "chapterOrder", context, true);
            } else if (courseList.get(0).getId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "courseId", courseList.get(0).getId(), "chapterOrder", context, true);
            }

            if(chapterList != null && chapterList.size() > 0) {
                int count = 1;
                for (Chapters chapter : chapterList) {
                    if (chapter.getId() == lecture.getChapterId()) {
                        return count;
                    }
                    count = count + 1;
                }
                return count;
            }
        }
        return 1;
    }

    /**
     * 更新视频的播放位置记录
     */
    public void updateVideoPosition(long videoPosition, int lectureId, Context mContext) {
        // Updates only the videoPosition column of the lecture row with this id, without reading
        // the row first. If no row has that id, nothing changes.
        ContentValues values = new ContentValues();
        values.put("videoPosition", videoPosition);
        CacheDbHelper.getInstance().updateByField(Lecture.class, values, "id", lectureId, mContext);
    }

    /**
     * 更新视频的播放进度记录
     */
    public void updateProgress(int progress, int lectureId, Context mContext) {
        // Updates the progress column in the same way, on the lecture row with the given id.
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        CacheDbHelper.getInstance().updateByField(Lecture.class, values, "id", lectureId, mContext);
    }

    /**
     * 获取视频的标题
     */
    public String getLectureTitle(Context context, int lectureId) {
        // The result has three outcomes: "" when the lecture id is not found, a
        // chapter-and-lecture label when both positions resolve, and null in every other case.
        List<Lecture> ll = CacheDbHelper.getInstance().queryByField(Lecture.class, "id", lectureId, context);
        Lecture lecture = null;
        if (ll != null && ll.size() > 0) lecture = ll.get(0);
        if (lecture == null) return "";
        List<Course> courseList = null;
        if (lecture.getDicCodeId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "dicCodeId", lecture.getDicCodeId(), context);
        } else if (lecture.getCourseId() != -1) {
            courseList = CacheDbHelper.getInstance().queryByField(Course.class, "id", lecture.getCourseId(), context);
        }
        List<Chapters> chapterList = null;
        if (courseList != null && courseList.size() > 0) {
            if (courseList.get(0).getDicCodeId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "dicCodeId", courseList.get(0).getDicCodeId(), "chapterOrder", context, true);
            } else if (courseList.get(0).getId() != -1) {
                chapterList = CacheDbHelper.getInstance().queryByFieldOrdered(Chapters.class, "courseId", courseList.get(0).getId(), "chapterOrder", context, true);
            }
            
            // count tracks the chapter's 1-based place in chapterOrder. It keeps rising even after
            // a chapter matches but the lecture is not found in it.
            if(chapterList != null && chapterList.size() > 0) {
                int count = 1;
                for (Chapters chapter : chapterList) {
                    if (chapter.getId() == lecture.getChapterId()) {
                        // Lectures are re-queried for the matching chapter, sorted by
                        // lectureOrder. count2 is then the lecture's 1-based place within that
                        // chapter.
                        List<Lecture> lectureList = CacheDbHelper.getInstance().queryByFieldOrdered(Lecture.class, "chapterId", chapter.getId(), "lectureOrder", context, true);
                        if (lectureList != null && lectureList.size() > 0) {
                            int count2 = 1;
                            for (Lecture lec : lectureList) {
                                if (lec.getId() == lectureId) {
                                    // The second chapter's third lecture gives "第2章3节", by
                                    // chapterOrder and lectureOrder.
                                    return "第" + count + "章" + count2 + "节";
                                }
                                count2 = count2 + 1;
                            }
                        }
                    }
                    count = count + 1;
                }
            }
        }
        return null;
    }

}
