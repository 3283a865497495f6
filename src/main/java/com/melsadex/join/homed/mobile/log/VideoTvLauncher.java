package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.join.homed.mobile.VideoView_TV;

/**
 * Neither method sets NEW_TASK, so context should be an Activity.
 */
public final class VideoTvLauncher {

    /**
     * Play Live Tv by channelId
     *
     * @param context     - the context used to start activity
     * @param channelId   - channel id
     * @param label       - label extra, only set when not empty
     * @param actionParam - action_param extra
     * @param home        - false : puts home=false into the intent
     */
    public static void playChannel(Context context, String channelId, String label, long actionParam, boolean home) {
        Intent intent = new Intent(context, VideoView_TV.class);
        intent.putExtra("channelid", channelId);
        intent.putExtra("type", 1);
        intent.putExtra("action_param", actionParam);
        // The label extra is only added when non-empty, so the receiver sees it as absent rather
        // than empty.
        if (!TextUtils.isEmpty(label))
            intent.putExtra("label", label);
        // home is only written when false; for true, the receiver's own default applies.
        if (!home)
            intent.putExtra("home", false);
        context.startActivity(intent);
    }

    /**
     * Play Event Tv by EventId
     *
     * @param context     - the context used to start activity
     * @param channelId   - channel id
     * @param eventId     - event id
     * @param time        - event start_time
     * @param label       - label extra
     * @param actionParam - action_param extra
     */
    public static void playEvent(Context context, String channelId, String eventId, String time, String label, long actionParam) {
        Intent intent = new Intent(context, VideoView_TV.class);
        intent.putExtra("channelid", channelId);
        intent.putExtra("eventid", eventId);
        intent.putExtra("starttime", time);
        // Type 5 plays an event, where playChannel uses 1 for live. The start time is passed
        // through as given, and label is always put, even when empty.
        intent.putExtra("type", 5);
        intent.putExtra("action_param", actionParam);
        intent.putExtra("label", label);
        context.startActivity(intent);
    }

}
