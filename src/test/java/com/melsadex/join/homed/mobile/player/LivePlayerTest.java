package com.melsadex.join.homed.mobile.player;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live player: a channel opens with its name and plays its live stream, is shared, and a programme to come in its guide is booked. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aChannelPlaysLiveIsSharedAndAProgrammeToComeIsBooked() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoView_TV player = Robolectric.buildActivity(VideoView_TV.class, new Intent()
                .putExtra("type", 1).putExtra("channelid", "4001").putExtra("action_param", 22L)).setup().get();
        VideoSurface surface = (VideoSurface) player.findViewById(R.id.videoview_video);
        Screens.runUntil(surface::isPlaying);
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
        Screens.runUntil(() -> {
            for (int i = 0; i < guide.getAdapter().getCount(); i++) {
                View row = guide.getAdapter().getView(i, null, guide);
                TextView flag = (TextView) row.findViewById(R.id.event_label);
                toCome[0] = flag != null && "订".contentEquals(flag.getText()) ? row : toCome[0];
            }
            return toCome[0] != null;
        });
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
}
