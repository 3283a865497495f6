/*
 * A ListView that stops intercepting horizontal drags that start on a row holding a ViewPager
 * anywhere in its subtree, so the pager can swipe while other drags still scroll the list.
 * ACTION_DOWN records the touch point and marks whether it hit such a row. On ACTION_MOVE, once
 * the horizontal distance passes the touch slop, it returns false instead of asking ListView.
 * Over-scroll effects are turned off.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class HFreeListView extends ListView {

    private float downX, downY;
    private int touchSlop;
    private boolean pagerTouched = false;
    private Rect hitRect = new Rect();

    public HFreeListView(Context context) {
        this(context, null);
    }

    public HFreeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFreeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor touchSlop stays 0, so any horizontal movement would count.
        if (!isInEditMode()) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();

                pagerTouched = false;
                // Only rows currently attached are checked; their hit rects are in list
                // coordinates, the same as the event's.
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (!containsViewPager(child)) {
                        continue;
                    }
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) downX, (int) downY)) {
                        pagerTouched = true;
                        break;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Example: slop 16, down at x 100, move to x 120 gives dx 20 > 16, so the list
                // lets go; vertical distance is not compared.
                if (pagerTouched && Math.abs(dx) > touchSlop) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Depth-first search through the subtree that returns true at the first ViewPager found.
     */
    boolean containsViewPager(View v) {
        if (v instanceof ViewPager) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) v;
            int childCount = vGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vGroup.getChildAt(i);
                if (containsViewPager(child)) return true;
            }
        }
        return false;
    }
}
