package com.melsadex.alarm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.alarm.ui.situation.SituationActivity;
import com.melsadex.alarm.ui.user.SnowActivity;

/**
 * The app's way into the alarm part (home header and wisdom items). A manager whose login is
 * stored goes on to the alarm board; everyone else gets the resident's monitor screen.
 */
public final class AlarmLauncher {

    private AlarmLauncher() {
    }

    public static void launch(Context context) {
        AlarmConstants.load(context);
        Class<?> screen = TextUtils.isEmpty(AlarmConstants.userId) ? SnowActivity.class : SituationActivity.class;
        context.startActivity(new Intent(context, screen));
    }
}
