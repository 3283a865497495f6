/*
 * A ListView that reports vertical drag direction to a listener, for example to show or hide other
 * UI. onInterceptTouchEvent sees moves that start on child rows, and onTouchEvent sees moves that
 * reach the list itself. Both compare each event's raw Y with the previous one in lastY. A move of
 * more than 5 px down fires onMoveDown once per downward run, guarded by scrollingDown, and an
 * upward move fires onMoveUp. Callbacks run only while callbackEnabled is true and a listener is
 * set.
 */
package com.melsadex.join.mobile.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ExpandWrapListView extends ListView {

	float downY, lastY;
	/**
	 * Shared by both touch methods. Once onMoveDown has fired, it stays true until an upward move
	 * or ACTION_UP.
	 */
	boolean scrollingDown = false;
	int touchSlop = 0;// 触发的阀值

	public ExpandWrapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			// The touch slop is scaled to the screen density. The layout editor skips it and keeps
			// 0.
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			System.err.println("----------mTouchSlop:" + touchSlop);
		}
	}

	public ExpandWrapListView(Context context) {
		this(context, null);
	}

	public ExpandWrapListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float curY = ev.getRawY();
			// curY - lastY > 5 表示开始向下滑动
			if ((curY - 5) > lastY) {
				// 当scrollingDown为 false 才执行onMoveDown事件
				if (!scrollingDown) {
					scrollingDown = true;
					if (callbackEnabled && listener != null) {
						listener.onMoveDown();
					}
				}
				// Returning true steals the gesture from the child rows, so later events go to
				// onTouchEvent. lastY is not updated on this path.
				return true;
			} else if ((lastY - curY) > touchSlop * 2) {// 向上滑动时使用两倍touchSlop作为阀值
				// Up needs more than twice the slop between two events. With a slop of 8 px, the
				// finger must rise more than 16 px. onMoveUp is not guarded, so it can fire
				// repeatedly.
				scrollingDown = false;
				if (callbackEnabled && listener != null) {
					listener.onMoveUp();
				}
				return true;
			}
			// lastY moves on each small step, so each threshold is measured per event, not from
			// the touch-down point. A slow drag of 3 px per event never triggers.
			lastY = curY;

			break;
		case MotionEvent.ACTION_UP:
			scrollingDown = false;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			downY = lastY;
			break;
		case MotionEvent.ACTION_MOVE:
			float curY = ev.getRawY();

			// curY - lastY > 5 表示开始向下滑动
			if ((curY - 5) > lastY) {
				// 当scrollingDown为 false 才执行onMoveDown事件
				if (!scrollingDown) {
					scrollingDown = true;
					if (callbackEnabled && listener != null) {
						listener.onMoveDown();
					}
				}
			} else if (curY < lastY) {
				// Unlike the intercept path, any upward step of any size fires onMoveUp, on every
				// such event.
				scrollingDown = false;
				if (callbackEnabled && listener != null) {
					listener.onMoveUp();
				}

			}
			lastY = curY;

			break;
		case MotionEvent.ACTION_UP:
			if (scrollingDown) {
				scrollingDown = false;
			}

			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * At most one listener. A new call replaces the previous one, and null turns callbacks off.
	 */
	OnMoveDirectionListener listener;

	public void setOnMoveDirectionChangedListener(OnMoveDirectionListener listener) {

		this.listener = listener;
	}

	/**
	 * Lets callers mute callbacks without removing the listener. The touch tracking still runs.
	 */
	boolean callbackEnabled = true;;

	public void setNeedCallBack(boolean needCallBack) {
		this.callbackEnabled = needCallBack;
	}

	public static interface OnMoveDirectionListener {
		void onMoveUp();

		void onMoveDown();
	}

}
