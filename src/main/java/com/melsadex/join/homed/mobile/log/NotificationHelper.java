/*
 * Posts two kinds of system notification: a reminder that a booked program is about to start,
 * which opens VideoView_TV on its channel, and a notice that a download finished, which opens
 * VideoView_Local on the saved file. Both methods follow the same order: get the
 * NotificationManager, build the tap intent and wrap it in a PendingIntent, create the shared
 * high-importance channel on Android 8.0 and later, then build and post. Each kind uses a fixed
 * notification id, so a newer reminder or download notice replaces the previous one of the same
 * kind instead of stacking.
 */
package com.melsadex.join.homed.mobile.log;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Local;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.util.ToastUtils;

public class NotificationHelper {
    /**
     * Channel name shown to the user in system settings, shared by both notification kinds. The
     * channel id is a separate string declared inside each method.
     */
    private static final CharSequence channelName = "yangquan_notification_channel";

    public static void showReminderNotification(Context ctx, OrderListObject.OrderInfo orderInfo) {
        // A null order shows a toast and logs instead of posting, so the user sees that the
        // reminder failed.
        if (orderInfo == null) {
            ToastUtils.show(ctx, "预约节目通知栏显示失败");
            Log.i("NotificationUtils", "预约节目通知栏显示失败 预约节目OrderInfo为null");
            return;
        }
        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.error("notificationManager is null");
            return;
        }
        Intent intent = new Intent(ctx, VideoView_TV.class);
        intent.putExtra("channelid", orderInfo.getChnl_id());
        intent.putExtra("type", 1);
        // action_param is stored as a long (7L), so the receiving screen only sees it through a
        // long getter.
        intent.putExtra("action_param", 7L);
        intent.putExtra("label", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the app_name resource id. PendingIntents are matched by request code
        // and intent target, not by extras, so FLAG_UPDATE_CURRENT makes a newer reminder
        // overwrite the extras of an earlier one that is still pending.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The start time is shown as hour and minute after the app name in the title.
        String time = TimeUtil.formatHourMinute(orderInfo.getStart_time());
        String contentText = "您预定的: " + orderInfo.getEvent_name() + " 即将播放，立即观看?";
        final String channelId = "yangquan_notification_id";
        // Creating a channel whose id already exists does not add a second one, so this runs on
        // every call and still leaves a single channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, NotificationHelper.channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        // Ongoing stops the notification from being swiped away, while auto-cancel removes it once
        // the user taps it and the content intent fires.
        builder.setContentTitle(ctx.getResources().getString(R.string.app_name) + "  " + time)//设置通知栏标题
                .setContentText(contentText)//通知内容
                .setTicker(ctx.getResources().getString(R.string.app_name) + "：您预定的节目即将播放") //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.drawable.ic_app)
                .setLargeIcon(ProgramHelper.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.ic_app)))
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pIntent);
        // Id 1 is used for reminders and id 2 for downloads, so the two kinds never replace each
        // other.
        notificationManager.notify(1, builder.build());
    }

    public static void showDownloadNotification(Context ctx, DownloadTask download) {
        // A null task posts nothing and, unlike the reminder path, shows no toast.
        if (download == null)
            return;
        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.error("notificationManager is null");
            return;
        }
        Intent intent = new Intent(ctx, VideoView_Local.class);
        intent.putExtra("filePath", download.filePath);
        intent.putExtra("content", download.contentJson);
        intent.putExtra("type", download.type);
        // The content id is appended to an empty string so the extra is always stored as a String.
        intent.putExtra("video_id", "" + download.contentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same request code as the reminder, but the intent targets a different activity, so the
        // two PendingIntents stay distinct.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Gson gson = new Gson();
        // download.contentJson must hold VideoDetail JSON, because the video name is read from the
        // parsed object without a null check.
        VideoDetail videoDetail = gson.fromJson(download.contentJson, VideoDetail.class);
        String contentText = "《" + videoDetail.getVideo_name() + "》已下载完毕，点击观看";
        final String channelId = "yangquan_notification_id";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, NotificationHelper.channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        builder.setContentTitle(ctx.getResources().getString(R.string.app_name))//设置通知栏标题
                .setContentText(contentText)//通知内容
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.drawable.ic_app)
                .setLargeIcon(ProgramHelper.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.ic_app)))
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pIntent);
        notificationManager.notify(2, builder.build());
    }
}
