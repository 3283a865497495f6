/*
 * Opens the KSY replay screen as bob for anchor 50001's room 4208000029 and clicks through the
 * dialog it shows. It checks that the player streams program 7002 as a lookback and that the
 * anchor's name is shown. It then reads the screen's private danmuList through reflection and
 * steps the looper clock to watch the timed danmu join the list on screen.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ksyun.media.player.KSYTextureView;
import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The replay of a room's newest past broadcast, with the danmu said during it. */
@RunWith(RobolectricTestRunner.class)
public class VideoLookBackActivityKsyTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theNewestEventOfTheRoomIsReplayedWithItsDanmu() throws Exception {
        LiveSignIn.as("bob", "bob123");
        Intent replay = new Intent(RuntimeEnvironment.getApplication(), VideoLookBackActivity_KSY.class)
                .putExtra("anchor_user_id", "50001").putExtra("PARAM_ROOM_ID", "4208000029");
        VideoLookBackActivity_KSY activity = Robolectric.buildActivity(VideoLookBackActivity_KSY.class, replay).setup().get();
        MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_rightbtn).performClick();

        KSYTextureView player = (KSYTextureView) activity.findViewById(R.id.bo_video_surface);
        MainLooper.runUntil(player::isPlaying);
        assertTrue(player.getDataSource().contains("programid=7002"));
        assertTrue(player.getDataSource().contains("playtype=lookback"));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.bo_anchor_name)).getText().toString());
        // the system notice at once, then each line said within the event's 60 seconds at its own
        // second of the replay (5 s and 30 s)
        RecyclerView danmu = (RecyclerView) activity.findViewById(R.id.danmu_recyclerView);
        // danmuList is private, so reflection is used to read how many lines are still held back.
        Field timed = VideoLookBackActivity_KSY.class.getDeclaredField("danmuList");
        timed.setAccessible(true);
        // Two timed lines wait in danmuList while only the notice is on screen.
        MainLooper.runUntil(() -> ((List<?>) timed.get(activity)).size() == 2);
        assertEquals(1, danmu.getAdapter().getItemCount());
        // idleFor moves Robolectric's looper clock without real waiting. 6 s passes the 5 s line,
        // and 6 + 25 = 31 s passes the 30 s line, each adding one item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, danmu.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(3, danmu.getAdapter().getItemCount());
    }
}
