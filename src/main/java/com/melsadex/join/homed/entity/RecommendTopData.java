/*
 * Parses a recommendation response whose recommend_list is a flat list of
 * RecommendData.RecommendInfo items with no grouping, and returns that list unchanged.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendTopData extends BaseResponse {
    private static final long serialVersionUID = 3312451118861095606L;
    @Expose
    @SerializedName("recommend_list")
    private List<RecommendData.RecommendInfo> recommendInfoList;

    public List<RecommendData.RecommendInfo> getRecommendInfoList() {
        return recommendInfoList;
    }

}
