/*
 * Maps the hot-search ranking answer through Gson into a list of entries, each holding only a
 * name.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The hot-search ranking.
 */
public class RankListResponse extends BaseResponse {
	@Expose
	public List<RankListItem> list;

	public static class RankListItem implements Serializable {
		@Expose
		public String name;
	}
}
