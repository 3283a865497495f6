package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of media/channel/get_limit_info: a channel's blackout windows, per service and device
 * type, with the delay after which a blacked-out programme may be played back.
 */
public class LimitInfo extends BaseResponse {
	@Expose
	@SerializedName("limit_list")
	private List<Limit_list> limit_list;

	public List<Limit_list> getLimit_list() {
		return limit_list;
	}

	/**
	 * One blackout window. Times are seconds, sent as text.
	 */
	public static class Limit_list implements Serializable {
		@Expose
		private String start_time;
		@Expose
		private String end_time;
		@Expose
		@SerializedName("forbit_info")
		private List<Forbit_info> forbit_info;

		public String getStart_time() {
			return start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public List<Forbit_info> getForbit_info() {
			return forbit_info;
		}
	}

	/**
	 * What the window forbids: a service on a device type, and the playback delay in seconds,
	 * sent as text.
	 */
	public static class Forbit_info implements Serializable {
		@Expose
		private String service;
		@Expose
		private String device_type;
		@Expose
		private String playback_delay;

		public String getService() {
			return service;
		}

		public String getDevice_type() {
			return device_type;
		}

		public String getPlayback_delay() {
			return playback_delay;
		}
	}
}
