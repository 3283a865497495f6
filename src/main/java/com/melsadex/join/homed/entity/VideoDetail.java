package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson model of media/video/get_info: the demand address and token of one VOD video.
 */
public class VideoDetail extends BaseResponse {
	@Expose
	private String video_name;
	@Expose
	private String series_id;
	@Expose
	// 播放token
	private String play_token;
	@Expose
	private List<String> demand_url;
	@Expose
	private List<String> rate_list;
	/** In seconds. */
	@Expose
	private int duration;

	public List<String> getDemand_url() {
		return demand_url;
	}

	public String getPlay_token() {
		return play_token;
	}

	public int getDuration() {
		return duration;
	}

	public List<String> getRate_list() {
		return rate_list;
	}

	public String getSeries_id() {
		return series_id;
	}

	public String getVideo_name() {
		return video_name;
	}
}
