package com.melsadex.join.mobile.live.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomManagerResponse extends BaseResponse {

	public int total;

	@Expose
	@SerializedName("manager_list")
	public List<ManagerItem> managerList;

	public class ManagerItem {

		public String managerId;
		public String nickname;
		public String iconUrl;
	}

}
