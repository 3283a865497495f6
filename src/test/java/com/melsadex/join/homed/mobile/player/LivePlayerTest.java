package com.melsadex.join.homed.mobile.player;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.SlowAnswers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live player: a channel opens with its name and plays its live stream, is shared, and a programme to come in its guide is booked; time shifts back and returns to live; a past programme plays back. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /** Channel 4001 opened live by a logged-in user on Wi-Fi, once it plays. */
    private static VideoView_TV openLive() throws Exception {
        return open(new Intent().putExtra("type", 1).putExtra("channelid", "4001").putExtra("action_param", 22L));
    }

    /** The player opened by a logged-in user on Wi-Fi, once it plays. */
    private static VideoView_TV open(Intent intent) throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoView_TV player = Robolectric.buildActivity(VideoView_TV.class, intent).setup().get();
        VideoSurface surface = (VideoSurface) player.findViewById(R.id.videoview_video);
        Screens.runUntil(surface::isPlaying);
        return player;
    }

    /** The last row of the player's guide with this flag, or null. */
    private static View guideRow(ListView guide, String flagText) {
        View found = null;
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            View row = guide.getAdapter().getView(i, null, guide);
            TextView flag = (TextView) row.findViewById(R.id.event_label);
            found = flag != null && flagText.contentEquals(flag.getText()) ? row : found;
        }
        return found;
    }

    @Test
    public void aChannelPlaysLiveIsSharedAndAProgrammeToComeIsBooked() throws Exception {
        VideoView_TV player = openLive();
        assertEquals("综合频道", ((TextView) player.findViewById(R.id.channel_name)).getText().toString());
        // shared to QQ with the channel's description (QQ is not installed here)
        player.findViewById(R.id.video_share).performClick();
        player.getSupportFragmentManager().executePendingTransactions();
        ((PortalShareDialog) player.getSupportFragmentManager().findFragmentByTag("PortalShareDialog")).getView()
                .findViewById(R.id.share_qq).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // the guide: on air ("无"), then those to come ("订", not booked); the last to come is tapped
        ListView guide = (ListView) player.findViewById(R.id.channel_desc);
        View[] toCome = new View[1];
        Screens.runUntil(() -> (toCome[0] = guideRow(guide, "订")) != null);
        toCome[0].performClick();
        String[] bookings = {"{\"total\":0}"};
        Screens.runUntil(() -> {
            if (bookings[0] != null && new JSONObject(bookings[0]).getInt("total") == 1) {
                return true;
            }
            if (bookings[0] != null) {
                bookings[0] = null;
                ApiClient.getInstance().getOrderList(1, 10, "", answer -> bookings[0] = answer);
            }
            return false;
        });
    }

    /** A programme of two hours ago plays back, though its stream is ready before the guide answers. */
    @Test
    public void aPastProgrammePlaysBackBeforeTheGuideAnswers() throws Exception {
        long start = (System.currentTimeMillis() / 1000 / 3600 - 2) * 3600;
        SlowAnswers.holdNext("media/event/get_list", 3000);
        VideoView_TV player = open(new Intent().putExtra("type", 5).putExtra("channelid", "4001")
                .putExtra("eventid", "4001" + start).putExtra("starttime", start + "").putExtra("action_param", 4L));
        ListView guide = (ListView) player.findViewById(R.id.channel_desc);
        Screens.runUntil(() -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0);
    }

    /** A drag to the left on the live picture shifts time back (x / 5 seconds) in the programme on air; 直播 returns to live. */
    @Test
    public void aDragBackShiftsTimeAndTheLiveControlReturnsToLive() throws Exception {
        VideoView_TV player = openLive();
        VideoSurface surface = (VideoSurface) player.findViewById(R.id.videoview_video);
        ListView guide = (ListView) player.findViewById(R.id.channel_desc);
        Screens.runUntil(() -> guideRow(guide, "无") != null);
        long now = System.currentTimeMillis() / 1000;
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, -900}, {MotionEvent.ACTION_UP, -900}}) {
            player.onTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], 300, 0));
        }
        // the time-shift stream plays from 300 s ago or the programme's start (it goes back to live by itself within 2 min of now)
        long end = System.currentTimeMillis() + 15000;
        while (surface.getStartTime() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        long programmeStart = surface.getStartTime() / 1000;
        assertEquals(Math.max(now - 300, programmeStart), surface.getPresentTime() / 1000, 3);
        player.findViewById(R.id.video_live).performClick();
        Screens.runUntil(() -> surface.isPlaying() && surface.getStartTime() == 0);
    }
}
