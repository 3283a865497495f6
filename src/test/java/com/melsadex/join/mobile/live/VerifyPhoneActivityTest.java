/*
 * Walks through the phone check as bob. The screen loads a picture code, and the test reads its
 * text back from MobileRoutes. It then asks for an SMS to 13800000002, reads that code back the
 * same way and submits. Finally it checks the success toast, the number stored in AppConfig.phone,
 * and that CertificationActivity starts as the screen finishes.
 */
package com.melsadex.join.mobile.live;

import android.os.Looper;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.mobile.live.certification.CertificationActivity;
import com.melsadex.join.mobile.live.certification.VerifyPhoneActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.MobileRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone check before the real-name form: picture code, SMS code to the number, then the form. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theSmsCodeSentToTheNumberOpensTheForm() throws Exception {
        LiveSignIn.as("bob", "bob123");
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        // Moves the paused main looper's clock 600 ms on, so work the screen posted with a delay
        // at start runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainLooper.runUntil(() -> MobileRoutes.lastPictureText() != null);
        ((EditText) verify.findViewById(R.id.et_verify_phone)).setText("13800000002");
        ((EditText) verify.findViewById(R.id.et_picture_code)).setText(MobileRoutes.lastPictureText());
        verify.findViewById(R.id.btn_verify_code).performClick();
        // Waiting for this toast holds back the SMS read-back below until the request has been
        // answered.
        MainLooper.runUntil(() -> "短信已下发到手机".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.et_sms_verification_code)).setText(MobileRoutes.smsSentTo("13800000002"));
        verify.findViewById(R.id.btn_sumbit).performClick();
        // Finishing is the screen's answer to a correct code.
        MainLooper.runUntil(verify::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", AppConfig.phone);
        assertEquals(CertificationActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
