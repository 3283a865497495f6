/*
 * A SeekBar that draws white 10-pixel squares over the normal bar as markers, each placed at a
 * fraction of the view width. setDots copies the caller's array, so later edits to that array do
 * not move the markers. It does not invalidate, so new dots show on the next redraw.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

@SuppressWarnings("WeakerAccess")
public class HProgressBar extends SeekBar {
    private float[] dots = null;
    private Paint paint;

    public HProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public HProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    public void setDots(float[] dots) {
        // A null argument throws NullPointerException here.
        this.dots = new float[dots.length];
        for (int i = 0; i < dots.length; i++) {
            this.dots[i] = dots[i];
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                // Example: width 400 and dot 0.25 give a square from x 100 to 110, centred
                // vertically; the width includes padding, so 1.0 draws past the right edge.
                Rect r = new Rect((int) (width * dots[i]), height / 2 - 5,
                        (int) (width * dots[i] + 10), height / 2 + 5);
                canvas.drawRect(r, paint);
            }
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }
}
