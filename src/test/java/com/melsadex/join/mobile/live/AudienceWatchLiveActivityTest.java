/*
 * Plays a viewer's session in AudienceWatchLiveActivity against the loopback server and its push
 * channel. It covers the mobile-data prompt, playback of the live URL, the viewer count, an
 * emotion sent as danmu, and the close forced by a blacklist call. The signed-in account is
 * switched to the anchor midway, so the kick request goes out as the anchor while the viewer's
 * activity is still open and listening for pushes.
 */
package com.melsadex.join.mobile.live;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ksyun.media.player.KSYTextureView;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.audience.AudienceWatchLiveActivity;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Watching a live room: the stream plays, a danmu line goes round the room, the anchor's kick ends it. */
@RunWith(RobolectricTestRunner.class)
public class AudienceWatchLiveActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aViewerWatchesChatsAndIsSentOutWhenKicked() throws Exception {
        LiveSignIn.as("bob", "bob123");
        LivePush.connect();
        Intent room = new Intent(RuntimeEnvironment.getApplication(), AudienceWatchLiveActivity.class)
                .putExtra("userid", "50001").putExtra("PARAM_ANCHOR_ROOM_ID", "4208000029");
        // The activity reads the anchor's user id from userid and the room from
        // PARAM_ANCHOR_ROOM_ID.
        AudienceWatchLiveActivity watch = Robolectric.buildActivity(AudienceWatchLiveActivity.class, room).setup().get();

        // on mobile data the viewer is asked first
        MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's right button lets playback go ahead over mobile data.
        prompt.findViewById(R.id.dialog_normal_rightbtn).performClick();
        KSYTextureView player = (KSYTextureView) watch.findViewById(R.id.bo_video_surface);
        MainLooper.runUntil(player::isPlaying);
        // The player's data source is built from the room id with the live play type.
        assertTrue(player.getDataSource().contains("programid=4208000029"));
        assertTrue(player.getDataSource().contains("playtype=live"));
        assertEquals("Alice", ((TextView) watch.findViewById(R.id.bo_anchor_name)).getText().toString());
        // entering the room came back as a viewer-list push
        MainLooper.runUntil(() -> "1人".contentEquals(((TextView) watch.findViewById(R.id.bo_viewer_count)).getText()));

        // an emotion from the panel goes to the room and comes back as a danmu push
        watch.findViewById(R.id.icon_message_layout).performClick();
        // The wait needs the panel fragment both attached to fl_emotionview_main and visible
        // before its views are searched.
        MainLooper.runUntil(() -> watch.getSupportFragmentManager().findFragmentById(R.id.fl_emotionview_main) != null
                && watch.getSupportFragmentManager().findFragmentById(R.id.fl_emotionview_main).isVisible());
        Fragment panel = watch.getSupportFragmentManager().findFragmentById(R.id.fl_emotionview_main);
        ArrayList<View> smile = new ArrayList<>();
        // The emotion keys are matched by content description, not by text, hence
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION.
        panel.getView().findViewsWithText(smile, "[微笑]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        smile.get(0).performClick();
        RecyclerView danmu = (RecyclerView) watch.findViewById(R.id.danmu_recyclerView);
        // The list reaches two items once the emotion comes back through the push, and item 1 is
        // that echo.
        MainLooper.runUntil(() -> danmu.getAdapter().getItemCount() == 2);
        assertEquals(2, danmu.getAdapter().getItemViewType(1)); // shown as an emotion picture

        // the anchor kicks the viewer: the push closes the room
        LiveSignIn.as("alice", "alice123");
        AtomicReference<BaseResponse> kicked = new AtomicReference<>();
        // Puts user 50002 on the room's blacklist; the response is stored, but the test waits on
        // the push that follows.
        LiveApiClient.getInstance().addUserToBlacklist("50002", "4208000029", LiveConstants.liveTypeIdTwo, 1L, null, 1,
                BaseResponse.class, (ServiceHelper.ResponseCallback<BaseResponse>) (ok, r) -> kicked.set(r));
        // The viewer's activity finishing is the visible effect of the kick push.
        MainLooper.runUntil(watch::isFinishing);
        assertEquals("您已被主播移出房间", ShadowToast.getTextOfLatestToast());
    }
}
