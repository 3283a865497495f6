/*
 * Holds one room manager change message: user, room, type and device.
 */
package com.melsadex.join.mobile.live.message;

import java.io.Serializable;

public class RoomMangerChangeMessage implements Serializable {

	public String userid;
	public String roomid;
	public int message_type;
	public long deviceid;

}
