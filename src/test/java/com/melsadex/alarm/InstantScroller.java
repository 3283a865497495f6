package com.melsadex.alarm;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test shadow: a Scroller animation ends at once. The main looper's clock stands still while the
 * tests idle it, so an animation that posts itself until its time is up (the pull-to-refresh
 * header's) would never end.
 */
@Implements(Scroller.class)
public class InstantScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected void startScroll(int startX, int startY, int dx, int dy, int duration) {
        reflector(ScrollerReflector.class, real).startScroll(startX, startY, dx, dy, 0);
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        void startScroll(int startX, int startY, int dx, int dy, int duration);
    }
}
