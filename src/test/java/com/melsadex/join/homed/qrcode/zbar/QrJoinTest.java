package com.melsadex.join.homed.qrcode.zbar;

import android.support.v4.app.Fragment;

import com.melsadex.join.homed.mobile.account.AddAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }
}
