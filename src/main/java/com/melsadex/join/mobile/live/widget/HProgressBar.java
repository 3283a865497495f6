/*
 * A SeekBar that also paints small white squares at given fractions of its width, on top of the
 * normal bar.
 */
package com.melsadex.join.mobile.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HProgressBar extends SeekBar {

    private Paint dotPaint;

    /**
     * Fractions of the view width, expected from 0 to 1. When null, nothing extra is drawn.
     */
    private float[] dots = null;

    public void setDots(float[] dots) {
        // Copies the values so later changes to the caller's array do not move the marks. A null
        // argument throws. The view is not invalidated, so new marks appear at the next redraw.
        this.dots = new float[dots.length];
        for (int i = 0; i < dots.length; i++) {
            this.dots[i] = dots[i];
        }
    }

    public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public HProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HProgressBar(Context context) {
        super(context);
        initPaint();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int panelWidth = getWidth();
        int panelHeight = getHeight();
        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                // Each mark is a 10 by 10 px square whose left edge sits at the fraction of the
                // full width, centred vertically, with padding ignored. For example, width 400 and
                // 0.25 give x from 100 to 110.
                Rect dotRect = new Rect((int) (panelWidth * dots[i]), panelHeight / 2 - 5, (int) ((panelWidth * dots[i]) + 10), panelHeight / 2 + 5);
                canvas.drawRect(dotRect, dotPaint);// 酱紫表示画的矩形区域是原坐标加宽加高
            }
        }
    }

    private void initPaint() {
        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
    }
}
