/*
 * Lays out an icon TextView and a label TextView inside a LinearLayout, in one of four
 * arrangements, with a margin between them. The constructor runs init once, which picks the
 * arrangement, builds both views from the stored fields and adds them. The setters then update a
 * stored field and the matching view together.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;

public class MultiDirectionIcon_text extends LinearLayout {
	public TextView textView;
	public TextView iconView;

	private String iconValue, textValue;
	private float iconSize, textSize;
	private int iconColor, textColor;
	private int backgroundColor, iconBackgroundColor,
			textBackgroundColor;
	private int margin, paddingLeft, paddingTop, paddingRight,
			paddingBottom;
	private int orientation;

	/**
	 * Read from AppConfig when the view is created, so AppConfig.displayMetrics must be set before
	 * any instance is built.
	 */
	private float density = AppConfig.displayMetrics.density;
	
	private Context context;

	public MultiDirectionIcon_text(Context context) {
		this(context, null);
	}

	public MultiDirectionIcon_text(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionIcon_text(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * An unset orientation (0) follows the layout's own: 1 when horizontal, 2 when vertical. Only
	 * orientations 1 to 4 create textView and iconView, which the setters below dereference.
	 */
	private void init() {
		if (orientation == 0) {
			// During construction orientation is still 0, so the choice comes from the layout
			// orientation the superclass constructor already set, for example from XML attributes.
			orientation = getOrientation() == VERTICAL ? 2 : 1;
		}
		if (orientation == 1 || orientation == 3) {
			super.setOrientation(HORIZONTAL);
		} else if (orientation == 2 || orientation == 4) {
			super.setOrientation(VERTICAL);
		} else {
			return;
		}

		textView = new TextView(context);
		textView.setText(textValue);
		textView.setSingleLine(true);
		// Stored sizes are treated as pixels here, divided by density and truncated: a textSize of
		// 36 at density 3 gives 12. The setters below pass their values to setTextSize unchanged,
		// and a TextView reads that value as scaled pixels.
		textView.setTextSize((int) (textSize / density));
		textView.setTextColor(textColor);
		textView.setBackgroundColor(textBackgroundColor);

		iconView = new TextView(context);
		iconView.setText(iconValue);
		iconView.setTextSize((int) (iconSize / density));
		iconView.setTextColor(iconColor);
		iconView.setBackgroundColor(iconBackgroundColor);

		setGravity(Gravity.CENTER);
		LayoutParams iconlayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams textlayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Orientations 1 and 2 add the icon first, 3 and 4 the text first. The second view gets
		// the margin on its left in a horizontal row or on its top in a vertical column. The
		// first-added view always gets the margin-free params, whichever name they carry.
		switch (orientation) {
		case 1:
			if (textView != null && iconView != null) {
				super.addView(iconView, iconlayoutParams);
				textlayoutParams.leftMargin = margin;
				super.addView(textView, textlayoutParams);
			}
			break;
		case 2:
			if (textView != null && iconView != null) {
				super.addView(iconView, iconlayoutParams);
				textlayoutParams.topMargin = margin;
				super.addView(textView, textlayoutParams);
			}
			break;
		case 3:
			if (textView != null && iconView != null) {
				super.addView(textView, iconlayoutParams);
				textlayoutParams.leftMargin = margin;
				super.addView(iconView, textlayoutParams);
			}
			break;
		case 4:
			if (textView != null && iconView != null) {
				super.addView(textView, iconlayoutParams);
				textlayoutParams.topMargin = margin;
				super.addView(iconView, textlayoutParams);
			}
			break;
		}
		ViewStyler.applyStyle(iconView);
		super.setGravity(Gravity.CENTER);
		super.setBackgroundColor(backgroundColor);
		// These fields are still zero when the constructor runs init, so the layout starts with no
		// padding and a fully transparent background until they are changed.
		super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public void setIconValue(String iconValue) {
		this.iconValue = iconValue;
		iconView.setText(iconValue);
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
		textView.setText(textValue);
	}

	public void setIconSize(float iconSize) {
		this.iconSize = iconSize;
		iconView.setTextSize(iconSize);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		textView.setTextSize(textSize);
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
		iconView.setTextColor(iconColor);
	}

	public void setTextCOlor(int textColor) {
		this.textColor = textColor;
		textView.setTextColor(textColor);
	}

	/**
	 * Records the color and applies it to this layout.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		super.setBackgroundColor(backgroundColor);
	}

	public void setValues(String iconValue, String textValue) {
		this.iconValue = iconValue;
		this.textValue = textValue;
		iconView.setText(iconValue);
		textView.setText(textValue);
	}

	public void setColors(int iconColor, int textColor) {
		this.iconColor = iconColor;
		this.textColor = textColor;
		iconView.setTextColor(iconColor);
		textView.setTextColor(textColor);
	}

	/**
	 * Takes whole numbers, stores them in the float fields and applies them as scaled pixels, like
	 * the single-value setters.
	 */
	public void setIconTextSize(int iconSize, int textSize) {
		this.iconSize = iconSize;
		iconView.setTextSize(this.iconSize);
		this.textSize = textSize;
		textView.setTextSize(this.textSize);
	}
}
