package com.melsadex.join.homed.mobile.homepage.listener;

import android.view.View;

/**
 * Told when a row or cell of a home-page section is tapped. The view may be null (a banner page).
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item, String tag);
}
