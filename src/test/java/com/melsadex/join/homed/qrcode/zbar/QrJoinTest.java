package com.melsadex.join.homed.qrcode.zbar;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melsadex.join.homed.mobile.account.AddAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR join: a family code (home and token) opens the form that adds this account to that home; other text is refused. */
@RunWith(RobolectricTestRunner.class)
public class QrJoinTest {

    @Test
    public void aFamilyCodeOpensTheJoinForm() {
        QRZbarActivity scan = Robolectric.buildActivity(QRZbarActivity.class).setup().get();
        scan.onQrcodeDecoded("hello");
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());

        scan.onQrcodeDecoded("{\"homeid\":7,\"accesstoken\":\"T7\",\"devicetype\":3}");
        Fragment shown = scan.getSupportFragmentManager().findFragmentById(QRZbarActivity.HOLDER_ID);
        assertTrue(shown instanceof AddAccountFragment);
        assertEquals(7, shown.getArguments().getInt("homeid"));
        // the app comes to rest on the form: nothing of the processing page keeps running
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertTrue(shown.isVisible());
    }
}
