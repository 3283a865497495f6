/*
 * Tracks downloads of media content and drives the transfers from a single process-wide instance.
 * Each download is a row in the SQLite table "records", mirrored in memory as a DownloadTask keyed
 * by content id. ThinDownloadManager runs the transfers and reports back through the
 * DownloadStatusListener callbacks, which update the task and its row. A connectivity receiver
 * pauses or restarts transfers as the network crosses the allowed threshold. A failed transfer is
 * handed to PlayUrlResolver, whose callback calls resumeTask with a fresh URL. Both maps and the
 * database writes are guarded by one shared lock, and getInstance returns null until initialize
 * has run.
 */
package com.melsadex.join.homed.download;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.log.NotificationHelper;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRecordManager implements DownloadStatusListener {
	static final String TAG = "b";

	/**
	 * Must run before any getInstance call; it builds the instance from the application context,
	 * loads the stored records and registers the network receiver.
	 */
	public static void initialize(Context context){
		instance = new DownloadRecordManager(context.getApplicationContext());
	}
	
	private DownloadRecordManager(Context context){
		recordDb = new ActivityHelper(context);
		prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// The default of 100 means only wifi or ethernet allows transfers unless the stored
		// preference lowers the threshold.
		allowedNetworkType = prefs.getInt("allowed_network_type", 100);
		
		appContext = context.getApplicationContext();
		// Set before loadRecords, because restoreTask reads networkType to decide whether a
		// restored task starts at once.
		networkType = getNetworkType(appContext);
		downloadManager = new ThinDownloadManager(3);
		
		downloadDir = context.getExternalFilesDir(null);
		
		loadRecords();
		// Registered after loading, so the first broadcast is compared against the networkType
		// read above.
		appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	private static DownloadRecordManager instance;
	public static DownloadRecordManager getInstance(){
		return instance;
	}
	
	SharedPreferences prefs;
	
	Context appContext;
	Gson gson = new Gson();
	
	
	ActivityHelper recordDb;
	ThinDownloadManager downloadManager;
	File downloadDir;
	
	int networkType = 0, allowedNetworkType = 100;
	final Object lock = new Object();
	
	/**
	 * Holds every known task, whatever its status; LinkedHashMap keeps load and add order for
	 * getAllTasks.
	 */
	private Map<Long, DownloadTask> tasks = new LinkedHashMap<Long, DownloadTask>(); // contentId 与 Task 的映射
	/**
	 * Holds only tasks with a running transfer, keyed by the id ThinDownloadManager.add returned;
	 * the listener callbacks find their task here.
	 */
	private Map<Integer, DownloadTask> activeTasks = new LinkedHashMap<Integer, DownloadTask>(); // downloadId 与 Task 的映射
	
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
			
			int type = getNetworkType(context);
			// Only a change that crosses the allowed threshold acts: with allowedNetworkType 100,
			// going from 100 to 2 cancels transfers, and going from 0 to 100 restarts them.
			if (type != networkType){
				if (isNetworkAllowed(networkType) && !isNetworkAllowed(type)){
					cancelActiveDownloads();
				}else if (!isNetworkAllowed(networkType) && isNetworkAllowed(type)){
					resumeDownloads();
				}
				// The stored type is updated on every change, including changes that cross
				// nothing.
				networkType = type;
			}
		}
	};
	
	/**
	 * Restarts only pending (0) and failed (-1) tasks that hold no transfer. Paused (3) and
	 * complete (2) tasks stay as they are.
	 */
	protected void resumeDownloads() {
		synchronized(lock){
			for (Iterator<DownloadTask> it = tasks.values().iterator(); it.hasNext();){
				DownloadTask task = it.next();
				if ((task.status == 0 || task.status == -1) && task.downloadId == 0){
					DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
					request.setDestinationURI(Uri.fromFile(new File(task.filePath)));
					request.setDownloadListener(this);
					
					// The returned id becomes the key under which the listener callbacks find this
					// task.
					task.downloadId = downloadManager.add(request);
					activeTasks.put(task.downloadId, task);
					
				}
			}
		}
	}
	
	/**
	 * downloadId is reset to 0 and a downloading task (1) goes back to pending (0), as its record
	 * is, so resumeDownloads and resumeTask accept it again.
	 */
	protected void cancelActiveDownloads() {
		synchronized(lock){
			for (Iterator<DownloadTask> it = activeTasks.values().iterator(); it.hasNext();){
				DownloadTask task = it.next();
				Log.d(TAG, "cancel task contentId = " + task.contentId + ", downloadId = " + task.downloadId);
				downloadManager.cancel(task.downloadId);
				task.downloadId = 0;
				task.status = 0; // download pending
			}
			// The map is cleared after the loop rather than inside it, since it is being iterated.
			activeTasks.clear();
		}
	}
	
	// a network type is allowed when it is known and not below the configured minimum
	public boolean isNetworkAllowed(int networkType){
		// For example, with allowedNetworkType 2, types 2, 3 and 100 pass while 1 and 0 do not.
		return (networkType != 0 && networkType >= allowedNetworkType);
	}
	
	public static int getNetworkType(Context context){
		// networkType: 0 no available network; 1 other mobile network; 2 3G; 3 LTE or 5G; 100 wifi or ethernet
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return 0;
		
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) return 0;
		
		// Wifi and ethernet return before any telephony lookup, so a device without telephony
		// still reports them as 100.
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) return 100;
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) return 0;
		
		// Any radio type not listed here, including unknown ones, falls into 1.
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 3;
		default:
			return 1;
		}
	}
	
	private void loadRecords(){
		synchronized(lock){
			try{
				SQLiteDatabase db = recordDb.getReadableDatabase();
				Cursor cursor = db.query("records", new String[]{"content_id", "content_json", "file", "file_size", "status", "type", "url", "play_time"}, 
						null, null, null, null, null);
				// Column indexes 0 to 7 follow the order of the projection array above.
				if (cursor.moveToFirst()){
					do{
						long contentId = cursor.getLong(0);
						String json = cursor.getString(1);
						String path = cursor.getString(2);
						long fileSize = cursor.getLong(3);
						int status = cursor.getInt(4);
						int mediaType = cursor.getInt(5);
						String url = cursor.getString(6);
						int playtime = cursor.getInt(7);
						
						// Pending and failed rows go through restoreTask, which resets them to
						// pending and may start a transfer; other statuses are rebuilt as stored.
						if (status == 0 || status == -1){
							restoreTask(contentId, mediaType, url, new File(path), fileSize, json);
							
						}else{
							DownloadTask task = new DownloadTask();
							task.contentId = contentId;
							task.contentJson = json;
							task.filePath = path;
							task.totalSize = fileSize;
							task.status = status;
							task.type = mediaType;
							task.url = url;
							task.playTime = playtime;
							// Progress comes from the bytes already on disk; 25,000,000 of
							// 100,000,000 gives 25. The size check avoids dividing by zero.
							if (fileSize > 0){
								task.downloadedSize = new File(path).length();
								task.progress = (int)(task.downloadedSize * 100 / task.totalSize);
							}
							tasks.put(task.contentId, task);
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public DownloadTask getTask(long contentId){
		return tasks.get(contentId);
	}
	
	public Collection<DownloadTask> getAllTasks() {
		// Returns the map's live values view, so later adds and deletes show through it.
		return tasks.values();
	}
	
	/**
	 * The parameter hides the field, so the field is reached as this.tasks.
	 */
	public void deleteTasks(Collection<DownloadTask> tasks) {
		synchronized(lock){
			try{
				SQLiteDatabase db = recordDb.getWritableDatabase();
				// All row deletes commit together; if one throws, the rows roll back, while map
				// removals and file deletions already done remain.
				db.beginTransaction();
				
				try{
					for (Iterator<DownloadTask> it = tasks.iterator(); it.hasNext();) {
						DownloadTask task = it.next();
						String where = "content_id=" + task.contentId;
						
						this.tasks.remove(task.contentId);
						if (task.downloadId > 0){
							this.downloadManager.cancel(task.downloadId);
						}
						new File(task.filePath).delete();
						
						db.delete("records", where, null);
					}
					db.setTransactionSuccessful();
					
				}catch(SQLiteException e){
					e.printStackTrace();
				}finally {
					db.endTransaction();
				}
				
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}
	}
	
	public int deleteTask(DownloadTask task) {
		synchronized(lock){
			try{
				SQLiteDatabase db = recordDb.getWritableDatabase();
				String where = "content_id=" + task.contentId;
				
				this.tasks.remove(task.contentId);
				if (task.downloadId > 0){
					this.downloadManager.cancel(task.downloadId);
				}
				new File(task.filePath).delete();
				
				// Returns the number of rows deleted, or 0 on a database error.
				return db.delete("records", where, null);
				
			}catch(SQLiteException e){
				e.printStackTrace();
				
				return 0;
			}
		}
	}
	
	public void pauseTask(DownloadTask task) {
		synchronized(lock){
			// Only a task with a running transfer is paused; otherwise nothing changes.
			if (task.downloadId > 0){
				downloadManager.cancel(task.downloadId);
				activeTasks.remove(task.downloadId);
				task.downloadId = 0;
				// Status 3 is persisted, and resumeDownloads skips it, so only resumeTask restarts
				// a paused task.
				task.status = 3; // 暂停
			
				String where = "content_id=" + task.contentId;
			
				SQLiteDatabase db = recordDb.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("status", task.status);
				db.update("records", cv, where, null);
			}
		}
	}
	
	public void resumeTask(DownloadTask task) {
		synchronized(lock){
			// Accepts paused, pending or failed tasks that hold no transfer, which is the state
			// refreshTaskUrl leaves a failed task in.
			if ((task.status == 3 || task.status == 0 || task.status == -1) && task.downloadId == 0) {
				DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
				request.setDestinationURI(Uri.fromFile(new File(task.filePath)));
				request.setDownloadListener(this);
				task.downloadId = downloadManager.add(request);
				// Stays pending until the first onProgress callback sets it to downloading.
				task.status = 0; // download pending
			
				activeTasks.put(task.downloadId, task);
			
				String where = "content_id=" + task.contentId;
			
				SQLiteDatabase db = recordDb.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("status", task.status);
				db.update("records", cv, where, null);
			}
		}
	}
	
	public boolean addTask(long contentId, int type, String url, Object contentObject){
		synchronized(lock){
			// A content id already known is refused with false.
			if (this.tasks.containsKey(contentId)) return false;
		
			try{
				SQLiteDatabase db = recordDb.getWritableDatabase();
				// For content id 123 and type 2 the file is "123_2" in the app's external files
				// directory.
				File file = new File(downloadDir, contentId + "_" + type);
			
				ContentValues cv = new ContentValues();
				cv.put("content_id", "" + contentId);
				cv.put("file", file.getAbsolutePath());
				cv.put("type", type);
				cv.put("url", url);
				cv.put("status", 0);
				String json = gson.toJson(contentObject);
				cv.put("content_json", json);
				cv.put("play_time", 0);
			
				// insertOrThrow throws SQLiteException on a constraint failure, which the catch
				// below turns into false.
				if (db.insertOrThrow("records", null, cv) == -1) return false;
			
				// Passing size 0 skips the progress calculation; the transfer starts now if the
				// network is allowed.
				restoreTask(contentId, type, url, file, 0, json);

				dbHelper.getInstance(appContext).saveUpdate(dbHelper.UpdateType.UpdateDownload, "null", "null", TimeUtil.currentTimeSeconds()+"", 1);
			
				return true;
			
			}catch(SQLiteException e){
				e.printStackTrace();
			
				return false;
			}
		}
	}
	
	/**
	 * Writes both maps without taking the lock, so callers must already hold it, as loadRecords
	 * and addTask do.
	 */
	private void restoreTask(long contentId, int type, String url, File file, long fileSize, String json) {
		DownloadTask task = new DownloadTask();
		task.contentId = contentId;
		task.contentJson = json;
		task.status = 0; // download pending
		task.type = type;
		task.url = url;
		task.filePath = file.getAbsolutePath();
		if (fileSize > 0){
			task.totalSize = fileSize;
			task.downloadedSize = file.length();
			task.progress = (int)(task.downloadedSize * 100 / task.totalSize);
		}
		tasks.put(task.contentId, task);

		// On a disallowed network the task stays pending with downloadId 0 until the receiver
		// calls resumeDownloads.
		if (isNetworkAllowed(this.networkType)) {
			DownloadRequest request = new DownloadRequest(Uri.parse(url));
			request.setDestinationURI(Uri.fromFile(file));
			request.setDownloadListener(this);

			task.downloadId = this.downloadManager.add(request);
			activeTasks.put(task.downloadId, task);
		}
	}

	@Override
	public void onDownloadComplete(int id) {
		Log.d(TAG, "onDownloadComplete id = " + id);
		
		// Ids no longer in activeTasks, such as cancelled transfers, are ignored.
		DownloadTask task = activeTasks.get(id);
		if (task != null){
			synchronized(lock){
				task.status = 2; // download complete
				task.downloadId = 0;
				
				String where = "content_id=" + task.contentId;
				
				SQLiteDatabase db = recordDb.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("status", task.status);
				db.update("records", cv, where, null);
				
				activeTasks.remove(id);
			}
			NotificationHelper.showDownloadNotification(appContext, getInstance().getTask(task.contentId));
		}
	}
	
	
	/**
	 * Writes only the play_time column, and does so without taking the lock.
	 */
	public void updatePlayTime(DownloadTask task){
		String where = "content_id=" + task.contentId;
		SQLiteDatabase db = recordDb.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("play_time", task.playTime);
		db.execSQL("UPDATE records SET play_time="+task.playTime+" WHERE content_id = '"+task.contentId+"'");
		Log.d("abcdef", "成功"+task.playTime);
	}
	
	@Override
	public void onDownloadFailed(int id, int errorCode, String errorMessage) {
		Log.d(TAG, "onDownloadFailed downloadid = " + id + ", errorCode = " + errorCode + ", errorMessage = " + errorMessage);
		
		DownloadTask task = activeTasks.get(id);
		if (task != null){
			synchronized (lock) {
				// For this error code the mapping is dropped, leaving the status and the stored
				// record untouched and starting no URL refresh.
				if (errorCode == 1008){
					activeTasks.remove(id);
					return;
				}
				task.status = -1; // download failed
				task.downloadId = 0;
				
				String where = "content_id=" + task.contentId;
				
				SQLiteDatabase db = recordDb.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("status", task.status);
				db.update("records", cv, where, null);
				
				activeTasks.remove(id);
				
				// The refresh runs asynchronously, and its callback restarts the task through
				// resumeTask, which accepts status -1.
				PlayUrlResolver.getInstance().refreshTaskUrl(task);
			}
		}
	}

	@Override
	public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
		DownloadTask task = activeTasks.get(id);
		if (task != null) {
			// This is true only on the first callback with a known size. For example, a task added
			// with totalSize 0 that first reports 5,000,000 bytes is marked started, and later
			// callbacks no longer write file_size.
			boolean started = task.totalSize == 0 && totalBytes != 0;
			
			// Downloading status is kept in memory only, so the stored record keeps 0 and is
			// restored as pending after a restart.
			task.status = 1; // downloading
			task.totalSize = totalBytes;
			task.progress = progress;
			task.downloadedSize = downloadedBytes;
			
			if (started) {
				Log.d(TAG, "start downloading download id = " + id + ", totalBytes=" + totalBytes);
				
				synchronized(lock){
					String where = "content_id=" + task.contentId;
					SQLiteDatabase db = recordDb.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("file_size", task.totalSize);
					db.update("records", cv, where, null);
				}
			}
		}
	}
	
}
