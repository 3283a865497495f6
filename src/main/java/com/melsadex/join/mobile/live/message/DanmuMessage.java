/*
 * Holds one danmu message for a channel: type, total, channel and device ids, and its content
 * item.
 */
package com.melsadex.join.mobile.live.message;

import com.melsadex.join.mobile.live.entity.DanmuContentItem;

import java.io.Serializable;

public class DanmuMessage implements Serializable {

	public int message_type;
	public long total;
	public String chnlid;
	public long deviceid;

	public DanmuContentItem msglist;

}
