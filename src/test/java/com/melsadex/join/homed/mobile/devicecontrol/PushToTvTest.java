package com.melsadex.join.homed.mobile.devicecontrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote control: the player's push-to-TV sends the playing channel to the home's box over the push channel; with
 * the box off there is no device to push to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToTvTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theLiveChannelGoesToTheHomesBox() throws Exception {
        JSONObject play = pushFrom(new Intent().putExtra("type", 1).putExtra("channelid", "4002"));
        assertEquals(String.valueOf(AppConfig.deviceId), play.getString("srcdeviceid"));
        assertEquals(1, play.getInt("playstatus"));
        assertEquals(4002, play.getJSONArray("parameter").getJSONObject(0).getLong("channelid"));
    }

    @Test
    public void withTheBoxOffThereIsNoDeviceToPushTo() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ServerEventHandler.getConnection(RuntimeEnvironment.getApplication()).connect();
        pushIn(new Intent().putExtra("type", 1).putExtra("channelid", "4002"));
        Screens.runUntil(() -> "没有可以多屏互动的设备".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ServerEventHandler.connection.close();
    }

    /** Alice plays in the player and taps push-to-TV; what the living-room box (device 200001) receives. */
    private static JSONObject pushFrom(Intent playing) throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ServerEventHandler.getConnection(RuntimeEnvironment.getApplication()).connect();
        BlockingQueue<String> box = new LinkedBlockingQueue<>();
        WebSocketClient boxLink = new WebSocketClient(URI.create(AppConfig.defaultChatServerUrl
                + "?userid=" + AppConfig.userId + "&deviceid=200001&accesstoken=" + AppConfig.accessToken)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String frame) {
                box.add(frame);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        boxLink.connectBlocking();
        pushIn(playing);
        String[] frame = new String[1];
        Screens.runUntil(() -> (frame[0] = box.poll(10, TimeUnit.MILLISECONDS)) != null);
        boxLink.closeBlocking();
        ServerEventHandler.connection.close();
        assertEquals("10102", frame[0].substring(0, frame[0].indexOf('|')));
        return new JSONObject(frame[0].substring(frame[0].indexOf('|') + 1));
    }

    /** The player plays and push-to-TV is tapped. */
    private static void pushIn(Intent playing) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoView_TV player = Robolectric.buildActivity(VideoView_TV.class, playing.putExtra("action_param", 22L)).setup().get();
        Screens.runUntil(((VideoSurface) player.findViewById(R.id.videoview_video))::isPlaying);
        player.findViewById(R.id.video_full_portalscreen).performClick();
        player.findViewById(R.id.video_push).performClick();
    }
}
