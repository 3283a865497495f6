/*
 * Checks that drawing the gesture overlay's touch marker schedules no further draw. A 400 by 400
 * overlay gets an ACTION_UP at (100, 100) through setType with type 0. The shadow's invalidation
 * flag is then cleared, and one draw onto a bitmap canvas must leave it unset.
 */
package com.melsadex.join.homed.mobile.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGestureOverlayViewTest {

    /** The draw that paints the touch marker asks for no other draw, so the marker stays until its delay. */
    @Test
    public void theMarkersDrawAsksForNoOtherDraw() {
        MyGestureOverlayView overlay = new MyGestureOverlayView(RuntimeEnvironment.getApplication());
        overlay.layout(0, 0, 400, 400);
        overlay.setType(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0), 0);
        // Cleared after setType, so only invalidations made during draw are seen.
        shadowOf(overlay).clearWasInvalidated();
        overlay.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        assertFalse(shadowOf(overlay).wasInvalidated());
    }
}
