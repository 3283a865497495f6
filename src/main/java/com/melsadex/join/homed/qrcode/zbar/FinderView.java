/*
 * Draws a QR scanning viewfinder: a tinted mask around a square frame, a frame drawable, and a
 * line drawable that steps down through the frame. onMeasure derives the frame and the four mask
 * rectangles from the measured size. onDraw paints them, moves the scan line and schedules its own
 * redraw, so the animation keeps running while the view is shown. scaleFrame reads the measured
 * height, so it only gives sensible values after a measure pass.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.mobile.R;

public class FinderView extends View {
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();
    private Rect rightRect = new Rect();
    private Rect leftRect = new Rect();
    private Rect frameRect = new Rect();
    private Rect scanRect = new Rect();

    private int height;
    private int width;

    private int lineHeight;

    private Paint paint;

    private Drawable frameDrawable;
    private Drawable lineDrawable;

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public FinderView(Context context) {
        super(context);
        initResources(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(leftRect, paint);
        canvas.drawRect(topRect, paint);
        canvas.drawRect(rightRect, paint);
        canvas.drawRect(bottomRect, paint);

        frameDrawable.setBounds(frameRect);
        frameDrawable.draw(canvas);

        // Each draw moves the line down by lineHeight / 2 (5 px). Bounds are set before the move,
        // so the line is drawn one step behind scanRect. Once its bottom reaches the frame bottom,
        // it jumps back to a lineHeight-tall strip at the frame top.
        if (scanRect.bottom < frameRect.bottom) {
            lineDrawable.setBounds(scanRect);
            scanRect.top += lineHeight / 2;
            scanRect.bottom += lineHeight / 2;
        } else {
            scanRect.set(frameRect);
            scanRect.bottom = scanRect.top + lineHeight;
            lineDrawable.setBounds(scanRect);
        }

        lineDrawable.draw(canvas);

        // Invalidates only the frame region after 3 ms, so the mask is not redrawn for every line
        // step.
        postInvalidateDelayed(3L, frameRect.left, frameRect.top,
                frameRect.right, frameRect.bottom);
    }

    private void initResources(Context context) {
        int paintColor = context.getResources().getColor(R.color.finder_mask);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(paintColor);

        frameDrawable = context.getResources().getDrawable(R.drawable.zx_code_kuang1);
        lineDrawable = context.getResources().getDrawable(R.drawable.zx_code_line);

        // onMeasure uses this height for the first scan strip.
        lineHeight = 10;
    }

    /**
     * Keeps the horizontal edges and scales top and bottom by previewHeight / measured height.
     * Example: measured 1920, preview 1080 gives scale 0.5625, so a frame top of 355 maps to 199.
     */
    public Rect scaleFrame(int height, int previewHeight) {
        Rect rc = new Rect();
        rc.left = frameRect.left;
        rc.right = frameRect.right;
        float scale = (float) previewHeight / this.height;
        rc.top = (int) (frameRect.top * scale);
        rc.bottom = (int) (frameRect.bottom * scale);
        return rc;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        this.width = widthSize;
        this.height = heightSize;

        // Example: width 1080 and height 1920 give a frame 810 px square at left 135, right 945,
        // top (1920 - 810) / 2 - 200 = 355, bottom 1165.
        int frameWidth = width / 2 + 270;
        int frameHeight = frameWidth;

        //scale horizontal center, move to up 200px.
        frameRect.set((width - frameWidth) / 2, ((height - frameHeight) / 2) - 200,
                frameWidth + (width - frameWidth) / 2, ((height - frameHeight) / 2) + frameHeight - 200);

        // The scan strip starts at the frame top, matching the reset branch in onDraw.
        scanRect.set(frameRect);
        scanRect.bottom = scanRect.top + lineHeight;

        // The left and right masks span only the frame's rows, and the top and bottom masks span
        // the full width, so the four do not overlap.
        leftRect.set(0, frameRect.top, frameRect.left, frameRect.bottom);

        topRect.set(0, 0, width, frameRect.top);

        rightRect.set(frameRect.right, frameRect.top, width, frameRect.bottom);

        bottomRect.set(0, frameRect.bottom, width, height);
    }
}
