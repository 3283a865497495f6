package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson model of media/event/get_info: the lookback/playback address, token and times of one EPG
 * event.
 */
public class EventDetail extends BaseResponse {
	@Expose
	private String event_name;
	@Expose
	private String event_idx;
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
	private long start_time;
	/** In seconds. */
	@Expose
	private long end_time;
	@Expose
	private int ad_needed;
	/**
	 * Raw JSON text of the highlight marks, re-parsed into MarkInfo by the player.
	 */
	@Expose
	private String mark_info;

	public List<String> getDemand_url() {
		return demand_url;
	}

	public String getPlay_token() {
		return play_token;
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public String getEvent_name() {
		return event_name;
	}

	public String getEvent_idx() {
		return event_idx;
	}

	public String getPlayShowEvent_idx() {
		return EventIdx.playShow(event_idx);
	}

	public String getSeries_id() {
		return series_id;
	}

	public List<String> getRate_list() {
		return rate_list;
	}

	public int getAd_needed() {
		return ad_needed;
	}

	public String getMark_info() {
		return mark_info;
	}
}
