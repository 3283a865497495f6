/*
 * Holds a favourites answer as Gson reads it: a total and a page of items. Each item describes one
 * favourite with its name, type, play count, score, posters, programme info and labels, plus a
 * purchase state and a validity flag. The item getters only read what was parsed, except
 * isAddLookbackCorner, which derives a flag from providerid.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of favorite/get_list.
 */
public class FavoriteListObject extends BaseResponse {
	@Expose
	private int total;
	@Expose
	@SerializedName("favorite_list")
	private List<FavoriteListItem> favoriteList;

	public List<FavoriteListItem> getFavoriteList() {
		return favoriteList;
	}

	/**
	 * One favourite: a VOD programme, a channel or a lookback event.
	 */
	public static class FavoriteListItem implements Serializable {
		@Expose
		private String id;
		@Expose
		private String name;
		@Expose
		private String desc;
		@Expose
		private int type;
		/** Play count as the server sends it, as text. */
		@Expose
		private String times;
		@Expose
		private int score;
		@Expose
		private String source;
		@Expose
		private int is_purchased;
		@Expose
		private String providerid;
		/**
		 * Gson leaves this null when the answer has no poster_list, so callers must check it
		 * before asking for a url.
		 */
		@Expose
		@SerializedName("poster_list")
		private PosterList posterList;
		@Expose
		@SerializedName("pf_info")
		private List<PFinfo> pf_info;
		@Expose
		@SerializedName("label_list")
		private List<LabelListItem> label_list;
		/**
		 * Public and read directly, with no getter; 0 is also what Gson leaves when the field is
		 * absent.
		 */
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

		public String getDesc() {
			return desc;
		}

		public int getType() {
			return type;
		}

		public String getTimes() {
			return times;
		}

		public int getScore() {
			return score;
		}

		public String getSource() {
			return source;
		}

		public int getIs_purchased() {
			return is_purchased;
		}

		/**
		 * True only for a providerid of exactly "playback". A null or empty providerid gives
		 * false, because the isEmpty test runs first and equals is never called on null.
		 */
		public boolean isAddLookbackCorner() {
			return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
		}

		public PosterList getPosterList() {
			return posterList;
		}

		public List<PFinfo> getPf_info() {
			return pf_info;
		}

		public List<LabelListItem> getLabel_list() {
			return label_list;
		}
	}
}
