/*
 * Runs the anchor side of a live broadcast against the loopback server in one long test. It covers
 * the poster screen with its camera preview and crop, the category picker, the start request, the
 * live console, the two close dialogs and the statistics screen. It ends by checking that the
 * room's event list holds the new topic. Robolectric only records started activities, so each step
 * builds the started intent into its own activity and feeds that activity's result back through
 * ShadowActivity.receiveResult. MainLooper.runUntil lets the server answers land before each
 * assertion.
 */
package com.melsadex.join.mobile.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.mobile.live.anchor.LiveMainActivity;
import com.melsadex.join.mobile.live.anchor.SelectFragmentActivity;
import com.melsadex.join.mobile.live.anchor.SelectRoomTypeActivity;
import com.melsadex.join.mobile.live.anchor.SetPosterActivity;
import com.melsadex.join.mobile.live.entity.RoomInfoRequest;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.yalantis.ucrop.UCropActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anchor's evening: poster, topic and category, the live console, the end and its statistics. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLiveTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * Collects the views in the dialog's window whose text matches and clicks the first one; if
     * none matches, get(0) throws IndexOutOfBoundsException and the test fails there.
     */
    private static void tapText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void anAnchorSetsUpGoesLiveEndsAndSavesTheReplay() throws Exception {
        LiveSignIn.as("alice", "alice123");
        // LivePush.connect opens the push channel that later carries the room status message the
        // console waits for.
        LivePush.connect();
        // Granting the permissions up front lets the screens skip their runtime requests and use
        // the camera and storage directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two cameras are registered, id 0 facing back and id 1 facing front, so the preview has a
        // front camera to open and the switch has a back one to move to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        SetPosterActivity poster = Robolectric.buildActivity(SetPosterActivity.class).setup().get();
        EditText topic = (EditText) poster.findViewById(R.id.edit_live_subject);
        // The topic field is filled from the server's record of the room, so waiting on its text
        // means the room info answer has been applied.
        MainLooper.runUntil(() -> "晚间才艺".contentEquals(topic.getText()));
        ShadowActivity shadow = shadowOf(poster);

        // the preview opens the front camera, and the switch icon turns to the back one
        SurfaceView preview = (SurfaceView) poster.findViewById(R.id.preview_view);
        // The fake surface holder does not create a surface by itself, so each registered callback
        // is told that one exists, and that is what opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        poster.findViewById(R.id.tv_switch_camera).performClick();
        // The switch reopens the camera with the other id, going from front 1 to back 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // a new poster from the album, cropped to 16:9
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A square 320x320 JPEG written to the cache dir is the photo the album pick returns,
            // so the 16:9 crop has to cut it.
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        poster.findViewById(R.id.layout_add_poster).performClick();
        tapText(ShadowDialog.getLatestDialog(), "从相册选择");
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The pick result carries a file Uri to that photo, and the poster screen answers by
        // starting UCropActivity for a result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Only create() runs on the cropper, and its result code and intent are passed back as
        // though it had finished.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // a new topic and the 游戏 category
        topic.setText("今晚唱歌");
        poster.findViewById(R.id.tv_live_subject).performClick();
        Intent pickCategory = shadow.getNextStartedActivityForResult().intent;
        SelectRoomTypeActivity categories = Robolectric.buildActivity(SelectRoomTypeActivity.class, pickCategory).setup().get();
        GridView grid = (GridView) categories.findViewById(R.id.channel_girdview);
        // Position 1 in the category grid is the second category, which the assertion below ties
        // to LiveConstants.categoryIds[1].
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_live_subject).performClick();
        shadow.receiveResult(pickCategory, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());

        poster.findViewById(R.id.tv_start_live).performClick();
        // The poster screen finishes once its start requests succeed, and the console intent it
        // started is then read.
        MainLooper.runUntil(poster::isFinishing);
        Intent console = shadow.getNextStartedActivity();
        RoomInfoRequest room = (RoomInfoRequest) console.getSerializableExtra("room_info");
        assertEquals("今晚唱歌", room.title);
        assertEquals(LiveConstants.categoryIds[1], room.subtype);
        // The poster URL ends in the cover path for id 4208000029, so the cropped image was the
        // one uploaded.
        assertTrue(room.posterUrl.endsWith("httpdocs/ius/cover/4208000029/640x338.jpg"));
        assertTrue(console.getStringExtra("rtmp_url").startsWith("rtmp://127.0.0.1"));
        assertEquals(1, console.getIntExtra("cameraPosition", -1));

        // the console starts the streamer, and the room's status push says the live has begun
        ActivityController<LiveMainActivity> live = Robolectric.buildActivity(LiveMainActivity.class, console).setup();
        View clock = live.get().findViewById(R.id.linear_chronometer);
        // The chronometer row becoming visible is the sign that the status push has been handled.
        MainLooper.runUntil(() -> clock.getVisibility() == View.VISIBLE);
        assertEquals("直播开始", ShadowToast.getTextOfLatestToast());

        // closing asks twice: end the live, then keep the replay
        live.get().findViewById(R.id.icon_close_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_rightbtn).performClick();
        // The second dialog, about keeping the replay, appears only after the end request, so the
        // test waits for it before clicking its right button.
        MainLooper.runUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_rightbtn).performClick();
        Intent statistics = shadowOf(live.get()).getNextStartedActivity();
        assertEquals(7, statistics.getIntExtra("type", 0));
        // The console is run down to destroy before the statistics screen is built from the intent
        // it started.
        live.pause().stop().destroy();

        SelectFragmentActivity end = Robolectric.buildActivity(SelectFragmentActivity.class, statistics).setup().get();
        TextView name = (TextView) end.findViewById(R.id.name);
        assertEquals("Alice", name.getText().toString());
        // The count field is filled by a server answer, so any non-empty text means that answer
        // arrived.
        MainLooper.runUntil(() -> ((TextView) end.findViewById(R.id.count)).getText().length() > 0);

        AtomicReference<String> events = new AtomicReference<>();
        // Reads the room's event list directly through LiveApiClient with the arguments 1 and 10;
        // the replay kept at close must appear in it under the new topic.
        LiveApiClient.getInstance().getRoomEventList("4208000029", 1, 10, events::set);
        MainLooper.runUntil(() -> events.get() != null && events.get().contains("今晚唱歌"));
    }
}
