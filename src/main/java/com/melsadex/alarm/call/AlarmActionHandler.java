package com.melsadex.alarm.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls the person who raised an alarm: the phone's dialler opens with the number.
 */
public class AlarmActionHandler {
    private final Context context;

    public AlarmActionHandler(Context context, ActionListener listener) {
        this.context = context;
    }

    public void dial(String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** What the caller hears of a call. */
    public interface ActionListener {
    }
}
