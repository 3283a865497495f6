package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.search.SearchActivity_2;

/**
 * The video home's top bar: a search box that shows a hot word as its hint. A tap opens the
 * search screen with that word as the extra "hint".
 */
public class SearchToolsBarView extends LinearLayout {
    protected final TextView searchBox;
    private String hint = "";

    public SearchToolsBarView(Context context) {
        this(context, null);
    }

    public SearchToolsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        searchBox = new TextView(context);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setText("搜索");
        addView(searchBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity_2.class);
                intent.putExtra("hint", hint);
                getContext().startActivity(intent);
            }
        });
    }

    public void setSearchHintText(String text) {
        hint = text == null ? "" : text;
        searchBox.setText(TextUtils.isEmpty(hint) ? "搜索" : hint);
    }

    /** The hot word shown, "" for none. */
    public String getSearchHintText() {
        return hint;
    }
}
