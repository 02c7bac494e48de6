/*
 * Shows a popup list of a course's lectures, optionally grouped under pinned chapter headers, and
 * queues a tapped lecture's video for offline download. Building rows reads user info and the
 * course from VideoDataManager; a row tap passes through header filtering, network and VIP checks,
 * storage selection, a signed request for the real video URL and finally DownloadManager plus the
 * local download database. The host is either VideoPlayActivity or NewHasCacheActivity, chosen by
 * pageType, and much state (DAOs, chapterId, course ids, SD-card flag, choose dialog) is read from
 * that host by casting. A successful add also fetches or moves the lecture's PDF notes and
 * refreshes the pending-download badge.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.signature.SignUtils;
import com.evdanix.statistics.report.StatisticsReporter;
import com.evdanix.video.AppResources;
import com.evdanix.video.DialogActivity;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.api.ApiServiceProvider;
import com.evdanix.video.api.VideoApi;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LeTVPlayUrlBean;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.Param;
import com.evdanix.video.bean.TimestampBean;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.cache.NewHasCacheActivity;
import com.evdanix.video.db.DatabaseManager;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.LectureNotesDao;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.VideoDataManager;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.file.FileDownloadCallback;
import com.evdanix.video.download.file.RxDownloadSubscriber;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SdCardUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.StorageUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.VideoFileUtils;
import com.evdanix.video.videoplay.PopupSizeUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.DbException;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 播放界面与缓存界面中按章节选择视频缓存的pop
 */
public class DownloadListPopup extends PopupWindow {
	private List<Video.Chapters> chapters;
	public ListView listView;
	private DownloadListAdapter adapter;
	/**
	 * Indexed by adapter position. In chapter mode each chapter first adds its first lecture again
	 * as a placeholder under its header row, then all its lectures, so lectures.get(p) is always
	 * the lecture drawn at row p.
	 */
	private List<Video.Lecture> lectures;
	public int chapterId;
	private View contentView;
	private Context activity;
	private DownloadManager downloadManager;
	private DownloadVideoDao downloadVideoDao;
	private VideoDataManager videoListDao;
	private int userId;
	private UserVideoInfo userVideoInfo;
	private String diccodeName;
	private List<String> chapterTitles;
	/**
	 * Entry i is the row of the header for chapter i+2, since row 0 is always chapter 1's header.
	 * Example: chapters of 3 and 2 lectures give [4, 7]; row 4 is chapter 2's header, and 7 equals
	 * getCount, so the last entry is never matched.
	 */
	private List<Integer> chapterStartPositions;
	/**
	 * Number of real lectures, excluding header rows; getCount adds the title count to it in
	 * chapter mode.
	 */
	private int lectureCount;
	private String chapterName;
	private TextView downloadCountText;
	private FrameLayout closeButton, openCacheButton;
	private int popupHeight;
	private String pageType;
	private int diccodeId;
	private int sku;
	private int courseId;
	private String coursePicUrl;
	/**
	 * Row index of the last accepted tap, kept public so the host can read it after DialogActivity
	 * returns.
	 */
	public int position;
	private Context appContext;

