package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the account's allowed usage windows. No window list means no restriction.
 */
public class GlobalRightObject extends BaseResponse {
	@Expose
	@SerializedName("worktime_list")
	private List<WorktimeItem> worktimeList;

	public List<WorktimeItem> getWorktimeList() {
		return worktimeList;
	}

	/**
	 * The windows of one weekday (0 means every day).
	 */
	public static class WorktimeItem implements Serializable {
		@Expose
		private int day;
		@Expose
		@SerializedName("workperiod_list")
		private List<WorkperiodItem> workperiodList;

		public int getDay() {
			return day;
		}

		public List<WorkperiodItem> getWorkperiodList() {
			return workperiodList;
		}
	}

	/**
	 * One window, in minutes of the day.
	 */
	public static class WorkperiodItem implements Serializable {
		@Expose
		private int start_time;
		@Expose
		private int end_time;

		public int getStart_time() {
			return start_time;
		}

		public int getEnd_time() {
			return end_time;
		}
	}
}
