/*
 * Parses a recommendation response whose groups hold ProgramListObject.ProgramListItem entries,
 * and merges all the groups into one list on request.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 推荐接口返回的对象<br>
 */

public class RecommendResponse extends BaseResponse {
    @Expose
    @SerializedName("recommend_list")
    private List<RecommendGroupItem> recommendList;

    /*--------汇聚*/
    public List<ProgramListObject.ProgramListItem> getTotalList() {
        List<ProgramListObject.ProgramListItem> totalList = new ArrayList<>();
        // Groups are appended in server order, and null or empty lists are skipped. For example,
        // groups of 2, none and 3 items yield 5 items. A null recommend_list yields an empty list.
        if (recommendList != null && recommendList.size() > 0) {
            for (RecommendGroupItem recommendGroupItem : recommendList) {
                if (recommendGroupItem.recommendInfoList != null && recommendGroupItem.recommendInfoList.size() > 0) {
                    totalList.addAll(recommendGroupItem.recommendInfoList);
                }
            }
        }
        return totalList;
    }


    public class RecommendGroupItem implements Serializable {
        @Expose
        private String label;
        private long num;
        @Expose
        private String name;
        @Expose
        @SerializedName("list")
        private List<ProgramListObject.ProgramListItem> recommendInfoList;
        private int content_type;
    }
}
