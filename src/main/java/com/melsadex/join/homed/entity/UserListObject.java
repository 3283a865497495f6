package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of account/user/get_list: the home's members.
 */
public class UserListObject extends BaseResponse {
	/** Gson fills an ArrayList, which callers shorten in place. */
	@Expose
	@SerializedName("user_list")
	private List<UserListItem> user_list;

	public List<UserListItem> getUser_list() {
		return user_list;
	}

	public static class UserListItem implements Serializable {
		@Expose
		private String user_id;
		@Expose
		private String user_name;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}
	}
}
