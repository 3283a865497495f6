package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;

import java.util.List;

/**
 * Reply of LiveApiClient.getRoomEventList: one page of a room's replays, newest first.
 */
public class RoomEventListResponse extends BaseResponse {
	public long total;
	public List<RoomEventItem> event_list;
}
