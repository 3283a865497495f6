package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.melsadex.join.homed.format.TimeUtil;

/**
 * Shared display forms of an episode/period index (series_idx, event_idx): fewer than 8 digits is
 * an episode number, 8 digits a yyyyMMdd period, longer a time in seconds. Same rule as
 * RecommendData.RecommendInfo.getShowEvent_idx.
 */
final class EventIdx {

    private EventIdx() {
    }

    /** "12" stays "12", "20240105" becomes "2024-01-05". */
    static String show(String idx) {
        if (idx != null && idx.length() > 0 && TextUtils.isDigitsOnly(idx)) {
            if (idx.length() < 8) {
                return idx;
            } else if (idx.length() == 8) {
                return idx.substring(0, 4) + "-" + idx.substring(4, 6) + "-" + idx.substring(6);
            } else {
                return TimeUtil.formatDate(Long.parseLong(idx));
            }
        }
        return idx;
    }

    /** As show, but an episode number reads "第12集", for the title line of the player. */
    static String playShow(String idx) {
        if (idx != null && idx.length() > 0 && idx.length() < 8 && TextUtils.isDigitsOnly(idx)) {
            return "第" + idx + "集";
        }
        return show(idx);
    }
}
