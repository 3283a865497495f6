/*
 * Callback for taps in a recommendation section: the header reports its TypeChildren, and a card
 * also reports its RecommendInfo.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;

public interface RecommendClickListener {
    void onHeaderClick(TypeListObject.TypeChildren typeChildren);
    void onItemClick(TypeListObject.TypeChildren typeChildren, RecommendInfo item);
}
