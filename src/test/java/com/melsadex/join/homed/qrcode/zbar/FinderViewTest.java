package com.melsadex.join.homed.qrcode.zbar;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FinderViewTest {

    /** The scan frame, scaled to the camera preview's height, is where the decoder looks. */
    @Test
    public void frameScalesToThePreview() {
        FinderView finder = new FinderView(RuntimeEnvironment.getApplication());
        finder.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // frame 810 px square, centred across, 200 px above the middle: 135..945 by 355..1165
        Rect preview = finder.scaleFrame(1920, 960);
        assertEquals(new Rect(135, 177, 945, 582), preview);
    }
}