	/**
	 * A pageType of "VideoPlay" requires the context to be a VideoPlayActivity; any other value
	 * casts it to NewHasCacheActivity, so any other host type throws ClassCastException here and
	 * in later casts.
	 */
	public DownloadListPopup(final Activity context, View.OnClickListener clickListener, final String pageType) {
		super(context);
		this.activity = context;
		this.pageType = pageType;
		appContext = context.getApplicationContext();
		downloadManager = DownloadService.getDownloadManager(appContext);
		lectures = new ArrayList<Video.Lecture>();
		chapterTitles = new ArrayList<String>();
		chapterStartPositions = new ArrayList<Integer>();

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(AppResources.LayoutResources.download_pop, null);
		closeButton = (FrameLayout) contentView.findViewById(AppResources.IdResources.pop_close_fl);
		listView = (ListView) contentView.findViewById(AppResources.IdResources.lv_download_video);
		openCacheButton = (FrameLayout) contentView.findViewById(AppResources.IdResources.po_down_hcgl);
		downloadCountText = (TextView) contentView.findViewById(AppResources.IdResources.pop_down_num_tv);
		choosePathText = (TextView) contentView.findViewById(AppResources.IdResources.pop_down_choosepath_tv);
		titleText = (TextView) contentView.findViewById(AppResources.IdResources.pop_down_bar_title);

        closeButton.setOnClickListener(clickListener);
        openCacheButton.setOnClickListener(clickListener);
        choosePathText.setOnClickListener(clickListener);

        // Pending-download badge: hidden when the count is 0, the exact number up to 99, "99+"
        // above that. INVISIBLE keeps its layout space.
        if(downloadManager.getDownloadCount()>0){
			downloadCountText.setVisibility(View.VISIBLE);
			if(downloadManager.getDownloadCount()>99){
				downloadCountText.setText("99+");
			}else{
				downloadCountText.setText(downloadManager.getDownloadCount()+"");
			}
		}else {
			downloadCountText.setVisibility(View.INVISIBLE);
		}
		if(pageType.equals("VideoPlay")){
			openCacheButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			hasExtSdCard = ((VideoPlayActivity)context).hasExtSDCard;
		}else{
			openCacheButton.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			hasExtSdCard = ((NewHasCacheActivity)context).hasExtSDCard;
		}
		// Under the player the popup fills the screen below a 16:9 video area and the status bar;
		// on the cache page it fills everything below the status bar.
		if (pageType.equals("VideoPlay")){
			popupHeight = NetworkUtils.getScreenHeight(context) - PopupSizeUtils.getVideoLayoutParams(appContext, 16, 9).height-NetworkUtils.getStatusBarHeight(context);
		} else {
			popupHeight = NetworkUtils.getScreenHeight(context)-NetworkUtils.getStatusBarHeight(context);
		}
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        // Focusable plus outside-touchable lets a touch outside or the back key dismiss the popup;
        // the translucent background drawable is also needed for that outside handling on older
        // platform versions.
        setFocusable(true);
		setOutsideTouchable(true);
        setAnimationStyle(AppResources.StyleResources.popupAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// DAOs must be taken from the host before rows render, because getView reads
		// downloadVideoDao for each lecture row.
		initDaos();
        loadLectures();
    }

	/**
	 * Reuses the host activity's DAO instances instead of creating new ones, so both see the same
	 * state.
	 */
	private void initDaos() {
		if ("VideoPlay".equals(pageType)){
			downloadVideoDao=((VideoPlayActivity)activity).downLoadVideoDao;
			videoListDao=((VideoPlayActivity)activity).videoListDao;
		} else {
			downloadVideoDao=((NewHasCacheActivity)activity).downLoadVideoDao;
			videoListDao=((NewHasCacheActivity)activity).videoListDao;
		}

	}

	/**
	 * Reads the current user, builds the row lists, attaches the adapter and installs the tap
	 * handler. The layout is chosen by isShowChapterName: chapter mode inserts header rows,
	 * otherwise the list is flat.
	 */
	public void loadLectures() {

		userVideoInfo = DatabaseManager.getInstance().getUserVideoInfo(activity);
		userId = userVideoInfo.getUserId();

		adapter = new DownloadListAdapter();
		if ("VideoPlay".equals(pageType)){
			chapterId=((VideoPlayActivity)activity).chapterId;
		} else {
			chapterId=((NewHasCacheActivity)activity).chapterId;
		}
		lectureCount = 0;
		if (userVideoInfo.isShowChapterName())
		{
			chapters = new ArrayList<Video.Chapters>();
			chapters = VideoDataManager.getInstance().loadVideo(activity, userVideoInfo).getChapters();
			// Trace for chapters of 3 and 2 lectures: i=0 gives lectureCount 3 and start 0+1+3=4;
			// i=1 gives lectureCount 5 and start 1+1+5=7. Rows 0..6 follow, with headers at 0 and
			// 4.
			for (int i = 0; i < chapters.size(); i++) {
				 lectureCount = lectureCount + chapters.get(i).lectures.size();
				 chapterStartPositions.add(i + 1 + lectureCount);
				 chapterTitles.add("第" + (i + 1) + "章："
						 + chapters.get(i).chapterName);
				 // Placeholder entry occupying the header's row index, so lecture rows keep
				 // matching lectures by position; it is never drawn as a lecture or downloaded,
				 // because header taps return early.
				 if (userVideoInfo != null && userVideoInfo.isShowChapterName()
						 && chapters.get(i).lectures != null &&
						 chapters.get(i).lectures.size() > 0)
					 lectures.add(chapters.get(i).lectures.get(0));
				 if (chapters.get(i).lectures != null &&
						 chapters.get(i).lectures.size() > 0) {
					 lectures.addAll(chapters.get(i).lectures);
				 }
			}
		}else{
			// Flat mode: lectures are shown directly, with no headers; a null list leaves lectures
			// empty and the count at 0.
			List<Video.Lecture> listData=VideoDataManager.getInstance().loadVideo(activity, userVideoInfo).getLectures();
			if(listData!=null){
				lectures.clear();
				lectures.addAll(listData);
				lectureCount = lectures.size();
			}
		}

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Instrumented
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {

				VdsAgent.onItemClick(this, parent, view, position, id);
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// Header rows (row 0 and each listed chapter start) are ignored so a placeholder
				// lecture is never downloaded.
				if (userVideoInfo != null && userVideoInfo.isShowChapterName())
				{
					if (position == 0) {
						NBSEventTraceEngine.onItemClickExit();
						return;
					}
					for (int i = 0; i < chapterStartPositions.size(); i++) {
						if (chapterStartPositions.get(i) == position) {
							NBSEventTraceEngine.onItemClickExit();
							return;
						}
					}
				}
				DownloadListPopup.this.position=position;
				if(NetworkUtils.isNetworkAvailable(activity)){// 判断是否有网络
					// On a non-WiFi connection a stored "is_start_234cache" preference downloads
					// after a warning toast, "isgoonvideo" downloads silently, and otherwise
					// DialogActivity asks the user.
					if(!"WIFI".equals(NetworkUtils.getNetworkType(activity))){ // 判断是否是wifi网络
						if(SpUtils.getBoolean(activity,"is_start_234cache", false)){ // 判断是否允许2g3g4g缓存视频
							Toast toast = Toast.makeText(activity, activity.getString(AppResources.StringResources.allow234_warn), Toast.LENGTH_LONG);
							if(!(toast instanceof  Toast)){
								toast.show();
							}else{
								VdsAgent.showToast(toast);
							}
							checkVipAndDownload(position);
						}else{
							if (SpUtils.getBoolean(activity, "isgoonvideo", false)) {
								//非wifi状态,用户设置了2g,3g,4g是否允许缓存,观看并缓存本节视频
								checkVipAndDownload(position);
							}else{
								//非wifi状态打开dialog页面,并选择是否本节视频观看并缓存
								openDialogActivity();
							}
						}
					}else{
						checkVipAndDownload(position);
					}
				}else{
					// Without any network nothing is queued; only a toast is shown.
					Toast toast = Toast.makeText(activity, activity.getString(AppResources.StringResources.ssx_no_net), Toast.LENGTH_LONG);
					if(!(toast instanceof  Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}
				NBSEventTraceEngine.onItemClickExit();
			}

		});
	}

	/**
	 * Type 0 lectures are downloadable by everyone; any other type only for VIP users.
	 */
	private void checkVipAndDownload(int position) {
		if(((lectures.get(position).getType()!=0) && userVideoInfo.isVipUser())||lectures.get(position).getType()==0){
			downloadLecture(position);
		}else{
			ToastUtils.showToast(activity, "vip视频，非vip用户暂不提供下载，请开通会员下载", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Two row types: 0 for chapter headers, which PinnedSectionListView keeps pinned at the top
	 * while scrolling, and 1 for lectures.
	 */
	private class DownloadListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater inflater;

		public DownloadListAdapter() {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Header rows are added to the lecture count only in chapter mode. Example: 5 lectures
			// in 2 chapters give 7 rows.
			if (userVideoInfo != null && userVideoInfo.isShowChapterName())
				return lectureCount + chapterTitles.size();
			return lectureCount;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			if (userVideoInfo != null && userVideoInfo.isShowChapterName())
			{
				if (position == 0)// 第一个总是章节标题
					return 0;

				for (int i = 0; i < chapterStartPositions.size(); i++) {
					if (position == chapterStartPositions.get(i)) {
						return 0;
					}
				}

				return 1;
			}

			return 1;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only chapter header rows stick to the top of the list.
			return viewType == 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself; callers look up lectures and titles by position rather
			// than through this value.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			TitleHolder titleHolder = null;
			int type = getItemViewType(position);
			// Holders are cached in the view tag so recycled rows skip findViewById; the recycled
			// view's holder type matches because the list reuses views per view type.
			if (convertView == null) {
				switch (type) {
				case 0:
					titleHolder = new TitleHolder();
					convertView = inflater.inflate(
							AppResources.LayoutResources.download_title_lv_item, parent, false);
					titleHolder.titleView = (TextView) convertView
							.findViewById(AppResources.IdResources.tv_video_title);
					convertView.setTag(titleHolder);
					break;
				case 1:
					itemHolder = new ItemHolder();
					convertView = inflater.inflate(
							AppResources.LayoutResources.download_lv_item, parent, false);
					itemHolder.titleView = (TextView) convertView
							.findViewById(AppResources.IdResources.tv_video_title);
					itemHolder.cacheStateView = (TextView) convertView.findViewById(AppResources.IdResources.tv_show_downloadCacheState);
					itemHolder.stateIcon=(ImageView) convertView.findViewById(AppResources.IdResources.iv_video_state_1);
					itemHolder.sizeView=(TextView) convertView.findViewById(AppResources.IdResources.tv_download_size);
					convertView.setTag(itemHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					titleHolder = (TitleHolder) convertView.getTag();
					break;
				case 1:
					itemHolder = (ItemHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}

			switch (type) {
			case 0:
				if (position == 0) {
					titleHolder.titleView.setText(chapterTitles.get(0));
					return convertView;
				}
				for (int i = 0; i < chapterStartPositions.size(); i++) {
					if (position == chapterStartPositions.get(i)) {
						// Title i+1 because chapterStartPositions entry i marks the second and
						// later chapters; row 0 was handled above with title 0.
						titleHolder.titleView.setText(chapterTitles.get(i + 1));
						return convertView;
					}
				}
				break;
			case 1:
				 itemHolder.titleView.setText(
						 lectures.get(position).lectureName);
				 itemHolder.sizeView.setText(lectures.get(position).getVideoSize());
				 // The stored download state string for this lecture id drives the
				 // label-versus-size choice below.
				 String state = downloadVideoDao.getDownloadState(lectures.get(position).getId());

				// Watch state: a record with isFinish 1 gets the finished icon and color; an
				// unfinished record, no record, or no logged-in user (id 0 or below) get the other
				// pair.
				if(userVideoInfo.getUserId()>0){
					//id，uid，context
					UploadBean uploadBean=UploadDao.getInstance().getUploadBean(lectures.get(position).getId(),
							 userVideoInfo.getUserId(),activity);
					if(uploadBean!=null){
						 if(uploadBean.getIsFinish()==1){
							 itemHolder.stateIcon.setImageResource(AppResources.DrawableResources.xiazai_1_3x);
							 itemHolder.titleView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.pop_down_videoname_yikan_tv));
						 }else{
							 itemHolder.stateIcon.setImageResource(AppResources.DrawableResources.xiazai_2_3x);
							 itemHolder.titleView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.pop_down_videoname_weikan_tv));
						 }
					 }else{ //没有观看记录
						 itemHolder.stateIcon.setImageResource(AppResources.DrawableResources.xiazai_2_3x);
						 itemHolder.titleView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.pop_down_videoname_weikan_tv));
					 }
				 }else{
					 itemHolder.stateIcon.setImageResource(AppResources.DrawableResources.xiazai_2_3x);
					 itemHolder.titleView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.pop_down_videoname_weikan_tv));
				 }

					 // "" and "1" show the file size, "true" shows a cached label, "false"
					 // (written when a download is queued) shows a downloading label. Any other
					 // value leaves visibility as the recycled view had it.
					 if("".equals(state)){
						 itemHolder.cacheStateView.setVisibility(View.GONE);
						 itemHolder.sizeView.setVisibility(View.VISIBLE);
					 }else if("true".equals(state)){
						 itemHolder.cacheStateView.setVisibility(View.VISIBLE);
						 itemHolder.sizeView.setVisibility(View.GONE);
						 itemHolder.cacheStateView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.video_state_yilixian_bg));
						 itemHolder.cacheStateView.setText("已缓存");
					 }else if("false".equals(state)){
						 itemHolder.cacheStateView.setVisibility(View.VISIBLE);
						 itemHolder.sizeView.setVisibility(View.GONE);
						 itemHolder.cacheStateView.setText("下载中");
						 itemHolder.cacheStateView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.video_state_dowing_bg));
					 }else if("1".equals(state)){
						 itemHolder.cacheStateView.setVisibility(View.GONE);
						 itemHolder.sizeView.setVisibility(View.VISIBLE);
					 }

				 // An empty size string hides the size view regardless of the state above.
				 if(TextUtils.isEmpty(lectures.get(position).getVideoSize())){
					 itemHolder.sizeView.setVisibility(View.GONE);
				 }

				break;
			default:
				break;
			}
			return convertView;
		}
	}

	private class TitleHolder {
		TextView titleView;
	}

	private class ItemHolder {
		ImageView stateIcon;
		TextView sizeView;
		TextView titleView;
		TextView cacheStateView;
	}

	/**
	 * Copied from the host in the constructor; decides whether the external SD card is considered
	 * at all.
	 */
	private boolean hasExtSdCard=false;

	/**
	 * Storage choice: external card expected, inserted and writable goes to SD; inserted but not
	 * writable goes to internal storage; expected but not inserted shows the host's choose dialog
	 * and queues nothing; no external card goes to internal storage.
	 */
	public void downloadLecture(int position) {
		if(hasExtSdCard){//如有SdCard,则进行下一步判断
			if (SdCardUtils.hasSdCard(activity)) {//当前是否插入SdCard
				if(SdCardUtils.isSdCardWritable(activity)){//当前Sdcard是否具有可读可写的权限
					requestDownloadUrl(lectures.get(position),true,position);//有权限,则将视频缓存到Sdcard
				}else{//无可读可写的权限,将视频缓存到内部
					requestDownloadUrl(lectures.get(position),false,position);
				}
			}else{
				if ("VideoPlay".equals(pageType)){
					((VideoPlayActivity)activity).showChooseDialog();//未插入SdCard,弹出选择对话框
				}else {
					((NewHasCacheActivity) activity).showChooseDialog();//未插入SdCard,弹出选择对话框
				}
			}
		}else{//无外置Sdcard,将视频缓存到内部
			requestDownloadUrl(lectures.get(position),false,position);
		}
	}

	/**
	 * 非wifi状态下打开对话框页面，由用户选择是否缓存
	 */
	public void openDialogActivity() {
		Intent intent = new Intent(activity, DialogActivity.class);
		((Activity) activity).startActivityForResult(intent, 0);
	}

	/**
	 * Re-reads the badge count and redraws rows so each lecture row re-reads its download state
	 * from downloadVideoDao.
	 */
	public void refreshDownloadState() {
		if(downloadCountText!=null){
			if(downloadManager.getDownloadCount()>0){
				downloadCountText.setVisibility(View.VISIBLE);
				if(downloadManager.getDownloadCount()>99){
					downloadCountText.setText("99+");
				}else{
					downloadCountText.setText(downloadManager.getDownloadCount()+"");
				}
			}else {
				downloadCountText.setVisibility(View.INVISIBLE);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One entry per successful add; its size is saved under "downloadsize".
	 */
	public List<Integer> downloadedPositions = new ArrayList<Integer>();
	private TextView choosePathText;
	private TextView titleText;


	/** 解析视频链接并加入下载列表 */

	private void requestDownloadUrl(Video.Lecture lecture,boolean isInSdCard,int position) {
		// Both ids are required for the URL request; if either is empty the tap does nothing.
		String uu = lecture.getLsUuId();
		String vu = lecture.getLsVideoId();

		if (!TextUtils.isEmpty(uu)&& !TextUtils.isEmpty(vu)){

			ArrayList<Param> paramArrayList = new ArrayList<>();

			Param useridParm = new Param("user",uu);
			Param videoidParm = new Param("video",vu);
			Param vtypeParm = new Param("vtype","mp4");
			// Stored offset between the local clock and the server timestamp; 0 means it has not
			// been fetched, so an offset of exactly 0 also triggers a fetch.
			long letimestamp = SpUtils.getLong(activity,"letimestamp",0l);
			if (letimestamp==0){
				//得到时间戳 再继续请求
				fetchTimestampThenRequest(lecture,isInSdCard,position);
			}else {
				//计算时间戳
				int ts = (int) ((System.currentTimeMillis()-letimestamp)/1000);
				Param tsParm = new Param("ts",ts);

				paramArrayList.add(useridParm);
				paramArrayList.add(videoidParm);
				paramArrayList.add(vtypeParm);
				paramArrayList.add(tsParm);
				//排序 签名
				Collections.sort(paramArrayList, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareByKey((Param)o1,(Param)o2);
					}

					public int compareByKey(Param p1, Param p2){
						return p1.getKey().compareTo(p2.getKey());
					}
				});
				// Concatenates key and value with no separators in sorted order, e.g.
				// "ts5user<uu>video<vu>vtypemp4", then appends the environment's secret.
				StringBuffer signatureRequestString = new StringBuffer();
				for (Param param:paramArrayList){
					signatureRequestString.append(param.getKey()+param.getValue());
				}
				if(DownloadActions.env==1){
					signatureRequestString.append("YOUR_SIGN_SECRET_1");
				}else{
					signatureRequestString.append("YOUR_SIGN_SECRET_2");
				}
				// The signature is sent with the same four values, so the server can rebuild this
				// string.
				String hmaced = SignUtils.sign(signatureRequestString.toString());
				VideoApi.getInstance().getLeDownloadUrl(uu,vu,"mp4",ts,hmaced).enqueue(new Callback<LeTVPlayUrlBean>() {
					@Override
					public void onResponse(Call<LeTVPlayUrlBean> call, Response<LeTVPlayUrlBean> response) {
						if(response.body()!=null){
							LeTVPlayUrlBean leTVPlayUrlBean =response.body();
							// Only code 0 proceeds; the main URL of the second video entry is
							// Base64-decoded into the download address.
							if (leTVPlayUrlBean.getCode()==0){
								String mainUrl =leTVPlayUrlBean.getData().getVideo_list().getVideo_2().getMain_url();
								final String videourl = new String(Base64.decode(mainUrl,64));
								// Course and category fields are re-read from the host when the
								// response arrives, not when the tap happened.
								if ("VideoPlay".equals(pageType)){
									diccodeId = ((VideoPlayActivity)activity).diccodeId;
									courseId = ((VideoPlayActivity)activity).courseId;
									sku = ((VideoPlayActivity)activity).sku;
									diccodeName = ((VideoPlayActivity)activity).diccodeName;
									coursePicUrl = ((VideoPlayActivity)activity).coursepicurl;
								} else {
									courseId = ((NewHasCacheActivity)activity).courseId;
									diccodeId = ((NewHasCacheActivity)activity).diccodeId;
									sku = ((NewHasCacheActivity)activity).sku;
									diccodeName = ((NewHasCacheActivity)activity).diccodeName;
									coursePicUrl = ((NewHasCacheActivity)activity).coursepicurl;
								}
								//校验课程
								if (CourseAccessManager.getInstance().isCourseAvailable(activity,diccodeId,courseId)){
									// The lecture is re-read by position rather than taken from
									// the parameter, so the result assumes lectures has not
									// changed while the request was pending.
									Video.Lecture lecture = lectures.get(position);
									String videoId=String.valueOf(lecture.id);
									String videoUrl = lecture.videoUrl;
									String uu = lecture.getLsUuId();
									String vu = lecture.getLsVideoId();
									VideoFileUtils.formatVideoUrl(videoUrl);
									String lectureName = lecture.lectureName;
									String lecturePath = lecture.getLectureHandoutsUrl();
									String videosize=lecture.videoSize;
									int duiaId=lecture.id;

									// Network is checked again because connectivity may have
									// dropped during the request.
									if (!NetworkUtils.isNetworkAvailable(activity)){
										ToastUtils.showToast(activity, activity.getResources().getString(AppResources.StringResources.ssx_no_net), Toast.LENGTH_SHORT);
									}else {
										boolean videoSave=isInSdCard;
										String parentFilePathDir = VideoFileUtils.getVideoDir(activity, lecture, videoSave);
										// Target file is <video dir>/<lecture id>.mp4, where the
										// directory depends on the SD-card choice.
										String currentVideoPath = parentFilePathDir + "/" + videoId+".mp4";

										VideoFileUtils.prepareFile(currentVideoPath);
										Log.e("Pop_download","getLeDownloadUrl downloadpath :"+currentVideoPath+" videourl："+videourl+" sku："+sku+" userid："+userId);

										// addResult stays 0 if addNewDownload throws, which leads to the
										// generic error toast. A return of 1 means newly added; 2
										// means already in the manager, split into finished or
										// still in progress.
										int addResult=0;
										try {
											addResult= downloadManager.addNewDownload(videoId, videoId,videourl, lectureName, currentVideoPath, true, false,null,lecturePath,String.valueOf(diccodeId),sku,diccodeId,courseId,diccodeName,coursePicUrl,videosize);
										} catch (DbException e) {
											Log.e("Pop_download","addNewDownload"+e.getMessage());
										}
										if(addResult==1){
											Toast toast = Toast.makeText(activity,"成功添加到缓存列表~",Toast.LENGTH_SHORT);
											if(!(toast instanceof  Toast)){
												toast.show();
											}else{
												VdsAgent.showToast(toast);
											}
											// A database row is written only when none exists for
											// this id, with state "false" so the list shows it as
											// downloading.
											if(downloadVideoDao.hasVideo(Integer.valueOf(videoId))){
											}else{  //保存到下载视频数据库
												DownLoadVideo downLoadVideo=new DownLoadVideo();
												downLoadVideo.setDuiaId(duiaId);
												downLoadVideo.setTitle(lectureName);
												downLoadVideo.setSkuId(sku);
												downLoadVideo.setDiccodeId(diccodeId);
												downLoadVideo.setDiccodeName(diccodeName);
												downLoadVideo.setCourseId(courseId);
												downLoadVideo.setVideoSize(videosize);
												downLoadVideo.setVideoPath(videoUrl);
												downLoadVideo.setLecturePath(lecturePath);
												downLoadVideo.setUserId(userId);
												downLoadVideo.setIsSavedSD(videoSave);
												downLoadVideo.setFilePath(currentVideoPath);

												downLoadVideo.setUu(uu);
												downLoadVideo.setVu(vu);

												downLoadVideo.setDownloadState("false");
												downLoadVideo.setChapterId(lecture.getChapterId());
												downLoadVideo.setCoursePicPath(coursePicUrl);
												// Chapter index and name are stored only in chapter
												// mode and only if the lecture's chapter is found.
												if(userVideoInfo.isShowChapterName()){
													int chapterIndex=videoListDao.getChapterIndex(lecture,activity);
													Video.Chapters chapter=videoListDao.getChapterOfLecture(activity, duiaId);
													if(chapter!=null){
														chapterName=chapter.getChapterName();
														downLoadVideo.setMyChapterId(chapterIndex);
														downLoadVideo.setChapterName(chapterName);
													}
												}
												downLoadVideo.setVideoLength(lectures.get(position).videoLength);
												downLoadVideo.setStudyNum(lectures.get(position).studyNum);
												downloadVideoDao.addVideo(downLoadVideo);
											}
											// Notes, the saved count and the statistics report
											// follow only a newly added download.
											downloadLecturePdf(position);
											downloadedPositions.add(position);
											SpUtils.putInt(activity,"downloadsize",downloadedPositions.size());
											//统计
											StatisticsReporter.reportDownload(userVideoInfo.getUserId(), videoId, diccodeName, userVideoInfo.getSkuId(),lectures.get(position).getType());

										}else if(addResult==2){
											if(downloadVideoDao.isDownloadFinished(Integer.valueOf(videoId))){
												ToastUtils.showToast(activity, activity.getString(AppResources.StringResources.cache_video_down), Toast.LENGTH_SHORT);
											}else{
												ToastUtils.showToast(activity, activity.getString(AppResources.StringResources.cache_video_exits), Toast.LENGTH_SHORT);
											}
										}else{
											ToastUtils.showToast(activity, activity.getString(AppResources.StringResources.cache_video_exception), Toast.LENGTH_SHORT);
										}

										// The low-space warning runs after every outcome,
										// including duplicates and failures; below 500 in the unit
										// StorageUtils reports, a toast is shown.
										if(videoSave){//选择缓存到Sdcard,进行Sdcard容量判断
											if(StorageUtils.getSdCardAvailableSize(activity)<500){
												ToastUtils.showToast(activity, activity.getString(AppResources.StringResources.cache_size_less_500), Toast.LENGTH_LONG);
											}
										}else{//内存容量判断
											if(StorageUtils.getInternalAvailableSize()<500){
												ToastUtils.showToast(activity, activity.getString(AppResources.StringResources.cache_size_less_500), Toast.LENGTH_LONG);
											}
										}
										//更新缓存列表显示的数目
										if(downloadCountText!=null){
											if(downloadManager.getDownloadCount()>0){
												downloadCountText.setVisibility(View.VISIBLE);
												if(downloadManager.getDownloadCount()>99){
													downloadCountText.setText("99+");
												}else{
													downloadCountText.setText(downloadManager.getDownloadCount()+"");
												}
											}else {
												downloadCountText.setVisibility(View.INVISIBLE);
											}
										}
										// Redraws rows so the new "false" state appears as
										// downloading.
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Call<LeTVPlayUrlBean> call, Throwable throwable) {
						// A failed URL request is only logged; the user gets no feedback.
						Log.e("Pop_download","throwable:"+throwable.toString());
					}
				});
			}
		}
	}

	/**
	 * Fetches the server timestamp, stores the clock offset and re-enters requestDownloadUrl,
	 * which then takes the signing branch. A failed call or nonzero state ends the attempt
	 * silently.
	 */
	private void fetchTimestampThenRequest(final Video.Lecture lecture, final boolean isInSdCard, final int position) {
		ApiServiceProvider.getService(activity).getTimestamp().enqueue(new Callback<BaseModle<TimestampBean>>() {
			@Override
			public void onResponse(Call<BaseModle<TimestampBean>> call, Response<BaseModle<TimestampBean>> response) {
				BaseModle<TimestampBean> baseModle = response.body();
				if (baseModle!=null&&baseModle.getState()==0){
					long  timestamp =baseModle.getResInfo().getTimestamp();
					long localTime = System.currentTimeMillis();
					// Offset = local minus server; the ts calculation subtracts it from the
					// current local time.
					long let = localTime - timestamp;
					SpUtils.putLong(activity,"letimestamp",let);
					requestDownloadUrl(lecture,isInSdCard,position);
				}
			}

			@Override
			public void onFailure(Call<BaseModle<TimestampBean>> call, Throwable throwable) {

			}
		});
	}

	String pdfDirPath;
	FileDownloadCallback<ResponseBody> downloadCallback;

	/**
	 * Puts the lecture's PDF notes at <external
	 * storage>/Android/data/<package>/files/lecture/<id>.pdf. If a cached copy is recorded, it is
	 * copied there, the cache file deleted and the record updated to saved; otherwise the PDF is
	 * downloaded and a new saved record is written on success.
	 */
	public void downloadLecturePdf(final int position){
		pdfDirPath = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ activity.getPackageName() + "/files/" + "lecture/";
		LectureNotesDao lectureNotesDao = LectureNotesDao.getInstance();

		LectureNotes lectureNotes= lectureNotesDao.getLectureNotes(activity,lectures.get(position).getId());
		if(lectureNotes!=null&&lectureNotes.isCache()){
			FileUtils.copyFile(lectureNotes.getCachPath(),pdfDirPath+ String.valueOf(lectures.get(position).getId())+".pdf");
			FileUtils.deleteFile(lectureNotes.getCachPath());
			lectureNotes.setCachPath("");
			lectureNotes.setSavePath(pdfDirPath+String.valueOf(lectures.get(position).getId())+".pdf");
			lectureNotes.setSave(true);
			lectureNotes.setCache(false);
			Log.e("Pop_download","downloadLecturePdf:"+lectureNotes.getSavePath());
			lectureNotesDao.updateLectureNotes(activity,lectureNotes);
		}else{
			Observable<ResponseBody> observable = ApiServiceProvider.getDownloadService(activity).downloadFile(lectures.get(position).getLectureHandoutsUrl());
			downloadCallback = new FileDownloadCallback<ResponseBody>(
					pdfDirPath, String.valueOf(lectures.get(position).id)+".pdf") {
				@Override
				public void onProgress(long fileSize,long result) {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onError(Throwable e) {
					Log.e("Pop_download","e:"+e.toString());
				}

				@Override
				public void onSuccess(ResponseBody result) {
					if(result!=null){
						saveFile(result);
						LectureNotes lectureNotes=new LectureNotes();
						lectureNotes.setCache(false);
						lectureNotes.setSave(true);
						lectureNotes.setId(lectures.get(position).getId());
						lectureNotes.setSavePath(pdfDirPath+String.valueOf(lectures.get(position).id)+".pdf");
						lectureNotes.setCachPath("");
						lectureNotes.setChapterid(lectures.get(position).getChapterId());
						lectureNotes.setCourseId(lectures.get(position).getCourseId());
						lectureNotes.setLectureName(lectures.get(position).getLectureName());
						lectureNotes.setUrl(lectures.get(position).getLectureHandoutsUrl());
						Log.e("Pop_download","downloadLecturePdf:"+lectureNotes.getSavePath());
						LectureNotesDao.getInstance().saveLectureNotes(activity,lectureNotes);
					}
				}
			};
			// Both subscription and callbacks run on the IO scheduler, so onSuccess writes the
			// file and the notes record off the main thread.
			observable.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(new RxDownloadSubscriber<ResponseBody>(downloadCallback));
		}

	}
}
