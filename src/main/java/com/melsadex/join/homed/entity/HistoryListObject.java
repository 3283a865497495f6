package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of history/get_list: the watch history with each row's resume point.
 */
public class HistoryListObject extends BaseResponse {
	@Expose
	private int total;
	@Expose
	@SerializedName("history_list")
	private List<HistoryListItem> historyList;

	public List<HistoryListItem> getHistoryList() {
		return historyList;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * One watch-history row.
	 */
	public static class HistoryListItem implements Serializable {
		@Expose
		private String id;
		@Expose
		private String name;
		/** Episode number, or a yyyyMMdd period. */
		@Expose
		private String idx;
		@Expose
		private int type;
		/** Resume point, in seconds. Equal to duration once watched to the end. */
		@Expose
		private int offtime;
		/** In seconds. */
		@Expose
		private int duration;
		@Expose
		private int is_purchased;
		@Expose
		private String providerid;
		@Expose
		@SerializedName("poster_list")
		private PosterList posterList;
		@Expose
		public int is_effective;
		@Expose
		public String series_id;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIdx() {
			return idx;
		}

		public String getShowEvent_idx() {
			return EventIdx.show(idx);
		}

		public int getType() {
			return type;
		}

		public int getOfftime() {
			return offtime;
		}

		public int getDuration() {
			return duration;
		}

		public int getIs_purchased() {
			return is_purchased;
		}

		public boolean isAddLookbackCorner() {
			return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
		}

		public PosterList getPosterList() {
			return posterList;
		}
	}
}
