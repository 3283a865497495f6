package com.melsadex.join.homed.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.melsadex.join.homed.format.SystemUtil;

import java.util.UUID;

/**
 * A stable identifier of this device: the ANDROID_ID, or a random id made once and kept in the
 * app's preferences when the system gives none.
 */
public final class DeviceInfo2 {
    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    /** The emulator-era constant ANDROID_ID that many devices share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static String deviceId;

    private DeviceInfo2() {
    }

    public static synchronized String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) || SHARED_ANDROID_ID.equals(id)) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        deviceId = id;
        return deviceId;
    }

    /**
     * The device number sent to the account server: the device id followed by the 8th
     * character of its MD5, the same form the JS bridge hands to web pages.
     */
    public static String getDeviceNo(Context context) {
        String id = getDeviceId(context);
        return id + SystemUtil.md5(id).substring(7, 8);
    }
}
