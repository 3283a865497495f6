/*
 * Shared setup for the music tests. It provides a guest login that waits for a fresh token and
 * playlists built from bare ids. It also creates a MusicService through Robolectric and registers
 * it as the answer to bindService for its intent. Finally, it reads that service's private
 * MediaPlayer by reflection.
 */
package com.melsadex.mobile.music;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.GuestLoginManager;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.mobile.music.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Guest login on the stand-in server, a playlist, and the music service bound as the system would bind it. */
public final class MusicTestSupport {
    private MusicTestSupport() {
    }

    /** Call from @BeforeClass: the app's server addresses are set when its Application starts. */
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    public static void guestLogin() throws Exception {
        // Emptying the token first means the wait ends only on the new guest login's token.
        AppConfig.accessToken = "";
        GuestLoginManager.getInstance(RuntimeEnvironment.getApplication()).login(null);
        MainLooper.runUntil(() -> !AppConfig.accessToken.isEmpty());
    }

    public static List<MusicPlayItem> playlist(String... ids) {
        List<MusicPlayItem> playlist = new ArrayList<>();
        for (String id : ids) {
            // The name repeats the id, which is what the playlist popup then shows for each row.
            playlist.add(new MusicPlayItem(new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"" + id + "\"}",
                    SearchListObject.SearchProgItem.class)));
        }
        return playlist;
    }

    /** Creates the music service; any stream URL "plays" for 269 s on Robolectric's MediaPlayer. */
    public static ServiceController<MusicService> startService() {
        // MediaInfo(269000, 0) gives a duration of 269 000 ms, shown as 04:29, and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(269000, 0));
        // The service is only created, not started; the app reaches it through bindService.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class);
        // After this, bindService for that intent connects to this instance's binder, so the app
        // and the test share one MusicService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), controller.get().onBind(intent));
        return controller;
    }

    public static MediaPlayer mediaPlayerOf(MusicService service) throws Exception {
        // mediaPlayer is private; the tests read it to check isPlaying on the player object
        // itself.
        java.lang.reflect.Field field = MusicService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }
}
