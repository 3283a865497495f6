/*
 * Singleton that runs the start-up guest login by handing the callback to LoginManager. It keeps
 * the application context, so it can outlive any screen that asked for it.
 */
package com.melsadex.join.homed;

import android.content.Context;

/**
 * The guest login run at start; the same login as LoginManager.
 */
public class GuestLoginManager {

    private static GuestLoginManager instance;

    private final Context context;

    public static synchronized GuestLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new GuestLoginManager(context.getApplicationContext());
        }
        return instance;
    }

    private GuestLoginManager(Context context) {
        this.context = context;
    }

    public void login(LoginManager.LoginCallback callback) {
        LoginManager.getInstance(context).login(callback);
    }
}
