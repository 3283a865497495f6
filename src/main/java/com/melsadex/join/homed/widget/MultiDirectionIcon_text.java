/*
 * Builds a LinearLayout holding an icon TextView and a text TextView, arranged by the order
 * attribute: 1 puts the icon left of the text, 2 above it, 3 puts the text left of the icon, 4
 * above it. The constructor reads sizes, colours, spacing, padding and backgrounds from XML
 * attributes and calls buildLayout once. The setters afterwards update the stored field and the
 * matching child directly. For any other order no children are created, so setters that reach
 * iconView or textView need a valid order.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.lib.R;

public class MultiDirectionIcon_text extends LinearLayout {
    /**
     * Screen density, read once, used to turn attribute pixel sizes into sp.
     */
    private float density = AppConfig.displayMetrics.density;
    private Context context;
    private String iconText;
    private String text;
    private float iconTextSize;
    private float textSize;
    private int iconColor;
    private int textColor;
    private int spacing;
    private int order;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int backgroundColor;
    private int iconBackgroundColor;
    private int textBackgroundColor;
    public TextView iconView;
    public TextView textView;
    public MultiDirectionIcon_text(Context context) {
        this(context,null);
    }

    public MultiDirectionIcon_text(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MultiDirectionIcon_text(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.HorizontalIconText,defStyle,0);
        iconText = typedArray.getString(R.styleable.HorizontalIconText_icon_text_value);
        text = typedArray.getString(R.styleable.HorizontalIconText_text_value);
        // Defaults are 16 pixels, which buildLayout later divides by density.
        iconTextSize = typedArray.getDimension(R.styleable.HorizontalIconText_icon_text_size,16);
        textSize = typedArray.getDimension(R.styleable.HorizontalIconText_text_size,16);
        iconColor = typedArray.getColor(R.styleable.HorizontalIconText_icon_text_color,Color.BLACK);
        textColor = typedArray.getColor(R.styleable.HorizontalIconText_text_color,Color.BLACK);
        spacing = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_spacing,0);
        // Defaults to 1: icon left of text.
        order = typedArray.getInt(R.styleable.HorizontalIconText_order,1);
        paddingLeft = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_left,0);
        paddingRight = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_right,0);
        paddingTop = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_top,0);
        paddingBottom  = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_bottom,0);
        backgroundColor = typedArray.getColor(R.styleable.HorizontalIconText_background_color, Color.TRANSPARENT);
        iconBackgroundColor = typedArray.getColor(R.styleable.HorizontalIconText_icon_background_color,Color.TRANSPARENT);
        textBackgroundColor = typedArray.getColor(R.styleable.HorizontalIconText_text_background_color,Color.TRANSPARENT);
        typedArray.recycle();
        buildLayout();
    }

    private void buildLayout() {
        // Orders 1 and 3 lay out side by side, 2 and 4 stacked.
        if(order == 1 || order == 3) {
            super.setOrientation(HORIZONTAL);
        } else if(order == 2 || order == 4){
            super.setOrientation(VERTICAL);
        } else {
            // Leaves iconView and textView null, and skips gravity, background and padding.
            return;
        }
        textView = new TextView(context);
        textView.setId(R.id.text);
        textView.setText(text);
        // Converts pixels to whole sp for setTextSize. Example: 48px at density 3 gives 16sp, and
        // 50px gives (int)16.67 = 16sp.
        textView.setTextSize((int)(textSize / density));
        textView.setTextColor(textColor);
        textView.setBackgroundColor(textBackgroundColor);
        iconView = new TextView(context);
        iconView.setId(R.id.icon);
        iconView.setText(iconText);
        iconView.setTextSize((int)(iconTextSize / density));
        iconView.setTextColor(iconColor);
        iconView.setGravity(Gravity.CENTER);
        iconView.setBackgroundColor(iconBackgroundColor);
        // The spacing margin always goes on the second child: in orders 3 and 4 the text takes
        // iconParams and the icon takes textParams.
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (order) {
            case 1:
                if(textView != null && iconView != null) {
                    super.addView(iconView,iconParams);
                    // Side-by-side: the gap is the second child's left margin.
                    textParams.leftMargin = spacing;
                    super.addView(textView,textParams);
                }
                break;
            case 2:
                if(textView != null && iconView != null) {
                    super.addView(iconView,iconParams);
                    // Stacked: the gap is the second child's top margin.
                    textParams.topMargin = spacing;
                    super.addView(textView,textParams);
                }
                break;
            case 3:
                if(textView != null && iconView != null) {
                    super.addView(textView,iconParams);
                    textParams.leftMargin = spacing;
                    super.addView(iconView,textParams);
                }
                break;
            case 4:
                if(textView != null && iconView != null) {
                    super.addView(textView,iconParams);
                    textParams.topMargin = spacing;
                    super.addView(iconView,textParams);
                }
                break;
        }
        ViewStyler.applyStyle(iconView);
        super.setGravity(Gravity.CENTER);
        // This goes through super because the colour field is already set.
        super.setBackgroundColor(backgroundColor);
        // Uses the custom padding attributes, not the standard android padding.
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setIconValue(String iconValue) {
        this.iconText = iconValue;
        iconView.setText(iconText);
    }

    public void setTextValue(String textValue) {
        this.text = textValue;
        textView.setText(text);
    }

    public void setIconSize(float iconSize) {
        this.iconTextSize = iconSize;
        // setTextSize(float) takes sp, and unlike buildLayout the value is not divided by density.
        iconView.setTextSize(iconTextSize);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textView.setTextSize(textSize);
    }

    public void setIconColor(int color) {
        this.iconColor = color;
        iconView.setTextColor(iconColor);
    }

    public void setTextCOlor(int color) {
        this.textColor = color;
        textView.setTextColor(textColor);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        updateSpacing();
    }

    public void setOrder(int order) {
        this.order = order;
        updateOrder();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Keeps the field in step with the colour actually shown.
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }

    private void updateOrder() {

    }

    private void updateSpacing() {

    }

    public void setValues(String iconValue,String textValue) {
        this.iconText = iconValue;
        this.text = textValue;
        iconView.setText(iconText);
        textView.setText(text);
    }

    public void setColors(int iconColor,int textColor){
        this.iconColor = iconColor;
        this.textColor = textColor;
        iconView.setTextColor(iconColor);
        textView.setTextColor(textColor);
    }

    /**
     * The int sizes are stored in the float fields and applied as sp.
     */
    public void setIconTextSize(int iconSize,int textSize) {
        this.iconTextSize = iconSize;
        iconView.setTextSize(iconTextSize);
        this.textSize = textSize;
        textView.setTextSize(textSize);
    }
}
