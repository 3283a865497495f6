/*
 * Attached to a ViewPager by setViewPager, the view registers itself as a page-change listener,
 * keeps the selected dot in current and redraws on each selection. The dot count and every
 * position go through getDotCount and realPosition, which fold a looping adapter's huge page range
 * onto its real pages. All three pager callbacks are passed on unchanged, with the raw pager
 * position, to the optional listener.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. With a LoopPagerAdapter the dots
 * stand for the real pages (position % getRealCount()). Page changes go on to the listener set
 * with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint page = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three dp in pixels: at a density of 2.0 it is 6, so a dot is 12 pixels wide and each dot
     * owns a 24-pixel cell.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled dot, already folded into the real page range.
     */
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fill.setColor(Color.WHITE);
        page.setColor(0x88FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the old pager so that it no longer moves these dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        current = realPosition(viewPager.getCurrentItem());
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** The number of dots: the real count of a looping adapter, else the page count. */
    private int getDotCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    private int realPosition(int position) {
        int count = getDotCount();
        // Guards the modulo when there is no adapter or no pages. With a real count of 4, pager
        // position 1001 folds to dot 1.
        return count == 0 ? 0 : position % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
        // The extra pixel makes up for the cast dropping the fraction: a radius of 3.99 gives 7.98
        // plus 1, cut to a height of 8 instead of 7.
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        float step = radius * 4;
        // Centres the row. With a width of 120, five dots and a radius of 6, the step is 24, the
        // row fills the width, and the dot centres fall at 12, 36, 60, 84 and 108.
        float left = (getWidth() - step * count) / 2f + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == current ? fill : page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = realPosition(position);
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
