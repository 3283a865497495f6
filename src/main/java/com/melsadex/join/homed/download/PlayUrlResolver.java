/*
 * Turns a video or lookback event id into a download URL and registers the download with
 * DownloadRecordManager. A get_info request fetches the content detail. Its response supplies the
 * first demand URL and a play token, which are extended with the access token, the device id and
 * an optional rate. The add methods return a status code at once, while the task itself is created
 * later in the response callback; an empty response or a detail without demand URLs adds nothing
 * and reports nothing. refreshTaskUrl rebuilds the URL of a failed task the same way and restarts
 * it. initialize must run before getInstance, and both flows expect DownloadRecordManager to be
 * initialized.
 */
package com.melsadex.join.homed.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.mobile.application.MobileApplication;

public class PlayUrlResolver {
	private static PlayUrlResolver instance;

	/**
	 * Returns null until initialize has been called.
	 */
	public static PlayUrlResolver getInstance() {
		return instance;
	}

	public static void initialize(Context context) {
		instance = new PlayUrlResolver(context.getApplicationContext());
	}

	private PlayUrlResolver(Context context) {
		prefs = context.getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
		appContext = context;
	}
	
	private SharedPreferences prefs;
	private Context appContext;
	
	// 点播视频
	public int addVideoDownload(final String videoId, final String rate) {
		if (TextUtils.isEmpty(videoId)) return 0;

		// 0 编号为空; 1 非WiFi网络且不允许非WiFi下载; 2 已在下载列表中; 100 开始下载
		if (DownloadRecordManager.getInstance().getTask(Long.parseLong(videoId)) != null) return 2;
		
		// When "nonwifidown" is false, any type other than 100 is refused here, independently of
		// the manager's allowedNetworkType.
		boolean downloadWithoutWifi = prefs.getBoolean("nonwifidown", false);
		int networkType = DownloadRecordManager.getNetworkType(appContext.getApplicationContext());
		if (!downloadWithoutWifi && networkType != 100) return 1;

		String url = AppConfig.slaveServerUrl + "media/video/get_info?" + "accesstoken=" + AppConfig.accessToken
				+ "&videoid=" + videoId + "&deviceid=" + AppConfig.deviceId;

		// The response arrives asynchronously, after this method has already returned 100.
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					VideoDetail detail = new Gson().fromJson(result, VideoDetail.class);
					
					// At least one demand URL is required, and only the first one is used.
					if (detail == null || detail.getDemand_url() == null || detail.getDemand_url().isEmpty()) return;
					Uri.Builder builder = Uri.parse(detail.getDemand_url().get(0)).buildUpon();
					builder.appendQueryParameter("playtype", "demand");
					builder.appendQueryParameter("protocol", "http");
					builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
					builder.appendQueryParameter("programid", videoId);
					builder.appendQueryParameter("playtoken", detail.getPlay_token());
					builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
					builder.appendQueryParameter("auth", "no");
					// "normal" leaves the rate parameter out; any other value is appended as
					// given.
					if (!rate.equals("normal")) {
						builder.appendQueryParameter("rate", rate);
					}
					
					String demandUrl = builder.build().toString();
					// Stored with type 2, which refreshTaskUrl treats as video on demand.
					DownloadRecordManager.getInstance().addTask(Long.parseLong(videoId), 2, demandUrl, detail);

				}
			}

		});

		return 100;
	}
	
	// 回看事件
	public int addEventDownload(final String eventId, final String rate) {
		if (TextUtils.isEmpty(eventId)) return 0;

		// 0 编号为空; 1 非WiFi网络且不允许非WiFi下载; 2 已在下载列表中; 100 开始下载
		if (DownloadRecordManager.getInstance().getTask(Long.parseLong(eventId)) != null)
			return 2;
		boolean downloadWithoutWifi = prefs.getBoolean("nonwifidown", false);
		int networkType = DownloadRecordManager.getNetworkType(appContext.getApplicationContext());
		if (!downloadWithoutWifi && networkType != 100)
			return 1;

		String url = AppConfig.slaveServerUrl + "media/event/get_info?" + "accesstoken=" + AppConfig.accessToken + "&eventid=" + eventId
				+ "&deviceid=" + AppConfig.deviceId;

		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					EventDetail eventDetail = new Gson().fromJson(result, EventDetail.class);

					if (eventDetail == null || eventDetail.getDemand_url() == null || eventDetail.getDemand_url().isEmpty()) return;
					String demandUrl = eventDetail.getDemand_url().get(0);
					long startTime = eventDetail.getStart_time();
					long endTime = eventDetail.getEnd_time();

					Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
					builder.appendQueryParameter("playtype", "lookback");
					builder.appendQueryParameter("protocol", "http");
					// The event's start and end times are formatted with
					// TimeUtil.formatCompactDateTime before being appended.
					builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(startTime));
					builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endTime));
					builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
					builder.appendQueryParameter("programid", eventId);
					builder.appendQueryParameter("playtoken", eventDetail.getPlay_token());
					builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
					builder.appendQueryParameter("auth", "no");
					if (!rate.equals("normal")) {
						builder.appendQueryParameter("rate", rate);
					}

					String lookbackUrl = builder.build().toString();
					// Stored with type 4, which refreshTaskUrl sends to its lookback branch.
					DownloadRecordManager.getInstance().addTask(Long.parseLong(eventId), 4, lookbackUrl, eventDetail);
				}
			}

		});

		return 100;
	}

	/**
	 * Called from onDownloadFailed. Type 2 refetches video info; every other type refetches event
	 * info. If the response is empty or lacks demand URLs, the task stays failed.
	 */
	public void refreshTaskUrl(final DownloadTask task) {
		final String id = task.contentId + "";
		
		if (task.type == 2) { // vod
			String url = AppConfig.slaveServerUrl + "media/video/get_info?" + "accesstoken=" + AppConfig.accessToken
				+ "&videoid=" + id + "&deviceid=" + AppConfig.deviceId;
			
			JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){
				@Override
				public void onResponse(String result) {
					if (result != null) {
						VideoDetail detail = new Gson().fromJson(result, VideoDetail.class);
						
						if (detail == null || detail.getDemand_url() == null || detail.getDemand_url().isEmpty()) return;
						Uri.Builder builder = Uri.parse(detail.getDemand_url().get(0)).buildUpon();
						builder.appendQueryParameter("playtype", "demand");
						builder.appendQueryParameter("protocol", "http");
						builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
						builder.appendQueryParameter("programid", id);
						builder.appendQueryParameter("playtoken", detail.getPlay_token());
						builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
						
						builder.appendQueryParameter("auth", "no");
						// The rate from the previous URL is carried over, so a refreshed task
						// keeps its original quality.
						String oldRate = Uri.parse(task.url).getQueryParameter("rate");
						if (oldRate != null) builder.appendQueryParameter("rate", oldRate);
						task.url = builder.build().toString();
						// The task is failed with downloadId 0 at this point, so resumeTask
						// accepts it and starts a new transfer.
						DownloadRecordManager.getInstance().resumeTask(task);
					}
				}
			});
			
		}else{ // lookback
			String url = AppConfig.slaveServerUrl + "media/event/get_info?" + "accesstoken=" + AppConfig.accessToken
				+ "&eventid=" + id + "&deviceid=" + AppConfig.deviceId;
			
			JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){
			    @Override
			    public void onResponse(String result) {
			        if (result != null){
			            EventDetail detail = new Gson().fromJson(result, EventDetail.class);
			            if (detail == null || detail.getDemand_url() == null || detail.getDemand_url().isEmpty()) return;
			            String demandUrl = detail.getDemand_url().get(0);
			            long startTime = detail.getStart_time();
			            long endTime = detail.getEnd_time();
			            
			            Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
			            builder.appendQueryParameter("playtype", "lookback");
			            builder.appendQueryParameter("protocol", "http");
			            builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(startTime));
			            builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endTime));
			            builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
			            builder.appendQueryParameter("programid", id);
			            builder.appendQueryParameter("playtoken", detail.getPlay_token());
			            builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
			            builder.appendQueryParameter("auth", "no");
			            // As in the video branch, the previous rate parameter is copied onto the
			            // rebuilt lookback URL.
			            String oldRate = Uri.parse(task.url).getQueryParameter("rate");
			            if (oldRate != null) builder.appendQueryParameter("rate", oldRate);
			            
						task.url = builder.build().toString();
		            
						int rate = prefs.getInt("download_rate", 0);

						// Restarts the transfer with the new URL through the same path as the
						// video branch.
						DownloadRecordManager.getInstance().resumeTask(task);
			        }
			    }
			});
		}
	}
	
}
