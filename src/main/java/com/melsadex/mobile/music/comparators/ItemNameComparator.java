package com.melsadex.mobile.music.comparators;

import com.melsadex.mobile.music.data.SingerInfo2;

import java.util.Comparator;

/**
 * Raw comparator: anything other than SingerInfo2 throws ClassCastException.
 */
public class ItemNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((SingerInfo2) lhs, (SingerInfo2) rhs);
    }

    public int compareItems(SingerInfo2 a, SingerInfo2 b) {
        // By the initials of the names, so the letter groups follow A to Z (the names themselves sort
        // by code point, which scatters them). A null pinyin throws.
        return a.getPinyin().compareTo(b.getPinyin());
    }
}
