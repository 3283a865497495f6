/*
 * Holds one blacklist change message: list id, user, program and message type.
 */
package com.melsadex.join.mobile.live.message;

import java.io.Serializable;

public class BlackListChangeMessage implements Serializable {

	public String blacklistid;
	public long userid;
	public String programid;
	public int message_type;

}
