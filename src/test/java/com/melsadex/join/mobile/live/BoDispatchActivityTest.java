/*
 * Tests BoDispatchActivity, which reads an action code from EXTRA_ACTION_TYPE, asks the server,
 * starts the matching screen and finishes. Action 3 enters a room from its anchor, room id and
 * status, and refuses a viewer the anchor has blacklisted. Action 2 opens the signed-in anchor's
 * own page, or the certification tip for an account that never applied. The helpers build the
 * dispatch intent and wait for the finish before reading what was started.
 */
package com.melsadex.join.mobile.live;

import android.app.Activity;
import android.content.Intent;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.audience.AudienceWatchLiveActivity;
import com.melsadex.join.mobile.live.certification.CertificateTipActivity;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The dispatcher the app opens the live part by: entering a room by its status, the anchor's own page. */
@RunWith(RobolectricTestRunner.class)
public class BoDispatchActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    private static Intent dispatch(int action) {
        return new Intent(RuntimeEnvironment.getApplication(), BoDispatchActivity.class).putExtra("EXTRA_ACTION_TYPE", action);
    }

    /**
     * The dispatcher decides only after the server answers, so this waits for it to finish and
     * then returns the next started intent, which is null when nothing was started.
     */
    private static Intent next(Activity activity) throws Exception {
        MainLooper.runUntil(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aLiveRoomIsEnteredUnlessTheAnchorKickedTheViewer() throws Exception {
        LiveSignIn.as("alice", "alice123");
        // With room status 1 the dispatcher goes to the watch screen and passes on anchor 50002
        // and room 4208000030.
        Intent room = dispatch(3).putExtra("EXTRA_ANCHOR_ID", "50002").putExtra("EXTRA_ROOM_ID", "4208000030")
                .putExtra("EXTRA_ROOM_STATUS", 1);
        Intent started = next(Robolectric.buildActivity(BoDispatchActivity.class, room).create().get());
        assertEquals(AudienceWatchLiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("50002", started.getStringExtra("userid"));
        assertEquals("4208000030", started.getStringExtra("PARAM_ANCHOR_ROOM_ID"));

        // bob, the room's anchor, kicks alice out; the dispatcher then keeps her out
        LiveSignIn.as("bob", "bob123");
        AtomicReference<BaseResponse> kicked = new AtomicReference<>();
        // Signed in as the room's anchor, the call puts viewer 50001 on the blacklist of room
        // 4208000030.
        LiveApiClient.getInstance().addUserToBlacklist("50001", "4208000030", LiveConstants.liveTypeIdTwo, 1L, null, 1,
                BaseResponse.class, (ServiceHelper.ResponseCallback<BaseResponse>) (ok, r) -> kicked.set(r));
        MainLooper.runUntil(() -> kicked.get() != null);
        // ret 0 means the server accepted the kick.
        assertEquals(0, kicked.get().ret);
        LiveSignIn.as("alice", "alice123");
        // After switching back to the kicked viewer, the same intent starts nothing and shows the
        // refusal toast instead.
        assertNull(next(Robolectric.buildActivity(BoDispatchActivity.class, room).create().get()));
        assertEquals("你被主播禁止进入直播间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnchorWithARoomOpensTheOwnHomePage() throws Exception {
        LiveSignIn.as("alice", "alice123");
        // The anchor account has a room, so action 2 opens its own UserInformationActivity with
        // type 0.
        Intent started = next(Robolectric.buildActivity(BoDispatchActivity.class, dispatch(2)).create().get());
        assertEquals(UserInformationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("type", -1));
    }

    @Test
    public void aViewerWhoNeverAppliedIsLedToTheCertificationTip() throws Exception {
        LiveSignIn.as("bob", "bob123");
        // The viewer account never applied, so action 2 leads it to CertificateTipActivity
        // instead.
        Intent started = next(Robolectric.buildActivity(BoDispatchActivity.class, dispatch(2)).create().get());
        assertEquals(CertificateTipActivity.class.getName(), started.getComponent().getClassName());
    }
}
