/*
 * Runs the play screen. onCreate reads the launch extras into the course fields that
 * DownloadHostActivity's list reads, finds the first chapter, gives the player a 16:9 height, adds
 * FunctionFragment and starts the first lecture. onPause saves the lecture's position and
 * percentage, and onResume writes the course ids back into the stored UserVideoInfo. Clicks on the
 * definition label and the more button are handled here, and every other id passes to the parent's
 * download-list handlers. The share prompt pauses playback until its handler receives message 3.
 */
package com.evdanix.video;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.db.DatabaseManager;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.videoplay.FunctionFragment;
import com.evdanix.video.videoplay.PopupSizeUtils;
import com.evdanix.video.videoplay.VideoPlayView;
import com.evdanix.video.view.DefinitionPopupWindow;
import com.evdanix.video.view.ForceSharePopupWindow;
import com.evdanix.video.view.FunctionPopupWindow;
import com.evdanix.video.view.Pop_complain;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The video module's start: plays the course's first lecture and holds the function list, the
 * download list, the definition picker, the share prompt and the feedback dialog. The caller hands
 * over the extras "userVideoInfo" (stored for the module), "videoName", "coursepicurl",
 * "diccodeName" and "int_id".
 */
public class VideoPlayActivity extends DownloadHostActivity {
	public UserVideoInfo userVideoInfo;
	public String videoName;
	public int int_id;
	public View videoView;
	/**
	 * Stays null when there is no lecture to play, and onPause checks that before saving anything.
	 */
	private Video.Lecture lecture;
	private TextView definitionText;
	private final List<String> definitions = Arrays.asList("超清", "高清", "标清");
	/**
	 * An index into definitions. The starting value 2 selects the third label.
	 */
	private int definition = 2;
	/**
	 * Held in a field so the item listener can dismiss and mark its own popup. A new popup
	 * replaces it on each click of the label.
	 */
	private DefinitionPopupWindow definitionPopup;

	/** Told the share prompt's outcome: 2184 WeChat is missing, 3 the prompt is done. */
	private final Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes other than these two are ignored.
			if (msg.what == 2184) {
				ToastUtils.show(VideoPlayActivity.this, "未安装微信，分享失败", Toast.LENGTH_SHORT);
			} else if (msg.what == 3) {
				((VideoPlayView) videoView).resumePlay();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		// The extra is required, because the next line dereferences the result without a check.
		userVideoInfo = (UserVideoInfo) getIntent().getSerializableExtra("userVideoInfo");
		// User type 2 sets the VIP flag and any other value clears it, replacing whatever value
		// the caller sent.
		userVideoInfo.setVipUser(CourseAccessManager.getInstance().getUserType(this) == 2);
		videoName = getIntent().getStringExtra("videoName");
		coursepicurl = getIntent().getStringExtra("coursepicurl");
		diccodeName = getIntent().getStringExtra("diccodeName");
		// Becomes 0 when the extra is missing.
		int_id = getIntent().getIntExtra("int_id", 0);
		courseId = userVideoInfo.getCourseId();
		diccodeId = userVideoInfo.getDicCodeId();
		sku = userVideoInfo.getSkuId();
		Video.Chapters chapter = videoListDao.getFirstChapter(this, userVideoInfo);
		// Falls back to 0 when the course has no first chapter.
		chapterId = chapter != null ? chapter.getId() : 0;

		videoView = findViewById(R.id.video_view);
		// Changes only the height, which the helper works out from a 16 by 9 ratio. The width
		// stays as the layout sets it.
		videoView.getLayoutParams().height = PopupSizeUtils.getVideoLayoutParams(this, 16, 9).height;
		((TextView) findViewById(R.id.video_title)).setText(videoName);
		definitionText = (TextView) findViewById(R.id.video_definition);
		// Starts on definitions.get(2), matching the initial index.
		definitionText.setText(definitions.get(definition));
		definitionText.setOnClickListener(this);
		findViewById(R.id.video_more).setOnClickListener(this);
		// commit runs the transaction later and does not wait, so the fragment's views appear
		// after onCreate returns.
		getFragmentManager().beginTransaction().add(R.id.video_functions, new FunctionFragment()).commit();
		play();
		// A stored lastShow of -1 turns the prompt off. A missing key reads as 0, so the prompt
		// shows.
		if (SpUtils.getLong(this, "lastShow", 0) != -1) {
			// Posted so the popup is shown once videoView is attached and has a window to anchor
			// it to.
			videoView.post(new Runnable() {
				@Override
				public void run() {
					showSharePrompt();
				}
			});
		}
	}

