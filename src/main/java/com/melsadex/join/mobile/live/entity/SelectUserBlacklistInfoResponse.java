/*
 * Tells whether the current user is a room manager and which blacklists hold them, with checks
 * against two blacklist ids kept in LiveConstants.
 */
package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.mobile.live.LiveConstants;

import java.util.List;

public class SelectUserBlacklistInfoResponse extends BaseResponse {

	public int is_manager;// 是否是管理员

	public List<BlacklistItem> black_list;

	/**
	 * This check looks for LiveConstants.liveTypeIdTwo, and the next one looks for liveTypeIdOne.
	 */
	public boolean isFirstTypeBlacklisted() {
		return containsBlacklistId(LiveConstants.liveTypeIdTwo);
	}

	public boolean isSecondTypeBlacklisted() {
		return containsBlacklistId(LiveConstants.liveTypeIdOne);
	}

	/**
	 * Scans the list in order and stops at the first id equal to the argument. A null or empty
	 * list gives false. Each item's blacklistId must be non-null, because equals is called on it.
	 */
	public boolean containsBlacklistId(String blacklistId) {
		if (black_list != null && black_list.size() > 0) {
			for (BlacklistItem blacklistItem : black_list) {
				if (blacklistItem.blacklistId.equals(blacklistId)) {
					return true;
				}
			}
		}
		return false;
	};

	public class BlacklistItem {
		@SerializedName("blacklist_id")
		public String blacklistId;
	}

}
