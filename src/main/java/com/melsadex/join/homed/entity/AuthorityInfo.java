/*
 * Carries an authorization response that exposes its play token and auth_random_sn;
 * free_trial_time is parsed but has no getter.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

public class AuthorityInfo extends BaseResponse {
	@Expose
	private String auth_random_sn;
	@Expose
	private String play_token;
	@Expose
	private String free_trial_time;

	public String getPlay_token() {
		return play_token;
	}
	public String getAuth_random_sn() {
		return auth_random_sn;
	}
}
