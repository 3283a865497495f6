package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of a channel's EPG for one day ("event_list").
 */
public class EventListObject extends BaseResponse {
	@Expose
	@SerializedName("event_list")
	private List<EventListItem> event_list;

	public List<EventListItem> getEvent_list() {
		return event_list;
	}

	/**
	 * One EPG event, with its booking flag and lookback status.
	 */
	public static class EventListItem implements Serializable {
		@Expose
		private String event_id;
		@Expose
		private String event_name;
		/** In seconds. */
		@Expose
		private long start_time;
		/** In seconds. */
		@Expose
		private long end_time;
		/** "-1" or "0" as text; compared with equals by the player. */
		@Expose
		private String status;
		@Expose
		private int is_order;
		@Expose
		private PosterList poster_list;

		public String getEvent_id() {
			return event_id;
		}

		public String getEvent_name() {
			return event_name;
		}

		public long getStart_time() {
			return start_time;
		}

		public long getEnd_time() {
			return end_time;
		}

		public String getStatus() {
			return status;
		}

		public int getIs_order() {
			return is_order;
		}

		public void setIs_order(int is_order) {
			this.is_order = is_order;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}
	}
}
