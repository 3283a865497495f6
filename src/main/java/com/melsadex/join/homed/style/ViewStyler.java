package com.melsadex.join.homed.style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.TextView;

import com.melsadex.join.homed.application.BaseApplication;

import java.io.File;

/**
 * Puts the app's icon font on views and paints. Icon views carry a code point such as "\u5328"
 * (or an R.string.icon_* text) that only this font draws. The font is the file
 * {@code <filesDir>/icons/homed_icon.ttf}; a bundled asset {@code icons.ttf} is the fallback.
 * The typeface is loaded once and cached. Without any font file the views keep their typeface.
 */
public final class ViewStyler {
    private static final String TAG = "ViewStyler";
    private static final String FONT_DIR = "icons";
    private static final String FONT_FILE = "homed_icon.ttf";
    private static final String FONT_ASSET = "icons.ttf";

    private static Typeface iconTypeface;
    private static boolean assetTried;

    private ViewStyler() {
    }

    /**
     * The cached icon typeface, loaded on first use. Returns null while no font is available; the
     * font file is looked for again on later calls, so a font downloaded after start is picked up.
     */
    private static synchronized Typeface getIconTypeface(Context context) {
        if (iconTypeface != null) {
            return iconTypeface;
        }
        Context ctx = context != null ? context.getApplicationContext() : null;
        if (ctx == null) {
            ctx = BaseApplication.instance;
        }
        if (ctx == null) {
            return null;
        }
        try {
            File fontFile = new File(new File(ctx.getFilesDir(), FONT_DIR), FONT_FILE);
            if (fontFile.isFile() && fontFile.length() > 0) {
                iconTypeface = Typeface.createFromFile(fontFile);
            } else if (!assetTried) {
                assetTried = true;
                iconTypeface = Typeface.createFromAsset(ctx.getAssets(), FONT_ASSET);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "icon font not available: " + e.getMessage());
            iconTypeface = null;
        }
        return iconTypeface;
    }

    public static void applyIconFont(TextView view) {
        if (view == null) {
            Log.d(TAG, "can't apply icon font, the view is null");
            return;
        }
        Typeface typeface = getIconTypeface(view.getContext());
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyIconFont(Context context, TextPaint paint) {
        if (paint == null) {
            return;
        }
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public static void apply(TextView view) {
        applyIconFont(view);
    }

    public static void applyStyle(TextView view) {
        applyIconFont(view);
    }

    public static void setIconFont(TextView view) {
        applyIconFont(view);
    }

    public static void applyIconStyle(TextView view) {
        applyIconFont(view);
    }

    public static void styleIcon(TextView view) {
        applyIconFont(view);
    }

    public static void style(TextView view) {
        applyIconFont(view);
    }

    /**
     * Icon font on the view; when its text is a decimal such as "8.5", the fraction from the
     * '.' on is drawn smaller than the integer part.
     */
    public static void styleDecimalText(TextView view) {
        applyIconFont(view);
        if (view == null || view.getText() == null) {
            return;
        }
        String text = view.getText().toString();
        int dot = text.indexOf('.');
        if (dot <= 0) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(0.75f), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
