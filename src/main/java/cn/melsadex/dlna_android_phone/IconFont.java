package cn.melsadex.dlna_android_phone;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Puts the icon font (asset "icons.ttf") on a view, so its glyph text shows as an icon. The typeface
 * is read from the assets once.
 */
public class IconFont {
    private static Typeface typeface;

    public static void apply(TextView view) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), "icons.ttf");
        }
        view.setTypeface(typeface);
    }
}
