/*
 * Carries a room's user list from the server and can pick out the entries whose operation flag is
 * zero.
 */
package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间用户列表信息
 */
public class RoomUserListResponse extends BaseResponse {

	public long total;
	public long deviceid;
	public int message_type;

	public List<RoomUser> user_list;

	/**
	 * 过滤普通用户的列表
	 */
	public List<RoomUser> filterNormalUsers() {
		// Builds a new list in the server's order holding only users with operation 0, so the
		// caller can change it freely. A null or empty user_list gives an empty list, never null.
		List<RoomUser> users = new ArrayList<RoomUser>();
		if (user_list != null && user_list.size() > 0) {
			for (RoomUser roomUser : user_list) {
				if (roomUser.operation == 0) {
					users.add(roomUser);
				}
			}
		}
		return users;
	}

	/**
	 * Serializable, so a user entry can be passed between Android components. toString leaves out
	 * operation.
	 */
	public static class RoomUser implements Serializable {
		public String nick_name;
		public long user_id;
		public int operation;
		public String icon_url;

		@Override
		public String toString() {
			return "nick_name:" + nick_name + " user_id:" + user_id + " icon_url:" + icon_url;
		}
	}
}
