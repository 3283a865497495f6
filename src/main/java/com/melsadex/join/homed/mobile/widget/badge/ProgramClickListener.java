/*
 * Callback for taps in a program section: the header reports its TypeChildren, and a card also
 * reports its item.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;

public interface ProgramClickListener {
    void onHeaderClick(TypeListObject.TypeChildren typeChildren);
    void onItemClick(TypeListObject.TypeChildren typeChildren, ProgramListItem item);
}
