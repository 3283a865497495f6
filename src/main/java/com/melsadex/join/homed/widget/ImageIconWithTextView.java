/*
 * A LinearLayout that inflates an image icon, a text label and a dot, then adjusts them through
 * setters. The colour setters tint the icon with a colour filter. The size, margin and gravity
 * setters edit the children's layout params in place and set them back so the change is applied.
 * Those setters cast to FrameLayout.LayoutParams, so they rely on the icon and text sitting in a
 * FrameLayout in the inflated layout; any other parent throws ClassCastException.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class ImageIconWithTextView extends LinearLayout {
    TextView textView;
    ImageView iconView;
    TextView dotView;

    public ImageIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.image_icon_with_textview, this, true);

        textView = (TextView) findViewById(R.id.text);
        iconView = (ImageView) findViewById(R.id.icon);
        dotView = (TextView) findViewById(R.id.dot);
    }

    @SuppressWarnings("deprecation")
    public void setTextColor(int color) {
        textView.setTextColor(color);
        // Applies the same colour to the icon image as a colour filter.
        iconView.setColorFilter(color);
    }

    /**
     * When effect is false, the icon keeps whatever colour filter it already had.
     */
    public void setTextColor(int color, boolean effect) {
        textView.setTextColor(color);
        if (effect) {
            iconView.setColorFilter(color);
        }

    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    /**
     * iconSize is ignored here; setIconSize changes the icon's size.
     */
    @SuppressWarnings("UnusedParameters")
    public void setTextSize(int iconSize, int size) {
        textView.setTextSize(size);
    }

    public void setDescTextSize(int size) {
        textView.setTextSize(size);
    }

    public void setPadding(int padding) {
        iconView.setPadding(0, padding, 0, padding);
        textView.setPadding(0, padding, 0, padding);
    }

    public void setDotVisible(int visible) {

        if (dotView.getVisibility() == visible)
            return;

        dotView.setVisibility(visible);
    }

    public int getDotVisible() {
        return dotView.getVisibility();
    }


    public void setNavTextVisible(int visible) {

        if (textView.getVisibility() == visible)
            return;

        textView.setVisibility(visible);
    }

    public void setIconSize(int width, int height){
        // Writing the params back with setLayoutParams makes the new size take effect.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        iconView.setLayoutParams(lp);
    }

    public void setTextBottomMargin(int bottomMargin){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        textView.setLayoutParams(lp);
    }

    public void setIconBottomMargin(int bottomMargin){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        iconView.setLayoutParams(lp);
    }

    /**
     * Only gravity changes; any bottom margin set earlier stays in place.
     */
    public void setIconInCenter(){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        iconView.setLayoutParams(lp);
    }

    /**
     * spaceAdd is extra pixels added to each line and spaceRate multiplies the line height.
     */
    public void setTextLineSpacing(float spaceAdd, float spaceRate){
        textView.setLineSpacing(spaceAdd, spaceRate);
    }

    public void setIconVisibility(int visibility){
        iconView.setVisibility(visibility);
    }

    public void setTextInCenter(){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
    }

    public void setSingleLine(boolean flag){
        textView.setSingleLine(flag);
    }
}
