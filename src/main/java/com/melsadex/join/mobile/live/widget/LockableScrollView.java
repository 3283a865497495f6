/*
 * A ScrollView whose scrolling can be switched off. When switched off, it neither intercepts
 * touches nor accepts the start of a gesture, so child views keep receiving them.
 */
package com.melsadex.join.mobile.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
	
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public LockableScrollView(Context context, AttributeSet xmlns) {
		super(context, xmlns);
	}

	public LockableScrollView(Context context, AttributeSet xmlns, int defaultStyle) {
		super(context, xmlns, defaultStyle);
	}

    //设置是否可滑动
	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (scrollingEnabled) {
                return super.onTouchEvent(ev);
            } else {
                // Returns false on ACTION_DOWN, so this view does not claim the gesture and gets
                // none of its later events.
                return scrollingEnabled;
            }
        default:
            return super.onTouchEvent(ev);
        }
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts while locked, so drags over children are not turned into scrolls.
        if (!scrollingEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
