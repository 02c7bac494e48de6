/*
 * Tracks unfinished video downloads: entries are loaded from an xUtils database when the manager
 * is built, and new ones are started through xUtils HttpUtils with the caller's callback wrapped
 * in DownloadCallBack. On every event that wrapper copies the handler's state into the entry,
 * saves it, and forwards the event to the caller's callback and the one static listener. On
 * success or failure it also sends the broadcast that DownloadFinishReceiver counts. The in-memory
 * downloadInfos list and the retryCounts map keyed by video id are shared by all methods and are
 * updated together when entries are added or removed.
 */
package com.evdanix.video.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.callback.MessageCallback;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.db.CourseDao;
import com.evdanix.video.db.DatabaseManager;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.utils.DeviceInfo;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {
	// 可同时下载的线程数(HttpHandler数)
	private int threadPoolSize = 3;
	private DbUtils dbUtils;
	private Context context;

	private List<DownloadInfo> downloadInfos;
    /**
     * Per-video retry counter keyed by getVideoId. It is set to 0 when an entry is loaded or
     * added, raised by one on each failure, and dropped when the entry is deleted or completes.
     */
    private HashMap<String, Integer> retryCounts=new HashMap<String, Integer>();
    
	/**
	 * Static, so one listener receives events from every DownloadCallBack of every manager
	 * instance; setDownloadListener replaces it.
	 */
	private static DownloadListener listener;//下载监听
	DownloadManager(Context context) {
		// The converter is registered before DbUtils is created and before the first query, so the
		// state column is read and written as an integer through StateColumnConverter.
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class,
				new StateColumnConverter());
		this.context = context;
		dbUtils = DbUtils.create(this.context, "shejujun_download_xutils.db",
				3, new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
						// Only the step to schema version 3 is handled, and it adds the bakUrl
						// text column; a failure is logged and the database is used as it is.
						if (newVersion == 3 && newVersion > oldVersion) {
							try {
								db.execNonQuery("ALTER TABLE com_evdanix_video_download_DownloadInfo ADD COLUMN bakUrl text ;");
							} catch (DbException e) {
								Log.e("DownloadManager", "DownloadManager db upgrade e:" + e.toString());
							}
						}
					}
				});

		try {
			// Completed entries stay out of the list. A DbException leaves downloadInfos null,
			// which the check below turns into an empty list.
			downloadInfos = dbUtils.findAll(Selector.from(DownloadInfo.class).where("state", "!=",
					HttpHandler.State.SUCCESS));
		} catch (DbException e) {

		}
		if (downloadInfos == null) {
			downloadInfos = new ArrayList<DownloadInfo>();
		}
		// Every entry restored after a restart begins with zero retries.
		for(DownloadInfo info:downloadInfos){//重启
			retryCounts.put(info.getVideoId(), 0);
		}
	}

	public int getDownloadCount() {
		return downloadInfos.size();
	}

	/**
	 * Returns null when the list is empty or the index is at or past the end.
	 */
	public DownloadInfo getDownloadInfo(int index) {
		return (downloadInfos.size() > 0 && index < downloadInfos.size()) ? downloadInfos.get(index)
				: null;
	}

	/**
	 * Returns 2 when the video is already recorded in DownloadVideoDao with a status other than
	 * "1", -1 when downloadUrl is empty, and 1 after the download is started, listed and saved.
	 * videoId must parse as a number, since it goes through Integer.valueOf and Long.valueOf.
	 */
	public int addNewDownload(String videoId, String videoName, String downloadUrl,
			String fileName, String savePath,boolean autoResume,boolean autoRename, RequestCallBack<File> callback,String vineUrl,String bakUrl,int skuId,int diccodeId,int courseId,String diccodeName,String picpath,String videoSize) throws DbException {
		DownloadVideoDao downloadVideoDao= new DownloadVideoDao(context);

		if(downloadVideoDao.exists(Integer.valueOf(videoId))){//说明已存在
			String status=downloadVideoDao.getStatus(Integer.valueOf(videoId));
			// A record with status "1" is deleted so the video can be queued again; any other
			// status makes the call return 2 without changing anything.
			if(status.equals("1")){
				downloadVideoDao.delete(Integer.valueOf(videoId));
			}else {
				return 2;
			}

		}

		if(FileUtils.exists(savePath)){
		}
		if(TextUtils.isEmpty(downloadUrl)){
			Log.e("DownloadManager", "addNewDownload 下载url为空");
			return -1;
		}
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setId(Long.valueOf(videoId));
		downloadInfo.setDownloadUrl(downloadUrl);
		// getVideoId, used as the retry-count key and to mark the video finished, holds the video id.
		downloadInfo.setVideoId(videoId);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(savePath);
		
		downloadInfo.setSkuId(skuId);
		downloadInfo.setDiccodeId(diccodeId);
		downloadInfo.setDiccodeName(diccodeName);
		downloadInfo.setPicpath(picpath);
		downloadInfo.setCourseId(courseId);
		downloadInfo.setVideoSize(videoSize);
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(threadPoolSize);
		// This first request passes true for resume and rename whatever the arguments are. The
		// stored autoResume and autoRename flags take effect when startDownload restarts the
		// entry.
		HttpHandler<File> handler = http.download(downloadUrl, savePath, true, true,
				new DownloadCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		// The entry is listed and saved only after the handler exists, so the saved state is the
		// handler's.
		downloadInfos.add(downloadInfo);

		dbUtils.saveBindingId(downloadInfo);
		retryCounts.put(downloadInfo.getVideoId(), 0);
		return 1;
	}

	/**
	 * Each call builds a new HttpUtils and handler and replaces the one the entry holds. It does
	 * not cancel the old handler, which is why restartDownloads pauses everything first.
	 */
	public void startDownload(DownloadInfo downloadInfo, RequestCallBack<File> callBack)
			throws DbException {

		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(threadPoolSize);

		HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
				downloadInfo.isAutoRename(), new DownloadCallBack(downloadInfo, callBack));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		dbUtils.saveOrUpdate(downloadInfo);
	}
	
	/**
	 * Counts rows in the database, not the in-memory list, whose state column holds WAITING; a
	 * DbException yields 0.
	 */
	public long getWaitingCount(){
		long count=0;
		try {
			count=dbUtils.count(Selector.from(DownloadInfo.class).where("state", "==",
					HttpHandler.State.WAITING));
		}catch(DbException e){
			
		}
		return count;
	}
	public void restartDownloads() {

		// Runs only when a network is available and it is wifi or the "is_start_234cache"
		// preference is on. Pausing first cancels every live handler, so resumeAll can start a
		// fresh one per entry without the old request still running. A DbException from pausing is
		// printed, and resuming still happens.
		if(NetworkUtils.isNetworkAvailable(context)){
			if(NetworkUtils.isWifi(context)|| SpUtils.getBoolean(context, "is_start_234cache", false)){
				try {
					pauseAll();
				} catch (DbException e) {
					e.printStackTrace();
				}
				resumeAll();
			}
		}
	
	}
	/**
	 * An index outside the list makes List.get throw IndexOutOfBoundsException.
	 */
	public void deleteDownload(int index) throws DbException {

		DownloadInfo downloadInfo = downloadInfos.get(index);
		deleteDownload(downloadInfo);

	}

	/**
	 * Cancels the live request, then removes the entry from the list, the retry map, the database
	 * and the disk, in that order.
	 */
	public void deleteDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		this.downloadInfos.remove(downloadInfo);
		this.retryCounts.remove(downloadInfo.getVideoId());
		dbUtils.delete(downloadInfo);
		FileUtils.delete(downloadInfo.getFileSavePath());

	}

	/**
	 * When there is no live handler to cancel, the state is set to CANCELLED directly before the
	 * row is saved.
	 */
	public void cancelDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
		dbUtils.saveOrUpdate(downloadInfo);
	}

	/**
	 * Applies the cancelDownload rule to every entry, then saves the whole list in one batch.
	 */
	public void pauseAll() throws DbException {
		for (DownloadInfo downloadInfo : this.downloadInfos) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				downloadInfo.setState(HttpHandler.State.CANCELLED);
			}
		}
		dbUtils.saveOrUpdateAll(this.downloadInfos);

	}

	/**
	 * Removes every entry whose state is SUCCESS from the list and the retry map and marks its
	 * video finished in DownloadVideoDao. The iterator's remove keeps the loop valid while the
	 * list shrinks. It returns the live list itself, so later changes by the manager show through
	 * to the caller.
	 */
	public List<DownloadInfo> removeCompletedDownloads() {
		Iterator<DownloadInfo> it = this.downloadInfos.iterator();
		while (it.hasNext()) {
	
			DownloadInfo temp = it.next();
			if (temp.getState() == HttpHandler.State.SUCCESS) {
				//移除完成任务
				it.remove();
				this.retryCounts.remove(temp.getVideoId());
				DownloadVideoDao dao=new DownloadVideoDao(context);
				// Writes the finished flag as the string "true".
				dao.updateFinished(Integer.valueOf(temp.getVideoId()), "true");
			}
        
		}

		return this.downloadInfos;
	}

	public void resumeAll() {
		if(NetworkUtils.isNetworkAvailable(context)){
			try {
				for (DownloadInfo downloadInfo : this.removeCompletedDownloads()) {
	
					// Placeholder with empty handlers, used for an entry that has no handler and
					// so no caller callback to carry over.
					RequestCallBack<File> callback = new RequestCallBack<File>() {
	
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
	
						}
	
						@Override
						public void onFailure(HttpException error, String msg) {
	
						}
					};
	
					if (downloadInfo.getHandler() != null) {
						// Reuse the caller's callback inside the old handler's wrapper so existing
						// listeners keep receiving progress.
						callback = ((DownloadCallBack) downloadInfo.getHandler().getRequestCallBack()).callBack;
					}
					// startDownload overwrites this state with the new handler's state before
					// saving.
					downloadInfo.setState(HttpHandler.State.WAITING);
					startDownload(downloadInfo, callback);
				}
			} catch (DbException e) {

			}
		}
	}

	/**
	 * Entries without a handler keep their stored state, and all entries are then saved in one
	 * batch.
	 */
	public void updateStates() throws DbException {
		for (DownloadInfo downloadInfo : this.downloadInfos) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
				Log.e("DownloadManager", "状态:" + downloadInfo.getState().toString());
			}
		}
		dbUtils.saveOrUpdateAll(this.downloadInfos);
	}

	/**
	 * Wraps the caller's callback for one entry. Each event first refreshes the entry's state from
	 * its handler and saves it, then notifies the wrapped callback and then the static listener,
	 * so both see an up-to-date row. The user tag lives on the wrapped callback and reads as null
	 * when there is none.
	 */
	public class DownloadCallBack extends RequestCallBack<File> {

		private RequestCallBack<File> callBack;
		private DownloadInfo downloadInfo;

		public void setCallBack(RequestCallBack<File> callBack) {
			this.callBack = callBack;
		}

		private DownloadCallBack(DownloadInfo downloadInfo, RequestCallBack<File> callBack) {
			this.callBack = callBack;
			this.downloadInfo = downloadInfo;
		}

		@Override
		public Object getUserTag() {
			return callBack == null ? null : callBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (callBack != null)
				callBack.setUserTag(userTag);
		}
		@Override
		public void onStart() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}

			if (callBack != null)
				callBack.onStart();

			if(listener!=null){
				listener.onStart();
			}
		}
		@Override
		public void onCancelled() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}

			if (callBack != null)
				callBack.onCancelled();

			if(listener!=null){
				listener.onCancelled();
			}
			
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			// total and current are stored as file length and progress on every progress event, so
			// the saved row tracks how far the file got.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			try {
				dbUtils.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}

			if (callBack != null)
				callBack.onLoading(total, current, isUploading);

			if(listener!=null){
				listener.onLoading(total, current, isUploading);
			}
			
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
				
			}
			CourseDao courseDao=new CourseDao(context);
			DownLoadCourse downLoadCourse=new DownLoadCourse();
			downLoadCourse.setPicpath(downloadInfo.getPicpath());
			downLoadCourse.setDiccodeName(downloadInfo.getDiccodeName());
			downLoadCourse.setDiccodeId(downloadInfo.getDiccodeId());
			downLoadCourse.setSkuId(downloadInfo.getSkuId());
			downLoadCourse.setCourseId(downloadInfo.getCourseId());
			// A diccode id of -1 makes the course id the key instead. Either way, a DownLoadCourse
			// row is inserted only if none exists yet for that key.
			if(downloadInfo.getDiccodeId()!=-1){
				
				if(!courseDao.hasDiccode(downloadInfo.getDiccodeId())){
					
					courseDao.insert(downLoadCourse);
				
				}
				
			
			}else{
				if(!courseDao.hasCourse(downloadInfo.getCourseId())){
					courseDao.insert(downLoadCourse);
				}
				
			}
			// Called after the state refresh above, so this entry, once its handler reports
			// SUCCESS, is dropped from the list and marked finished before callers are notified.
			removeCompletedDownloads();
			if (callBack != null)
				callBack.onSuccess(responseInfo);
			
				ToastUtils.show(context, downloadInfo.getFileName() + ",下载完成", Toast.LENGTH_SHORT);

			Log.e("DownloadManager", "fileName:" + downloadInfo.getFileName() + " videoId:"
						+ downloadInfo.getVideoId() + " videoLength:" + downloadInfo.getFileLength()
						+ " downloadUrl:" + downloadInfo.getDownloadUrl());
			if (messageCallback != null) {
				notifyCallback(messageCallback, downloadInfo.getVideoId());
			}

			if(listener!=null){
				listener.onSuccess();
			}
			
			// DownloadFinishReceiver counts this broadcast toward the total stored in the
			// "downloadsize" preference.
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + DownloadActions.ACTION_DOWNLOAD_SUCCESS);
			context.sendBroadcast(intent);
			DatabaseManager.getInstance().refresh(context);
		}
		
		@Override
		public void onFailure(final HttpException error, final String msg) {
			// The file check, connectivity lookup and analytics event run on their own thread, so
			// the callback continues without waiting on them.
			Thread thread = new Thread() {
				public void run() {
					super.run();
					boolean isDownloading = false;
					try {
						isDownloading = FileUtils.checkFile(downloadInfo.getFileSavePath());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					String netType = "";
					if (networkInfo != null) {
						netType = networkInfo.getTypeName();
					}
					MobclickAgent.onEvent(context, "letvcdndownloaderror",
					downloadInfo.getFileName() + " "
							+ downloadInfo.getDownloadUrl() + " " + DeviceInfo.getSummary() + " "
							+ error.getExceptionCode() + " " + Build.VERSION.SDK + " "
							+ Build.MANUFACTURER + Build.MODEL + " "
							+ downloadInfo.getFileSavePath() + " " + isDownloading + " " + netType);

				}
			};
			thread.start();
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}

			try {
				dbUtils.saveOrUpdate(downloadInfo);

			} catch (DbException e) {
				Log.e("DownloadManager", " DbException:" + e.toString());
			}

			if (callBack != null)
				callBack.onFailure(error, msg);
			Map<String, String> map = new HashMap<String, String>();
			map.put("videoId", String.valueOf(downloadInfo.getVideoId()));
			map.put("skuId", String.valueOf(downloadInfo.getSkuId()));
			MobclickAgent.onEvent(context, "video_down_failure", map);
			Log.e("DownloadManager", "onfailure:" + error.toString() + " msg:" + msg + " videoId:"
					+ downloadInfo.getVideoId() + " fileName:" + downloadInfo.getFileName()
					+ " downloadProgress:" + downloadInfo.getProgress() + " videoLength:"
					+ downloadInfo.getFileLength() + " downloadUrl:" + downloadInfo.getDownloadUrl()
					+ " filePath:" + downloadInfo.getFileSavePath());
			if(listener!=null){
				listener.onFailure();
			}
			// The failure broadcast is counted by DownloadFinishReceiver the same way as the
			// success one.
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + DownloadActions.ACTION_DOWNLOAD_FAILURE);
			context.sendBroadcast(intent);
			if(retryCounts==null){
				retryCounts=new HashMap<String, Integer>();
			}else{
				retryCounts.put(downloadInfo.getVideoId(), retryCounts.get(downloadInfo.getVideoId()) + 1);
			}
				

		}
	}

	/**
	 * onSuccess uses this to pass the finished video id to the callback set through
	 * setMessageCallback.
	 */
	public void notifyCallback(MessageCallback callback, String videoId) {
		callback.onMessage(videoId);
	}

	private MessageCallback messageCallback;

	public void setMessageCallback(MessageCallback messageCallback) {
		this.messageCallback = messageCallback;
	}
	public static void setDownloadListener(DownloadListener downloadListener){
		listener=downloadListener;
	}
	public interface DownloadListener {
		 public void onStart();
		 public void onLoading(long total, long current,
		 boolean isUploading);
		 public void onSuccess();
		 public void onCancelled();
		 public void onFailure();
	}
	public List<DownloadInfo> getDownloadInfos() {
		return downloadInfos;
	}

	/**
	 * Stores HttpHandler.State in an INTEGER column. Writes use value() and cursor reads go back
	 * through State.valueOf(int). String values are parsed by constant name, with null kept as
	 * null.
	 */
	private class StateColumnConverter implements ColumnConverter<HttpHandler.State> {

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return convertFromCursor(cursor, index);
		}

		public HttpHandler.State convertFromCursor(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			return convertFromString(fieldStringValue);
		}

		public HttpHandler.State convertFromString(String fieldStringValue) {

			return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return convertToColumnValue(fieldValue);
		}

		public Object convertToColumnValue(HttpHandler.State fieldValue) {

			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {

			return ColumnDbType.INTEGER;
		}
	}
}
