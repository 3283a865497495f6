/*
 * Exercises the singleton MusicPlayerManager. Before each test it signs in as a guest, loads a
 * three-track playlist, and records every PlayerEventHub notification as state/mode. The tests
 * play a track and step through the list, play an id that has no stream, and send media-button
 * key-ups of different lengths through MediaButtonEventReceiver.
 */
package com.melsadex.mobile.music;

import android.content.Intent;
import android.view.KeyEvent;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.GuestLoginManager;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.event.PlayerEventHub;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.mobile.music.receiver.MediaButtonEventReceiver;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The playlist and track changes of the music player's state holder, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerManagerTest {
    private final List<String> events = new ArrayList<>();
    private final MusicPlayerManager player = MusicPlayerManager.getInstance();

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void guestLoginAndPlaylist() throws Exception {
        // Clearing the token first means the wait below passes only on the token the new guest
        // login brings.
        AppConfig.accessToken = "";
        GuestLoginManager.getInstance(RuntimeEnvironment.getApplication()).login(null);
        MainLooper.runUntil(() -> !AppConfig.accessToken.isEmpty());
        List<MusicPlayItem> playlist = new ArrayList<>();
        for (String id : new String[]{"7001", "7002", "7003"}) {
            playlist.add(new MusicPlayItem(new Gson().fromJson("{\"id\":\"" + id + "\"}", SearchListObject.SearchProgItem.class)));
        }
        player.setPlaylist(playlist);
        // The Observer cast makes java.util.Observer the lambda's target; each notification
        // records the manager's state and mode at that moment.
        PlayerEventHub.getInstance().addObserver((Observer) (o, arg) -> events.add(player.getState() + "/" + player.getMode()));
    }

    private String playing() throws Exception {
        MainLooper.runUntil(() -> player.getMode() != 0);
        // The detail is read after the wait and would throw here if it were still null.
        return player.getCurrentId() + " " + player.getCurrentDetail().getMusic_name();
    }

    @Test
    public void playsAndStepsThroughThePlaylist() throws Exception {
        player.play("7001", 30);
        assertEquals("7001 晴天", playing());
        // Exactly two notifications, 1000/0 and then 1005/1, come from this one play call.
        assertEquals(List.of("1000/0", "1005/1"), events);
        assertEquals(30, player.getIndex());

        player.playNext();
        assertEquals("7002 稻香", playing());
        player.playPrevious();
        // The playlist order is 7001, 7002, 7003: next from 7001 gives 7002, previous gives 7001,
        // and previous from the first track wraps to the last, 7003.
        assertEquals("7001 晴天", playing());
        player.playPrevious();
        assertEquals("7003 十年", playing());
    }

    @Test
    public void aTrackWithoutAStreamIsNotTaken() throws Exception {
        // reset clears what earlier plays left, so the mode starts at 0 and the wait sees only
        // this play's outcome.
        player.reset();
        player.play("7004", 0);
        MainLooper.runUntil(() -> player.getMode() != 0);
        assertEquals(3, player.getMode());
        assertNull(player.getCurrentDetail());
        assertNull(player.getCurrentId());
    }

    @Test
    public void theHeadsetNextButtonPlaysTheNextTrack() throws Exception {
        player.play("7002", 0);
        playing();
        MediaButtonEventReceiver receiver = new MediaButtonEventReceiver();
        // Held for 1500 ms, the next button leaves 7002 playing; held for 100 ms, it moves on to
        // 7003.
        receiver.onReceive(RuntimeEnvironment.getApplication(), button(KeyEvent.KEYCODE_MEDIA_NEXT, 1500));
        MainLooper.runUntil(() -> true);
        assertEquals("7002 稻香", playing());

        receiver.onReceive(RuntimeEnvironment.getApplication(), button(KeyEvent.KEYCODE_MEDIA_NEXT, 100));
        MainLooper.runUntil(() -> "7003".equals(player.getCurrentId()));
        assertEquals("7003 十年", playing());
    }

    /** A key-up of the media button held for {@code heldMs}. */
    private static Intent button(int keyCode, long heldMs) {
        // downTime is 1000 and eventTime is 1000 + heldMs, so the gap between them is exactly
        // heldMs.
        KeyEvent up = new KeyEvent(1000, 1000 + heldMs, KeyEvent.ACTION_UP, keyCode, 0);
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, up);
    }
}
