package com.melsadex.join.mobile.live;

import android.os.Message;

import cn.melsadex.android.bus.BusProvider;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.connection.ConnectionManager;

/**
 * Opens the signed-in user's push link and hands each push to the bus, as the app's
 * ServerEventHandler does with the live-room codes.
 */
final class LivePush {
    private LivePush() {
    }

    static void connect() throws Exception {
        final ConnectionManager connection = ConnectionManager.getInstance(BaseApplication.instance);
        connection.setMessageCallback(new ConnectionManager.MessageCallback() {
            @Override
            public void onClosed() {
            }

            @Override
            public void handleMessage(Message msg) {
                BusProvider.getInstance().post(connection.createMessage(msg.what, AppConfig.userId + "", (String) msg.obj));
            }
        });
        connection.connect();
        MainLooper.runUntil(() -> connection.getClient().isOpen());
    }
}
