/*
 * Shows and removes the single ongoing music-player notification. Each show call reads the current
 * track name, play mode and cover from the MusicPlayerManager singleton. It builds a fresh custom
 * layout whose pause, next and previous buttons send broadcasts, and posts it under one fixed id.
 * A later call therefore replaces the earlier notification, and cancel removes it.
 */
package com.melsadex.mobile.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.melsadex.mobile.music.ui.MusicPlayerActivity;

public class MusicNotification {

	/**
	 * Fixed id shared by notify and cancel; reusing it is what makes each show update the same
	 * notification instead of adding a new one.
	 */
	private final int TV_NOTIFY_ID = 19900420;
	private NotificationManager notificationManager = null;
	private Context context = null;

	public MusicNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void show() {
		showWithCover(false);
	}

	public void showWithCover(boolean showCover) {

		RemoteViews notifyForm = new RemoteViews(context.getPackageName(),
				R.layout.notify_music_playbar);
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		// A current track is required here, because the song name is read from getCurrentDetail()
		// without a null check.
		notifyForm.setTextViewText(R.id.songName,
				player.getCurrentDetail().getMusic_name());
		int mode = player.getMode();
		// 1 表示正在播放
		if (mode == 1) {
			notifyForm.setImageViewResource(R.id.pause,
					R.drawable.statusbar_btn_pause);
		}
		else {
			notifyForm.setImageViewResource(R.id.pause,
					R.drawable.statusbar_btn_play);
		}
		
		// When no cover is asked for, or the player has none yet, the icon keeps whatever the
		// layout defines.
		if(showCover) {
			Bitmap cover = player.getCover();
			if (cover != null) {				
				notifyForm.setImageViewBitmap(R.id.icon_pic, cover);
			}
		}

		// 设置暂停和播放按钮
		Intent itemChannelIntent = new Intent("com.notification.app.pausemusic");
		// All three PendingIntents use request code 0, but their actions differ, so Android keeps
		// them as three separate intents rather than reusing one.
		PendingIntent contentItemIntent = PendingIntent.getBroadcast(context, 0, itemChannelIntent, 0);
		notifyForm.setOnClickPendingIntent(R.id.pause, contentItemIntent);
		
		itemChannelIntent = new Intent("com.notification.app.nextmusic");
		contentItemIntent = PendingIntent.getBroadcast(context, 0, itemChannelIntent, 0);
		notifyForm.setOnClickPendingIntent(R.id.next, contentItemIntent);
		
		itemChannelIntent = new Intent("com.notification.app.premusic");
		contentItemIntent = PendingIntent.getBroadcast(context, 0, itemChannelIntent, 0);
		notifyForm.setOnClickPendingIntent(R.id.prew, contentItemIntent);
		
		
		// 实例化Notification
		Notification notify = new Notification();
		notify.when = System.currentTimeMillis();
		notify.tickerText = context.getString(R.string.app_name);
		notify.icon = R.drawable.ic_app_28;
		notify.flags |= Notification.FLAG_ONGOING_EVENT;
		notify.priority = Notification.PRIORITY_MAX;

		Intent i = new Intent(Intent.ACTION_MAIN);
		// 单击通知打开应用
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(context, MusicPlayerActivity.class);
		// NEW_TASK allows the launch from a non-activity context; CLEAR_TOP finishes any
		// activities above an existing player activity in its task.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		notify.contentIntent = PendingIntent.getActivity(context, 0, i,
				0);
		notify.contentView = notifyForm;

		notificationManager.notify(TV_NOTIFY_ID, notify);
	}

	public void cancel() {
		notificationManager.cancel(TV_NOTIFY_ID);
	}
}
