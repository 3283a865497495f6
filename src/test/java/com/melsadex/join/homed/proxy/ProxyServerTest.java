/*
 * Starts a ProxyServer and fetches a VOD stream through it twice, whole and from 30 s. It checks
 * the byte counts and the duration kept in streamInfo. The proxy is stopped in finally, so it
 * shuts down even when an assertion fails.
 */
package com.melsadex.join.homed.proxy;

import android.net.Uri;

import com.melsadex.join.homed.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The local proxy serves a VOD stream from the time a player asks for. */
@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the proxy has an upstream to fetch from.
        StandInServer.startOnLoopback();
    }

    /**
     * Reads the whole response in 8 KB chunks until read returns -1. Try-with-resources closes the
     * stream.
     */
    private static byte[] get(Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(uri.toString()).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void servesAVodStreamFromTheRequestedTime() throws Exception {
        ProxyServer proxy = new ProxyServer(0);
        proxy.start();
        try {
            Uri vod = Uri.parse(AppConfig.slaveServerUrl + "stream?programid=50001&playtype=demand&playtoken=pt");
            // 120 s at 2000 bytes a second
            assertEquals(240000, get(proxy.toProxyUri(vod)).length);
            // The duration is held in microseconds: 120 s is 120,000,000.
            assertEquals(120_000_000L, proxy.streamInfo.duration);

            byte[] from30s = get(proxy.toProxyUriAt(vod, 30000));
            // 30 s at 2000 bytes a second skips 60000 bytes, leaving 180000.
            assertEquals(240000 - 60000, from30s.length);
            // The first byte must equal (byte) 420000, which is -96, so the data starts exactly at
            // offset 60000 of the served pattern.
            assertEquals((byte) (60000 * 7), from30s[0]);
        } finally {
            proxy.stop();
        }
    }
}
