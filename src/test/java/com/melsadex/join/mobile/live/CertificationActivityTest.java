/*
 * Covers the route to becoming an anchor against the loopback server. The first test goes from
 * CertificateTipActivity to AnchorAgreeServiceActivity, whose agreement page comes from the app's
 * assets. Its next button is disabled until the read box is ticked, and it then leads on to
 * CertificationActivity. The second test fills the real-name form and runs three ID photo slots
 * through the album pick and UCrop. It then submits and reads the account back through
 * LiveApiClient to find the apply status the server recorded.
 */
package com.melsadex.join.mobile.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.mobile.live.certification.AnchorAgreeServiceActivity;
import com.melsadex.join.mobile.live.certification.CertificateTipActivity;
import com.melsadex.join.mobile.live.certification.CertificationActivity;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.yalantis.ucrop.UCropActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Becoming an anchor: the tip, the agreement from the assets, and the real-name form with its ID photos. */
@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theTipLeadsThroughTheAgreementToTheForm() throws Exception {
        CertificateTipActivity tip = Robolectric.buildActivity(CertificateTipActivity.class).setup().get();
        tip.findViewById(R.id.tv_sumbit).performClick();
        // The tip's submit only records the agreement intent under Robolectric, so it is built
        // into an activity by hand.
        Intent agreement = shadowOf(tip).getNextStartedActivity();
        AnchorAgreeServiceActivity agree = Robolectric.buildActivity(AnchorAgreeServiceActivity.class, agreement).setup().get();
        WebView page = (WebView) agree.findViewById(R.id.webView);
        assertEquals("file:///android_asset/bo_service.html", shadowOf(page).getLastLoadedUrl());
        // The WebView shadow does not load pages, so the client's onPageFinished is called by hand
        // before the button is checked.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        View next = agree.findViewById(R.id.btn_sumbit);
        assertFalse(next.isEnabled());
        agree.findViewById(R.id.image_read_service).performClick();
        // Ticking the read-service image enables the button, so this click starts the form.
        next.performClick();
        assertEquals(CertificationActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormUploadsThreeCroppedIdPhotosAndApplies() throws Exception {
        LiveSignIn.as("bob", "bob123");
        // Granting storage and camera lets the photo sheet go straight to its pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_realName)).setText("张三");
        ((EditText) form.findViewById(R.id.et_idcard)).setText("11010519491231002X");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // One 80x60 JPEG in the cache dir serves all three photo slots.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity shadow = shadowOf(form);
        // Each slot repeats the same round: open the sheet, choose the album entry, answer the
        // pick with the file Uri, then pass the crop activity's result back.
        for (int slot : new int[]{R.id.add_certified_layout1, R.id.add_certified_layout2, R.id.add_certified_layout3}) {
            form.findViewById(slot).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            ArrayList<View> album = new ArrayList<>();
            sheet.getWindow().getDecorView().findViewsWithText(album, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
            album.get(0).performClick();
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            // The album entry starts an ACTION_PICK intent for a result.
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            Intent crop = shadow.getNextStartedActivityForResult().intent;
            // UCropActivity is only created, and its result code and intent are handed back as
            // though it had finished.
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
            shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }
        form.findViewById(R.id.tv_sumbit).performClick();
        // The form finishes once its submit requests have answered, and the toast then confirms
        // the submission.
        MainLooper.runUntil(form::isFinishing);
        assertEquals("认证资料已提交", ShadowToast.getTextOfLatestToast());

        AtomicReference<String> me = new AtomicReference<>();
        // The raw answer string of getUserInfo is captured and must carry apply_status 50150 after
        // the application has been recorded.
        LiveApiClient.getInstance().getUserInfo(0, null, me::set);
        MainLooper.runUntil(() -> me.get() != null);
        assertTrue(me.get().contains("\"apply_status\":50150"));
    }
}
