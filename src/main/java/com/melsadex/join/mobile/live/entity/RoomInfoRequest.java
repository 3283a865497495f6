package com.melsadex.join.mobile.live.entity;

import java.io.Serializable;

/**
 * The room settings the anchor submitted with modifyRoom, handed to the live console
 * (extra "room_info"). subtype is one of LiveConstants.categoryIds.
 */
public class RoomInfoRequest implements Serializable {
	public String roomid;
	public String posterUrl;
	public String title;
	public String subtype;
	public String newPosterPath;
}
