// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): the download
// progress bar: a reached part in its colour, the rest grey, the percentage in text.
package com.vector.update_app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int max = 100;
    private int reachedColor = Color.rgb(0xF2, 0x83, 0x00);
    private int textColor = reachedColor;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // This stub turns a negative progress into 0 and keeps a value above max, which draws as a
        // full bar with the text capped at 100%. The library's NumberProgressBar ignores any value
        // outside 0..max.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgressTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = Math.min(100, progress * 100 / max) + "%";
        float textWidth = paint.measureText(text);
        float barWidth = getWidth() - textWidth - 8;
        float reached = barWidth * Math.min(progress, max) / max;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4);
        paint.setColor(reachedColor);
        canvas.drawLine(0, y, reached, y, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(reached + textWidth + 8, y, getWidth(), y, paint);
        paint.setColor(textColor);
        canvas.drawText(text, reached + 4, y - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
