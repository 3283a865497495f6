/*
 * Base class of every response entity here, holding the ret code, ret_msg and message text plus
 * optional update notice fields that each subclass inherits.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private static final long serialVersionUID = -4474244910778049558L;
	public int ret;
	public String ret_msg;

	public String message;

	// 下面是版本更新的信息
	public String update_title;
	public String update_start_time;
	public String update_end_time;

	public int getRet() {
		return ret;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public String getMessage() {
		return message;
	}
}
