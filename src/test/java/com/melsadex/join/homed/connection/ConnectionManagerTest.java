/*
 * Checks the push link end to end against StandInServer. It logs in as bob through ApiClient,
 * copies the returned token, user id and device id into AppConfig, then connects
 * ConnectionManager. It asks the server to push to the connected user until the callback receives
 * a Message. The push's code arrives as what and its JSON body arrives unchanged as obj.
 */
package com.melsadex.join.homed.connection;

import android.os.Message;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The push link: opened with the account's token, it hands each server push on as a Message. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aPushToTheUserArrivesAsAMessage() throws Exception {
        AtomicReference<Logininfo> login = new AtomicReference<>();
        // The login answer comes back through the callback, which is why the next line runs the
        // main looper until it has been delivered.
        ApiClient.getInstance().login(BaseApplication.instance, "yuj", 2, "bob", "bob123", "", Logininfo.class,
                (ServiceHelper.ResponseCallback<Logininfo>) (ok, info) -> login.set(info));
        MainLooper.runUntil(() -> login.get() != null);
        AppConfig.accessToken = login.get().getAccess_token();
        // The server returns the user id as a string; AppConfig keeps it as a long.
        AppConfig.userId = Long.parseLong(login.get().getUser_id());
        AppConfig.deviceId = login.get().getDevice_id();

        AtomicReference<Message> pushed = new AtomicReference<>();
        ConnectionManager connection = ConnectionManager.getInstance(BaseApplication.instance);
        connection.setMessageCallback(new ConnectionManager.MessageCallback() {
            @Override
            public void onClosed() {
            }

            @Override
            public void handleMessage(Message msg) {
                // A copy is kept, so any later reuse of the Message passed in does not change what
                // the asserts read.
                pushed.set(Message.obtain(msg));
            }
        });
        connection.connect();
        MainLooper.runUntil(() -> {
            // The push is repeated on every poll. connect() is asynchronous, so a push sent before
            // the link is open does not leave the test waiting forever.
            StandInServer.get().push("50002", 1101, "{\"userid\":50001}");
            return pushed.get() != null;
        });
        assertEquals(1101, pushed.get().what);
        assertEquals("{\"userid\":50001}", pushed.get().obj);
        // Closed at the end of the test.
        connection.close();
    }
}
