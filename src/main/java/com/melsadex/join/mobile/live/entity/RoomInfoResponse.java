/*
 * Holds the details of one live room as returned by the server, on top of the shared base response
 * fields: names, text counts, play token, stream addresses, poster list, live status and a user
 * id.
 */
package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.entity.PosterList;

import java.util.List;

public class RoomInfoResponse extends BaseResponse {

	public String room_name;
	public String room_desc;
	public String online_num;
	public String playtoken;
	public String sub_type;
	public String room_type;

	public String title;
	/**
	 * Gson fills this list from the JSON key live_url, not from a key named after the field.
	 */
	@SerializedName("live_url")
	public List<String> livetv_url;
	public String view_num;
	public String praise_num;
	public long limit_num;
	public String icon_url;
	public String mosaic_id;
	public PosterList poster_list;

	/**
	 * 直播状态
	 */
	public int status;

	public long user_id;

}
