package com.melsadex.join.mobile.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.request.target.ViewTarget;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.log.CrashHandler;
import com.melsadex.join.mobile.service.InitializeService;

/**
 * The app's Application class (named in the manifest). The static names below all hold this
 * one object.
 */
public class MobileApplication extends BaseApplication {

    /** Broadcast that NewAlarmReceiver handles for an order reminder. */
    private static final String ACTION_ORDER_ALARM = "homed.yangquan.action.order.alarm";
    private static final String ALARM_RECEIVER = "com.melsadex.join.mobile.receiver.NewAlarmReceiver";

    public static MobileApplication instance;
    public static Context appContext;
    public static Context application;
    public static Context context;

    /** The column the recommend page was opened on. */
    public TypeListObject.TypeChildren rootType;

    @Override
    public void onCreate() {
        instance = this;
        appContext = this;
        application = this;
        context = this;
        super.onCreate();
        // the screens tag the image views Glide loads into: Glide keeps its request under its own id
        try {
            ViewTarget.setTagId(com.melsadex.join.homed.mobile.R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
            // Glide keeps it for the process: set by an earlier Application in the same process
        }
        CrashHandler.install(this);
        InitializeService.start(this);
    }

    public static void setCurrentType(TypeListObject.TypeChildren type) {
        instance.currentType = type;
    }

    public static void setRootType(TypeListObject.TypeChildren type) {
        instance.rootType = type;
    }

    /**
     * Sets the one pending order reminder: a broadcast to NewAlarmReceiver carrying the order,
     * AppConfig.orderReminderSeconds before the programme starts. A later call replaces it.
     */
    public void setAlarm(OrderListObject.OrderInfo order) {
        Intent intent = new Intent(ACTION_ORDER_ALARM);
        intent.setClassName(this, ALARM_RECEIVER);
        Bundle data = new Bundle();
        data.putSerializable("orderinfo", order);
        intent.putExtra("data", data);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, flags);
        long triggerAt = (order.getStart_time() - AppConfig.orderReminderSeconds) * 1000;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }
}
