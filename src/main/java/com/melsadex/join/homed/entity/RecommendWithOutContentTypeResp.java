package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recommendations of one label position as a single flat list; RecommendResponse is the
 * grouped form.
 */
public class RecommendWithOutContentTypeResp extends BaseResponse {
	@Expose
	@SerializedName("list")
	private List<ProgramListObject.ProgramListItem> recommendInfoList;

	public List<ProgramListObject.ProgramListItem> getRecommendInfoList() {
		return recommendInfoList;
	}
}
