/*
 * Abstract contract for sections that take a new list of recommendation items.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import com.melsadex.join.homed.entity.RecommendData;

import java.util.List;

public abstract class RecommendBase {
    public abstract void setItems(List<RecommendData.RecommendInfo> items);
}
