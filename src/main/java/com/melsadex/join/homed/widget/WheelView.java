/*
 * Keeps a list of strings, a selected index and a sub-row scroll offset, and draws each item by
 * its distance from the selection minus that offset. Dragging adds to the offset and moves the
 * selection one row each time the offset passes half a row. Releasing sets the offset back to
 * zero, leaving the nearest item selected.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of strings: five rows show, the middle one is the selection. Dragging scrolls
 * the list; on release it snaps to the nearest item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int selectedIndex;
    /** Scroll distance in pixels past the selected item; positive moves towards later items. */
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = clamp(selectedIndex);
        scrollOffset = 0;
        invalidate();
    }

    /** Selects the item at index (clamped to the list). */
    public void setSeletion(int index) {
        selectedIndex = clamp(index);
        scrollOffset = 0;
        invalidate();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    private int clamp(int index) {
        // For an empty list the inner min gives -1 and the max lifts it to 0, so the index is 0
        // even with no items.
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private float rowHeight() {
        // Each row is twice the text size, so 32sp at the 16sp set in the constructor; onMeasure
        // asks for five rows plus padding.
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, linePaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, linePaint);
        for (int i = 0; i < items.size(); i++) {
            // Example: with row 64, selectedIndex 3 and offset 0, item 5 is drawn 128 pixels below
            // the centre; items more than a row outside the view are skipped.
            float y = centerY + (i - selectedIndex) * row - scrollOffset;
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * VISIBLE_ROWS / 2f));
            // setColor also resets alpha, so the fade must follow it: alpha is 255 at the centre
            // and falls to 102 from two and a half rows away.
            textPaint.setColor(i == selectedIndex && Math.abs(scrollOffset) < row / 2 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            // Subtracting half of ascent plus descent centres the glyphs on y instead of using y
            // as the baseline.
            canvas.drawText(items.get(i), centerX, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag, and returning true claims
                // the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes the offset positive. With row 64, an offset of 40
                // passes 32, so the next item is selected and the offset becomes -24.
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                float row = rowHeight();
                // Past half a row the next item becomes the selection; the ends stop the list.
                while (scrollOffset > row / 2 && selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    scrollOffset -= row;
                }
                while (scrollOffset < -row / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    scrollOffset += row;
                }
                // At the first or last item the loops stop, and this clamp lets the list be pulled
                // at most half a row beyond it.
                scrollOffset = Math.max(-row / 2, Math.min(row / 2, scrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
