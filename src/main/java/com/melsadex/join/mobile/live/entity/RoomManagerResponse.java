/*
 * Holds a room's manager list from the server: a total and one entry per manager with id, nickname
 * and icon address.
 */
package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomManagerResponse extends BaseResponse {

	public int total;

	/**
	 * Gson reads the JSON key manager_list into this field.
	 */
	@Expose
	@SerializedName("manager_list")
	public List<RoomManagerItem> managerList;

	public class RoomManagerItem {

		public String managerId;
		public String nickname;
		public String iconUrl;
	}

}
