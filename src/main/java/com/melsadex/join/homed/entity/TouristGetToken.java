package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The guest access token used before login (password recovery).
 */
public class TouristGetToken extends BaseResponse {
	@Expose
	@SerializedName("access_token")
	public String accessToken;
}