	/**
	 * Plays the first lecture, from its downloaded file when there is one, where it was left; played
	 * to the end, it counts as watched.
	 */
	private void play() {
		Video video = videoListDao.loadVideo(this, userVideoInfo);
		List<Video.Lecture> lectures = video.getLectures();
		// The first chapter's lectures replace the flat list only when chapter names are on and at
		// least one chapter exists. Otherwise the flat list is used.
		if (userVideoInfo.isShowChapterName() && video.getChapters() != null && !video.getChapters().isEmpty()) {
			lectures = video.getChapters().get(0).lectures;
		}
		// If there is nothing to play, the method returns here and lecture stays null.
		if (lectures == null || lectures.isEmpty()) {
			return;
		}
		lecture = lectures.get(0);
		DownLoadVideo download = downLoadVideoDao.getVideo(lecture.getId());
		VideoPlayView player = (VideoPlayView) videoView;
		// Plays the file on disk only when the state string is exactly "true". With "false", "" or
		// no row, the lecture's online URL is used.
		player.setVideoPath(download != null && "true".equals(download.getDownloadState()) ? download.getFilePath() : lecture.videoUrl);
		// Seeks to the position saved on the last pause, narrowed from long to int.
		player.seekTo((int) lecture.getVideoPosition());
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Marks this lecture as finished for the current user through the upload store.
				UploadDao.getInstance().setFinished(lecture.getId(), userVideoInfo.getUserId(), VideoPlayActivity.this);
			}
		});
		player.start();
	}

	/**
	 * Stores this course for the module, on every return too: the cache page writes its own into the
	 * shared info.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// These two values were copied from the info in onCreate, so this puts back this screen's
		// course whatever changed the info since.
		userVideoInfo.setCourseId(courseId);
		userVideoInfo.setDicCodeId(diccodeId);
		DatabaseManager.getInstance().setUserVideoInfo(this, userVideoInfo);
	}

	/** Keeps the lecture's playback position and progress in percent. */
	@Override
	protected void onPause() {
		super.onPause();
		VideoPlayView player = (VideoPlayView) videoView;
		if (lecture != null) {
			videoListDao.updateVideoPosition(player.getCurrentPosition(), lecture.getId(), this);
			// Skips the percentage while the duration is 0, which would divide by zero. For
			// example, 90000 of 300000 gives 90000*100/300000 = 30. Integer division truncates, so
			// 299999 of 300000 gives 99.
			if (player.getDuration() > 0) {
				videoListDao.updateProgress(player.getCurrentPosition() * 100 / player.getDuration(), lecture.getId(), this);
			}
		}
	}

	/** The share prompt, in the layout of the screen's orientation, pauses the video until it is done. */
	private void showSharePrompt() {
		ForceSharePopupWindow popup = new ForceSharePopupWindow(this, shareHandler);
		// Chooses the landscape or portrait layout from the orientation at the moment the prompt
		// opens.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			popup.showLandscapeLayout();
		} else {
			popup.showPortraitLayout();
		}
		((VideoPlayView) videoView).pause();
		popup.showAtLocation(videoView, Gravity.TOP, 0, 0);
	}

	public void download() {
		openDownloadList("VideoPlay");
	}

	public void showComplainPop() {
		((VideoPlayView) videoView).pause();
		new Pop_complain().show(getFragmentManager(), "complain");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_definition) {
			// A new popup is built on each click, opened at the current index so that row shows as
			// selected.
			definitionPopup = new DefinitionPopupWindow(this, definitions, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For example, tapping row 0 sets definition to 0 and relabels the text with
					// definitions.get(0).
					definition = position;
					definitionText.setText(definitions.get(position));
					definitionPopup.setSelectedItem(position);
					definitionPopup.dismiss();
				}
			}, definition);
			definitionPopup.showAsDropDown(definitionText);
		} else if (v.getId() == R.id.video_more) {
			// The popup handles every entry but feedback.
			List<NavigatEntity> entries = FunctionFragment.load(this);
			// Removes through the iterator, because removing from the list inside a for-each loop
			// throws ConcurrentModificationException. Every entry whose content equals COMPLAIN is
			// removed, duplicates included.
			for (Iterator<NavigatEntity> it = entries.iterator(); it.hasNext(); ) {
				if (DownloadActions.COMPLAIN.equals(it.next().getContent())) {
					it.remove();
				}
			}
			new FunctionPopupWindow(this, entries).showAsDropDown(v);
		} else {
			// Any other id goes to DownloadHostActivity, which handles the download list's
			// buttons.
			super.onClick(v);
		}
	}
}
