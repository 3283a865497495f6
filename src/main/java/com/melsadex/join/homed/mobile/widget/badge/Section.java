/*
 * Base for home sections whose setItems replaces the list they display.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;

import java.util.List;

public abstract class Section {
    public abstract void setItems(List<ProgramListItem> items);
}
