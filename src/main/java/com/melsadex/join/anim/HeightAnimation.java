package com.melsadex.join.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from fromHeight to toHeight. A negative fromHeight (-1,
 * MATCH_PARENT) or WRAP_CONTENT means the view's height as it is when the animation starts.
 */
public class HeightAnimation extends Animation {

    private final View view;
    private final int fromHeight;
    private final int toHeight;
    private int startHeight;

    public HeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        startHeight = fromHeight >= 0 ? fromHeight : view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (startHeight + (toHeight - startHeight) * interpolatedTime);
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /** Gives the view its end height at once (when the animation is cut short or done). */
    public void applyFinalHeight() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = toHeight;
        view.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
