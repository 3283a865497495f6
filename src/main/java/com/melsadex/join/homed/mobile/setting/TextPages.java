/*
 * Builds a whole page in code, with no layout resource: a vertical column holding a title and a
 * scroll view with the body text.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The settings' plain text pages (agreement, help, about): a title over a scrolling text. */
final class TextPages {
    private TextPages() {
    }

    static View page(Context context, String title, String body) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        column.addView(titleView);
        ScrollView scroll = new ScrollView(context);
        TextView text = new TextView(context);
        text.setText(body);
        scroll.addView(text);
        // Zero height with weight 1 gives the scroll view all the height under the title, so only
        // the body scrolls and the title stays in place.
        column.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return column;
    }
}
