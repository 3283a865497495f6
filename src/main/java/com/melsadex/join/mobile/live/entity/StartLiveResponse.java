package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;

/**
 * Reply of startLive and exitLive; address is the RTMP push URL. ret 9243 means the room is
 * banned.
 */
public class StartLiveResponse extends BaseResponse {
	public String address;
}
