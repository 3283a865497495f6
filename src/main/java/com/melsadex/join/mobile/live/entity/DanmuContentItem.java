package com.melsadex.join.mobile.live.entity;

import java.io.Serializable;

/**
 * One danmu (chat) line: sender, text or emotion name, and the send time in seconds. Lines whose
 * nick_name is "房间消息" are room notices.
 */
public class DanmuContentItem implements Serializable {
	public String nick_name;
	public String content;
	public long time;
	public long user_id;
}
