package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;

import java.util.List;

/**
 * Reply of LiveApiClient.getDanmuList: a room's recent lines, or an event's lines in a window.
 */
public class DanmuResponse extends BaseResponse {
	public List<DanmuContentItem> msglist;
}
