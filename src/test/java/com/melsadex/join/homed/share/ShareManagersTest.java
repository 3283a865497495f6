/*
 * Checks the three share managers. Each manager is initialised with a strategy built in the test,
 * and getInstance later hands shares to that strategy. The strategy asserts that its SDK API field
 * is set and logs the share. The second test writes a WeChat token twice, then reads the
 * preferences file directly to see which values the second write kept.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ShareManagersTest {
    /**
     * The strategies append to this list; the expected order is the order of the three share calls
     * below.
     */
    private final List<String> shared = new ArrayList<>();

    /** Each manager hands a share to the strategy it was first given, with the SDK's API set up. */
    @Test
    public void sharesReachTheAppsStrategies() {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShareContent content = new ShareContent("desc", "50001", "title", "", 2);

        WxShareManager.init(app, new WxShareStrategy() {
            @Override
            public void shareToWx(boolean timeline, ShareContent c) {
                // api is a field of the strategy that the manager must fill before any share
                // reaches it.
                assertNotNull(api);
                shared.add("wx " + timeline + " " + c.videoId);
            }
        });
        // A second init with null must not replace the strategy given first; the wx entry in the
        // log depends on it.
        WxShareManager.init(app, null);
        QqShareManager.init(app, new QqShareStrategy() {
            @Override
            public void shareToQzone(Activity a, ShareContent c) {
                // tencentApi must be set by QqShareManager before the Qzone share runs.
                assertNotNull(tencentApi);
                shared.add("qzone " + c.videoId);
            }

            // The QQ and Weibo methods stay empty because only the Qzone share is called here.
            @Override
            public void shareToQQ(Activity a, ShareContent c) {
            }

            @Override
            public void shareToWeibo(Activity a, ShareContent c) {
            }
        });
        WeiboShareManager.init(app, new WeiboShareStrategy() {
            @Override
            public void shareToWeibo(Activity a, ShareContent c) {
                assertNotNull(api);
                shared.add("weibo " + c.videoId);
            }
        });

        WxShareManager.getInstance(app).shareToWx(true, content);
        QqShareManager.getInstance(app).shareToQzone(activity, content);
        WeiboShareManager.getInstance(app).shareToWeibo(activity, content);
        assertEquals("[wx true 50001, qzone 50001, weibo 50001]", shared.toString());
    }

    /** A WeChat token refresh that leaves parts out keeps the ones saved before. */
    @Test
    public void wechatTokenUpdateKeepsWhatItLeavesOut() {
        Context app = RuntimeEnvironment.getApplication();
        // The first write gives every part.
        WxShareManager.saveToken(app, "a1", 7200, "r1", "open1", "union1");
        // The second write passes expiry 0, empty refresh and open ids and a null union id. Only
        // the new access token replaces the saved values.
        WxShareManager.saveToken(app, "a2", 0, "", "", null);
        // Read straight from the preferences file the manager writes, under the key names it uses.
        android.content.SharedPreferences sp = app.getSharedPreferences("com_wx_sdk_android", Context.MODE_PRIVATE);
        assertEquals("a2", sp.getString("wx_access_token", null));
        assertEquals("open1", sp.getString("wx_open_id", null));
        assertEquals(7200, sp.getLong("wx_expires_in", 0));
    }
}
