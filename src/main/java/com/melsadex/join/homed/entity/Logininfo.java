package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the login answer: the access token and the account it belongs to.
 */
public class Logininfo extends BaseResponse {
	@Expose
	private String access_token;
	/** Decimal text. */
	@Expose
	private String user_id;
	@Expose
	private String user_name;
	@Expose
	private String nick_name;
	@Expose
	private IconUrl icon_url;
	@Expose
	private int home_id;
	@Expose
	private long device_id;
	@Expose
	private int is_super_user;
	@Expose
	public List<Group> group_list;

	public String getAccess_token() {
		return access_token;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public IconUrl getIcon_url() {
		return icon_url;
	}

	public int getHome_id() {
		return home_id;
	}

	public long getDevice_id() {
		return device_id;
	}

	public int getIs_super_user() {
		return is_super_user;
	}

	/**
	 * A group the user belongs to.
	 */
	public static class Group implements Serializable {
		@Expose
		public long group_id;
	}
}
