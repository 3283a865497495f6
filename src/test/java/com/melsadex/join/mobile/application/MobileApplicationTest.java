/*
 * Verifies under Robolectric that the application built from the manifest is MobileApplication.
 * Starting it must fill the static instance and callback hooks of both MobileApplication and
 * BaseApplication with itself. It must also point the server addresses in AppConfig at the
 * configured loopback host, and register ARouter routes so that a path can open an activity.
 */
package com.melsadex.join.mobile.application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.mobile.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileApplicationTest {

    @Test
    public void startSetsUpTheApplicationTheManifestNames() {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MobileApplication.instance);
        assertSame(app, MobileApplication.appContext);
        assertSame(app, BaseApplication.instance);
        assertSame(app, BaseApplication.callback);
        // the server setting reached every address
        assertEquals("http://127.0.0.1:9/", AppConfig.slaveServerUrl);
        assertEquals("http://127.0.0.1:9/", AppConfig.accessServerUrl);
        assertEquals("ws://127.0.0.1:9/chat", AppConfig.defaultChatServerUrl);
        assertNotNull(AppConfig.displayMetrics);
        // ARouter has the generated routes: a path opens its screen
        ARouter.getInstance().build("/activity/login").navigation();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
