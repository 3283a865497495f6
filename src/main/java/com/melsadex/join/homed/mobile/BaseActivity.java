/*
 * Base for the app's activities: it applies the current theme on creation and reports when the app
 * is sent away by the home key and brought back. A receiver registered in onCreate and
 * unregistered in onDestroy listens for the close-system-dialogs broadcast; a home-key reason sets
 * homeKeyPressed, but only while the activity is between onStart and onStop. onPause then posts a
 * background event if the flag is set, and the next onResume posts a foreground event and clears
 * it.
 */
package com.melsadex.join.homed.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.mobile.log.ThemeHelper;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

public class BaseActivity extends FragmentActivity {

    private boolean homeKeyPressed = false;

    /**
     * True only between onStart and onStop, so home-key broadcasts reaching a stopped activity are
     * not counted.
     */
    private boolean started = false;

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonExtraKey = "reason";
        String homeKeyReason = "homekey";
        String recentAppsReason = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(reasonExtraKey);
                if (TextUtils.equals(reason, homeKeyReason)) {
                    // Once set, the flag stays true until onResume clears it, so repeated home-key
                    // broadcasts do not change it.
                    if (!homeKeyPressed && started) {
                        homeKeyPressed = true;
                    }
                } else if (TextUtils.equals(reason, recentAppsReason)) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (homeKeyPressed) {
            UserActionPoster.getInstance(this).postForeground();
            homeKeyPressed = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The flag is not cleared here, so the matching foreground event is still posted by the
        // next onResume.
        if (homeKeyPressed) {
            UserActionPoster.getInstance(this).postBackground();
        }
        super.onPause();
    }

    protected boolean isLoggedIn() {
        return AppConfig.loginState > 0;
    }

    public void showTipDialog(String msg) {

        MessageDialog dialog = MessageDialog.newInstance(105, msg);

        dialog.show(getSupportFragmentManager(), "tipDialog");
    }

    protected void showLoginDialog() {
        MessageDialog dialog = MessageDialog.newInstance(104);
        dialog.show(getSupportFragmentManager(), "LoginDialog");
    }

}
