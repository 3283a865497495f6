package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.ImageScaleActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posters and stills open the image viewer on the tapped image; an image link opens the scaling viewer. */
@RunWith(RobolectricTestRunner.class)
public class PosterGalleryTest {

    @Test
    public void aTappedPosterOpensTheViewerOnIt() throws Exception {
        // These are loopback port 9 addresses; this test checks only the grid cells and the
        // viewer's position, not whether images load.
        ArrayList<String> posters = new ArrayList<>(Arrays.asList(
                "http://127.0.0.1:9/p1.jpg", "http://127.0.0.1:9/p2.jpg", "http://127.0.0.1:9/p3.jpg"));
        FragmentActivity host = Screens.host(PosterFragment.newInstance(posters), R.id.fragment_holder);
        ViewGroup grid = (ViewGroup) host.findViewById(R.id.gridview);
        // The test waits for one grid cell per poster before tapping.
        Screens.runUntil(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();

        // The viewer is a PopupWindow rather than an activity, so it is taken from Robolectric's
        // record of the latest popup.
        PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(viewer.isShowing());
        assertEquals(1, ((ViewPager) viewer.getContentView().findViewById(R.id.image_pager)).getCurrentItem());
        // The title counts from 1 while the pager counts from 0, so a tap on index 1 shows 2/3.
        assertEquals("2/3", ((TextView) viewer.getContentView().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void anImageLinkOpensTheScalingViewerWithTheImage() throws Exception {
        // startOnLoopback returns the server's base URL, and the image path is added to it.
        String image = StandInServer.startOnLoopback() + "poster/live/4208000029.png";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AdLinkRouter.routeAdLink(page, 2, image);
        Intent opened = Screens.nextStarted(page);
        assertEquals(ImageScaleActivity.class.getName(), opened.getComponent().getClassName());
        ImageScaleActivity viewer = Robolectric.buildActivity(ImageScaleActivity.class, opened).setup().get();
        // The image view is taken as the first child of the activity's content root.
        ImageView photo = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // Passes once the image has been fetched and set on the view.
        Screens.runUntil(() -> photo.getDrawable() != null);
    }
}
