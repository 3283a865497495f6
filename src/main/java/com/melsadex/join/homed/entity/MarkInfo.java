package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of {"mark_list": [...]}: the highlight marks on an event's timeline, re-parsed by the
 * player from EventDetail.getMark_info().
 */
public class MarkInfo implements Serializable {
	@Expose
	@SerializedName("mark_list")
	private List<MarkItem> mark_list;

	public List<MarkItem> getMark_list() {
		return mark_list;
	}

	/**
	 * One mark: where it sits (seconds, on the same clock as the event's start_time) and its text.
	 */
	public static class MarkItem implements Serializable {
		@Expose
		private long time;
		@Expose
		private String name;

		public long getTime() {
			return time;
		}

		public String getName() {
			return name;
		}
	}
}
