/*
 * Checks the JavaScript bridge an IpanelJsObject gives web pages. It reads the token and user id
 * straight from AppConfig, returning the long user id as a string. getDeviceno is the device id
 * from DeviceInfo2 followed by exactly one more character, and the theme colour is compared
 * without regard to case. startThirdApp opens AdWebViewActivity with the page's URL and title as
 * extras.
 */
package com.melsadex.join.homed.js;

import android.app.Activity;
import android.content.Intent;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IpanelJsObjectTest {

    /** A web page reads the session through the bridge and opens a third-party web app in the app. */
    @Test
    public void pageReadsTheSessionAndOpensAWebApp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Set before the bridge reads them, since the bridge takes them from AppConfig.
        AppConfig.accessToken = "tok";
        AppConfig.userId = 50001;
        IpanelJsObject bridge = new IpanelJsObject(activity);
        assertEquals("tok", bridge.getToken());
        assertEquals("50001", bridge.getUserId());
        String device = DeviceInfo2.getDeviceId(activity);
        String deviceNo = bridge.getDeviceno();
        assertTrue(deviceNo.startsWith(device));
        // Exactly one character is added after the device id.
        assertEquals(device.length() + 1, deviceNo.length());
        assertEquals("#1e88e5", bridge.getThemeColor().toLowerCase());

        bridge.startThirdApp("http://apps.test/app.html", "App");
        // Read from the activity the bridge was built with, so the web app is started from that
        // activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melsadex.join.homed.mobile.ad.AdWebViewActivity", opened.getComponent().getClassName());
        assertEquals("http://apps.test/app.html", opened.getStringExtra("ad_url"));
        assertEquals("App", opened.getStringExtra("title"));
    }
}
