/*
 * Builds GradientDrawable backgrounds: a rounded outline in a given color, or a gradient.
 */
package com.melsadex.join.homed.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    public static GradientDrawable createStrokeDrawable(int strokeColor) {
        GradientDrawable mSelectedShape = new GradientDrawable();
        // Stroke width 2 and corner radius 5 are raw pixels, not dp.
        mSelectedShape.setStroke(2, strokeColor);
        mSelectedShape.setCornerRadius(5f);
        return mSelectedShape;
    }

    public static GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int[] colors) {
        Drawable bg = new GradientDrawable(orientation, colors);
        return (GradientDrawable) bg;
    }
}
