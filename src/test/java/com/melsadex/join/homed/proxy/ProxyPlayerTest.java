/*
 * Checks that ProxyPlayer points its MediaPlayer at the local proxy, and that a seek swaps the
 * data source for a proxy URI at the new time. ShadowMediaPlayer supplies a 120-second duration
 * for any source, so prepare and start can succeed. The main looper is idled after prepare and
 * after the seek to run the queued callbacks.
 */
package com.melsadex.join.homed.proxy;

import android.net.Uri;
import android.os.Looper;

import com.melsadex.join.homed.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyPlayerTest {

    /** A homed stream plays through the local proxy; a seek asks the proxy for the stream from there. */
    @Test
    public void seekReopensTheProxiedStreamAtTheNewTime() throws Exception {
        // Every data source reports 120000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        Uri vod = Uri.parse(AppConfig.slaveServerUrl + "stream?programid=50001&playtype=demand&playtoken=pt");
        ProxyPlayer player = new ProxyPlayer();
        player.setDataSource(vod.toString());
        // The expected URI is wrapped in DataSource because the shadow records sources in that
        // form.
        assertEquals(DataSource.toDataSource(player.proxy.toProxyUri(vod).toString()),
                shadowOf(player.mediaPlayer).getDataSource());

        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        player.start();
        player.seekTo(30000L);
        shadowOf(Looper.getMainLooper()).idle();

        // The same 30000 ms given to toProxyUriAt yields the URI the player switched to.
        assertEquals(DataSource.toDataSource(player.proxy.toProxyUriAt(vod, 30000).toString()),
                shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(30000, player.getCurrentTime());
        player.release();
    }
}
