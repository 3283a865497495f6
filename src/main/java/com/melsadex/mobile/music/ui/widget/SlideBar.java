/*
 * Draws a column of index letters in equal cells and maps a touch to a cell by its height. touched
 * holds the cell under the finger and currentLetter the one set from outside; either one is drawn
 * highlighted. While the finger moves, each change of cell updates the overlay and tells the
 * listener once. Lifting or cancelling hides the overlay and clears touched.
 */
package com.melsadex.mobile.music.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The side index of the singer list: "热" and A to Z top down. Touching it shows the letter under the
 * finger in the overlay text view and reports it; the letter of the group at the top of the list is
 * marked.
 */
public class SlideBar extends View {
    /**
     * A letter's index here is its cell from the top, so the order is the order on screen.
     */
    static final String[] LETTERS = {"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView overlay;
    private int touched = -1;
    private String currentLetter;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp, converted by hand using the scaled density.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setCurrentLetter(String letter) {
        if (letter != null && !letter.equals(currentLetter)) {
            currentLetter = letter;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height, with its baseline three quarters of the
        // way down its cell.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(LETTERS[i].equals(currentLetter) || i == touched ? Color.parseColor("#4FC5C7") : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a cell: with a height of 270 px, 27 letters and y 55, the cell is 5, "E".
        // Below the view, or well above it, the index falls outside 0 to 26 and is ignored; just
        // above the top, the cast truncates to 0. A view with no height gives -1.
        int index = getHeight() <= 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            if (overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            }
        } else if (index >= 0 && index < LETTERS.length && index != touched) {
            touched = index;
            if (overlay != null) {
                overlay.setText(LETTERS[index]);
                overlay.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        // The view redraws on every event so the touched highlight appears and clears.
        invalidate();
        return true;
    }
}
