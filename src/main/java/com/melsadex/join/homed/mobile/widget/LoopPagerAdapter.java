package com.melsadex.join.homed.mobile.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the endlessly looping banner adapters: getCount is huge, and the pages map back to the
 * data by position % getRealCount(). Indicators and auto-play read the real count from here.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public abstract int getRealCount();
}
