/*
 * Holds a room status message and resolves the key that identifies its room.
 */
package com.melsadex.join.mobile.live.message;

import android.text.TextUtils;

import java.io.Serializable;

public class RoomInfoMessage implements Serializable {

	public long deviceid;
	public String chnlid;
	public String roomid;
	public int message_type;
	public int status;

	public int ret;

	public String ret_msg;

	/**
	 * Prefers roomid, then chnlid, and returns an empty string when both are null or empty. For
	 * example, roomid "" with chnlid "c1" gives "c1".
	 */
	public String getRoomKey() {
		if (!TextUtils.isEmpty(roomid)) {
			return roomid;
		} else if (!TextUtils.isEmpty(chnlid)) {
			return chnlid;
		}
		return "";
	}
}
