/*
 * Draws a rounded track with a white knob at the left end when off and the right end when on, and
 * flips the state on each finger lift while enabled. A tap and setState both report through
 * notifyListener, which calls open or close by the new state. setState does so only for a real
 * change, and only while callbacks are allowed.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsadex.join.homed.AppConfig;

/**
 * An on/off switch: a track with a round knob, in the theme colour when on. A tap turns it over
 * and tells the listener.
 */
public class SlideSwitch extends View {
    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int onColor;
    private boolean on;
    private boolean callbackOnSetState = true;
    private SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme colour is read once here, so a later change to AppConfig.themeColorRes does
        // not reach a switch that already exists.
        onColor = context.getResources().getColor(AppConfig.themeColorRes);
        setClickable(true);
    }

    public void setSlideListener(SlideListener slideListener) {
        listener = slideListener;
    }

    /**
     * false: setState changes the switch without telling the listener (a tap always tells it).
     */
    public void setNeedCallbackWhenChangeStatus(boolean need) {
        callbackOnSetState = need;
    }

    public void setState(boolean isOn) {
        boolean changed = on != isOn;
        on = isOn;
        invalidate();
        // Setting the state it already has, such as setState(true) when on, redraws the switch but
        // tells no one.
        if (changed && callbackOnSetState) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            if (on) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any ACTION_UP toggles, wherever the finger is lifted; performClick keeps click listeners
        // and accessibility informed of the tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            on = !on;
            invalidate();
            notifyListener();
            performClick();
            return true;
        }
        // While enabled, every event is consumed so that the lift reaches this view; when
        // disabled, the default View handling decides.
        return isEnabled() || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 48x26 dp is only the wanted size; resolveSize gives way to an exact or smaller measure
        // from the parent.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, getWidth(), height);
        paint.setColor(on ? onColor : Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob sits one radius in from the active end and is 2 pixels smaller than the
        // half-height, which leaves a rim of track colour around it.
        float knobX = on ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2, paint);
    }
}
