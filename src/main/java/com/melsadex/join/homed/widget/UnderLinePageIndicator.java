/*
 * Splits its padded width into one slot per pager page and fills the slot at currentPage plus the
 * scroll fraction, so the bar slides between tabs during a swipe. It registers itself on the pager
 * given to setViewPager. Its position comes from the scroll and selection callbacks, and each
 * callback is passed on to the optional listener.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.AppConfig;

/**
 * A line in the theme colour under the current page's tab, following the pager as it scrolls.
 * Page changes are passed on to the listener given with setOnPageChangeListener.
 */
public class UnderLinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;

    public UnderLinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(AppConfig.themeColorRes));
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks from the previous pager so that pager no longer moves this line; the pager
        // passed in must not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Nothing is drawn until a pager with a non-empty adapter is set, which also keeps the
        // division below away from zero.
        if (count == 0) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // Example: width 300 with no padding and 3 pages gives slots of 100; at page 1 with offset
        // 0.5 the bar spans 150 to 250.
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the left page of the visible pair and offset the fraction scrolled towards
        // the next page; together they give the bar's left edge.
        currentPage = position;
        positionOffset = offset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // A selection snaps the bar to the whole slot of the chosen page.
        positionOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
