package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.IconUrl;

import java.util.List;

/**
 * Reply of getBlacklistUsers: the gagged (10101) or kicked (10102) users of a room, each with the
 * time (epoch seconds) the measure ends.
 */
public class UserInBlackListResponse extends BaseResponse {
	public List<BlackRoomUser> user_list;

	public static class BlackRoomUser {
		public long user_id;
		public String nick_name;
		public IconUrl icon_url;
		public long expirationtime;
	}
}
