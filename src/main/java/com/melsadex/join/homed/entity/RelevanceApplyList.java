/*
 * Maps the pending home-join requests through Gson. Each entry names the requesting user by id and
 * name, carries the relevance id that identifies the request, and a status. Fields are private and
 * read through getters only.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of account/home/get_relevance_apply_list: the pending requests to join the home.
 */
public class RelevanceApplyList extends BaseResponse {
	@Expose
	@SerializedName("apply_list")
	private List<ApplyListItem> apply_list;

	public List<ApplyListItem> getApply_list() {
		return apply_list;
	}

	public static class ApplyListItem implements Serializable {
		@Expose
		private String relevance_id;
		@Expose
		private String user_id;
		@Expose
		private String user_name;
		/** 1 once the request has been handled. */
		@Expose
		private int status;

		/**
		 * A missing status leaves the int at 0, so such an entry reads as not handled.
		 */
		public int getStatus() {
			return status;
		}

		public String getRelevance_id() {
			return relevance_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}
	}
}
