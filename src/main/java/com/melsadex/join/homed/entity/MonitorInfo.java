package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson model of monitor/channel/get_info: a camera channel's play address. Same field names as
 * ChannelDetail.
 */
public class MonitorInfo extends BaseResponse {
	@Expose
	public String chnl_name;
	@Expose
	public List<String> demand_url;
	@Expose
	// 播放token
	public String play_token;
	@Expose
	public List<String> rate_list;
	/** The camera's still picture, shown before playing. */
	@Expose
	public String poster_url;

	public String getPoster() {
		return poster_url;
	}

	public List<String> getPlayUrls() {
		return demand_url;
	}

	public String getPlayToken() {
		return play_token;
	}

	public List<String> getRates() {
		return rate_list;
	}
}
