/*
 * Draws a list of timed lyric lines centred on the current one and turns touches into seeks or
 * line taps. The player drives it through setLrc and setCurrentTimeMillis. A vertical drag shifts
 * the lines by dragOffset, and on release seekToLine snaps to the line nearest the middle and
 * reports it. The fields current, dragOffset and dragging are shared by drawing, touch handling
 * and time updates. While a drag is under way, time updates are ignored so the highlight does not
 * jump under the finger.
 */
package com.melsadex.mobile.music.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melsadex.join.homed.mobile.widget.MP3player.LyricController;
import com.melsadex.join.homed.mobile.widget.MP3player.LyricLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling lyric: the line playing now sits in the middle in the highlight colour, the others above
 * and below. Dragging moves the lines and, on release, seeks to the line in the middle through the
 * seek listener; a tap reports the tapped line's time and text to the player-click listener and then
 * clicks the view.
 */
public class LyricView extends View {

    public interface OnPlayerClickListener {
        void onPlayerClicked(long timeMs, String content);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A touch must move more than this many pixels before it counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private List<LyricLine> lines = new ArrayList<>();
    /**
     * Index of the line drawn in the middle; seekToLine keeps it within 0 to size-1.
     */
    private int current;
    private float lineSpace;
    private int highlightColor = Color.WHITE;
    private OnPlayerClickListener playerClickListener;
    private LyricController.OnLrcSeekListener seekListener;
    private float downY;
    /**
     * Pixels the lines are scrolled past current; a positive value moves later lines up. During a
     * drag it is clamped between the first and the last line.
     */
    private float dragOffset;
    private boolean dragging;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(15f);
        setLineSpace(12f);
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        playerClickListener = listener;
    }

    public void setListener(LyricController.OnLrcSeekListener listener) {
        seekListener = listener;
    }

    /** The gap between lines, in dp. */
    public void setLineSpace(float dp) {
        lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        invalidate();
    }

    /** The text size, in sp. */
    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setHighLightTextColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setLrc(List<LyricLine> lrc) {
        // A null list becomes an empty one so that drawing and touch code never meet null; the
        // highlight restarts at the first line.
        lines = lrc != null ? lrc : new ArrayList<LyricLine>();
        current = 0;
        invalidate();
    }

    /** Puts that line in the middle; when {@code fromUser}, the seek listener is told. */
    public void seekToLine(int index, boolean fromUser) {
        if (lines.isEmpty()) {
            return;
        }
        // Clamps the index and clears any drag offset: with 10 lines, 12 becomes 9 and -3 becomes
        // 0.
        current = Math.max(0, Math.min(index, lines.size() - 1));
        dragOffset = 0;
        invalidate();
        if (fromUser && seekListener != null) {
            seekListener.onLrcSeeked(current, lines.get(current));
        }
    }

    /** Moves the highlight to the line playing at that time, unless the user is dragging. */
    public void setCurrentTimeMillis(long timeMs) {
        if (dragging || lines.isEmpty()) {
            return;
        }
        // Scans for the last line whose time is at or before timeMs. It stops at the first later
        // line, so it relies on the lines being in time order. With times 0, 5000 and 9000 and
        // timeMs 6000 it gives index 1; a time before the first line still gives 0.
        int index = 0;
        while (index + 1 < lines.size() && lines.get(index + 1).time <= timeMs) {
            index++;
        }
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    private float rowHeight() {
        // One row is the text size plus the gap, both in pixels.
        return paint.getTextSize() + lineSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        // The lit line follows the drag: with 40 px rows, a dragOffset of 90 rounds to 2 rows, so
        // the line two below current is highlighted.
        int focus = current + Math.round(dragOffset / rowHeight());
        for (int i = 0; i < lines.size(); i++) {
            // Line i sits (i - current) rows from the middle, shifted up by dragOffset; lines more
            // than one row outside the view are skipped.
            float y = middle + (i - current) * rowHeight() - dragOffset;
            if (y < -rowHeight() || y > getHeight() + rowHeight()) {
                continue;
            }
            paint.setColor(i == focus ? highlightColor : Color.argb(160, 255, 255, 255));
            canvas.drawText(lines.get(i).content, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                // Returning true on ACTION_DOWN is what lets this view receive the move and up
                // events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up, which scrolls towards later lines.
                float dy = downY - event.getY();
                if (!dragging && Math.abs(dy) > touchSlop && !lines.isEmpty()) {
                    dragging = true;
                }
                if (dragging) {
                    // The offset may reach the last line (max) or go back to the first (-current
                    // rows). With 10 lines, current 3 and 40 px rows, the range is -120 to 240.
                    float max = (lines.size() - 1 - current) * rowHeight();
                    dragOffset = Math.max(-current * rowHeight(), Math.min(dy, max));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Snaps to the nearest line and, since fromUser is true, reports it to the
                    // seek listener.
                    seekToLine(current + Math.round(dragOffset / rowHeight()), true);
                } else {
                    // A tap picks the line drawn nearest the finger: the distance from the middle
                    // is divided by the row height and rounded.
                    int index = current + Math.round((event.getY() - getHeight() / 2f) / rowHeight());
                    if (playerClickListener != null && index >= 0 && index < lines.size()) {
                        playerClickListener.onPlayerClicked(lines.get(index).time, lines.get(index).content);
                    }
                    // The view's own click listener runs after the line callback, whether or not a
                    // line was hit.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture throws the drag away without seeking.
                dragging = false;
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
