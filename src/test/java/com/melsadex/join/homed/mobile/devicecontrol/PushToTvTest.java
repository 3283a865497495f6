/*
 * Robolectric tests of the player's push-to-TV over the push channel. pushFrom logs in as alice,
 * opens the app's ServerEventHandler connection, and links a second client as box 200001 that
 * queues every frame it receives. It then runs pushIn and splits the first frame into a code and a
 * JSON body. pushIn marks the network as connected Wi-Fi, plays the channel in VideoView_TV, drags
 * left on the picture to shift back when asked, then taps the full-screen control and push.
 * Without a box link, the same taps end in a toast instead of a frame.
 */
package com.melsadex.join.homed.mobile.devicecontrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.EventListObject;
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
 * Remote control: the player's push-to-TV sends the playing channel, or its time-shift, to the home's box over the
 * push channel; with the box off there is no device to push to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToTvTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theLiveChannelAndItsTimeShiftGoToTheHomesBox() throws Exception {
        // Playing live channel 4002 sends playstatus 1 from this device, with the channel id in
        // the first parameter.
        JSONObject play = pushFrom(new Intent().putExtra("type", 1).putExtra("channelid", "4002"), false);
        assertEquals(String.valueOf(AppConfig.deviceId), play.getString("srcdeviceid"));
        assertEquals(1, play.getInt("playstatus"));
        assertEquals(4002, play.getJSONArray("parameter").getJSONObject(0).getLong("channelid"));

        // shifted back in the programme on air: the box gets the time-shift with the channel's three addresses
        JSONObject shift = pushFrom(new Intent().putExtra("type", 1).putExtra("channelid", "4002"), true);
        // The time-shifted push has playstatus 3, and its first parameter lists three urls.
        assertEquals(3, shift.getInt("playstatus"));
        assertEquals(3, shift.getJSONArray("parameter").getJSONObject(0).getJSONArray("url").length());
    }

    @Test
    public void withTheBoxOffThereIsNoDeviceToPushTo() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        // Only the app's own connection is open here, with no box linked, so the push finds no
        // device.
        ServerEventHandler.getConnection(RuntimeEnvironment.getApplication()).connect();
        pushIn(new Intent().putExtra("type", 1).putExtra("channelid", "4002"), false);
        Screens.runUntil(() -> "没有可以多屏互动的设备".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // connection is the static field the getConnection call above opened.
        ServerEventHandler.connection.close();
    }

    /** Alice plays in the player and taps push-to-TV; what the living-room box (device 200001) receives. */
    private static JSONObject pushFrom(Intent playing, boolean shiftBack) throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ServerEventHandler.getConnection(RuntimeEnvironment.getApplication()).connect();
        // java_websocket calls onMessage on the client's own thread, so frames reach the test
        // thread through a thread-safe queue.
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
        // The box must be linked before the push, or the server has no device to send it to.
        boxLink.connectBlocking();
        pushIn(playing, shiftBack);
        // A one-element array lets the wait's lambda store the frame it polled.
        String[] frame = new String[1];
        // Each round polls for 10 ms only, so the main looper keeps being pumped while the frame
        // is awaited.
        Screens.runUntil(() -> (frame[0] = box.poll(10, TimeUnit.MILLISECONDS)) != null);
        // Both links are closed before the checks, so a failed assertion leaves neither open.
        boxLink.closeBlocking();
        ServerEventHandler.connection.close();
        // A frame such as 10102|{...} splits at its first bar into the code 10102 and the JSON
        // after it; a frame without a bar makes substring throw.
        assertEquals("10102", frame[0].substring(0, frame[0].indexOf('|')));
        return new JSONObject(frame[0].substring(frame[0].indexOf('|') + 1));
    }

    /** The player plays (shifted back by a drag to the left on the picture, once it knows the programme on air) and push-to-TV is tapped. */
    private static void pushIn(Intent playing, boolean shiftBack) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that reads the active network sees connected Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoView_TV player = Robolectric.buildActivity(VideoView_TV.class, playing.putExtra("action_param", 22L)).setup().get();
        VideoSurface surface = (VideoSurface) player.findViewById(R.id.videoview_video);
        // Waits until the video surface reports it is playing before any gesture or tap.
        Screens.runUntil(surface::isPlaying);
        if (shiftBack) {
            ListView guide = (ListView) player.findViewById(R.id.channel_desc);
            // Item 1 of the guide becomes an EventListItem once the programme on air is known, and
            // a shift back needs that programme.
            Screens.runUntil(() -> guide.getAdapter().getItem(1) instanceof EventListObject.EventListItem);
            long t = SystemClock.uptimeMillis();
            // A press at x 600, moves to 500 and -900, and a release at -900, all at y 300: a
            // 1500-pixel drag to the left.
            for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, -900}, {MotionEvent.ACTION_UP, -900}}) {
                player.onTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], 300, 0));
            }
            // A start time other than zero means the player has shifted back.
            MainLooper.runUntil(() -> surface.getStartTime() != 0);
        }
        // Push is tapped after the full-screen control, both on the player's own views.
        player.findViewById(R.id.video_full_portalscreen).performClick();
        player.findViewById(R.id.video_push).performClick();
    }
}
