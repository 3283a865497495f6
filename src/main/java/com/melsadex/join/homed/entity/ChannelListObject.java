/*
 * Holds a channel list response: a total count and a list of ChannelListItem read from the JSON
 * key chnl_list. Each item carries a channel's identity, state flags, playback URL and rate lists,
 * a poster list, a configuration object and nested data typed as EventListObject.EventListItem,
 * PFinfo and the PopularProgram class declared here. Unlike the outer class, items and popular
 * programs have setters, so code that holds them can change their values after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 频道列表
 * 
 */
public class ChannelListObject extends BaseResponse {
	/**
	 * total is parsed but has no getter here.
	 */
	@Expose
	private int total;
	@Expose
	@SerializedName("chnl_list")
	private List<ChannelListItem> chnl_list;

	/**
	 * Returns the parsed list itself, or null when the response had no chnl_list key.
	 */
	public List<ChannelListItem> getChnl_list() {
		return chnl_list;
	}

	/**
	 * Mirrors many ChannelDetail fields for one list entry. It adds chnl_id, event_list,
	 * popular_program and chnl_cfg, none of which ChannelDetail has.
	 */
	public class ChannelListItem implements Serializable {
		@Expose
		private String chnl_id;
		@Expose
		private String chnl_name;
		@Expose
		private int chnl_num;
		@Expose
		private String label;
		@Expose
		private String label_name;
		@Expose
		private String definition;
		@Expose
		private int is_favorite;
		@Expose
		private int is_free;
		@Expose
		private int is_hide;
		@Expose
		private int is_lock;
		@Expose
		private int is_purchased;
		@Expose
		private int is_tstv;
		/**
		 * Gson maps the JSON key "abstract" here, since that word can't be a Java field name.
		 */
		@Expose
		@SerializedName("abstract")
		private String abstract_Introduction;
		@Expose
		private PosterList poster_list;
		/**
		 * These SerializedName values repeat the field names, so they do not change the mapping.
		 */
		@Expose
		@SerializedName("rate_list")
		private List<String> rate_list;
		@Expose
		@SerializedName("tstv_url")
		private List<String> tstv_url;
		@Expose
		@SerializedName("livetv_url")
		private List<String> livetv_url;
		/**
		 * The element type is the nested EventListItem of EventListObject.
		 */
		@Expose
		@SerializedName("event_list")
		private List<EventListObject.EventListItem> event_list;
		@Expose
		@SerializedName("pf_info")
		private List<PFinfo> pf_info;
		@Expose
		@SerializedName("popular_program")
		private List<PopularProgram> popular_program;
		@Expose
		private ChnlCfg chnl_cfg;
		
		public List<String> getRate_list() {
			return rate_list;
		}

		/**
		 * Setters store the given reference as it is, so a list passed in is shared rather than
		 * copied, and later changes to it show through this item.
		 */
		public void setRate_list(List<String> rate_list) {
			this.rate_list = rate_list;
		}

		public ChnlCfg getChnl_cfg() {
			return chnl_cfg;
		}

		public void setChnl_cfg(ChnlCfg chnl_cfg) {
			this.chnl_cfg = chnl_cfg;
		}

		public String getChnl_id() {
			return chnl_id;
		}

		public void setChnl_id(String chnl_id) {
			this.chnl_id = chnl_id;
		}

		public String getChnl_name() {
			return chnl_name;
		}

		public void setChnl_name(String chnl_name) {
			this.chnl_name = chnl_name;
		}

		public int getChnl_num() {
			return chnl_num;
		}

		public void setChnl_num(int chnl_num) {
			this.chnl_num = chnl_num;
		}

		public String getDefinition() {
			return definition;
		}

		public void setDefinition(String definition) {
			this.definition = definition;
		}

		public int getIs_favorite() {
			return is_favorite;
		}

		/**
		 * Setting a flag here changes only this parsed object; nothing in this class sends the
		 * change anywhere.
		 */
		public void setIs_favorite(int is_favorite) {
			this.is_favorite = is_favorite;
		}

		public int getIs_free() {
			return is_free;
		}

		public void setIs_free(int is_free) {
			this.is_free = is_free;
		}

		public int getIs_hide() {
			return is_hide;
		}

		public void setIs_hide(int is_hide) {
			this.is_hide = is_hide;
		}

		public int getIs_lock() {
			return is_lock;
		}

		public void setIs_lock(int is_lock) {
			this.is_lock = is_lock;
		}

		public int getIs_purchased() {
			return is_purchased;
		}

		public void setIs_purchased(int is_purchased) {
			this.is_purchased = is_purchased;
		}

		public int getIs_tstv() {
			return is_tstv;
		}

		public void setIs_tstv(int is_tstv) {
			this.is_tstv = is_tstv;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel_name() {
			return label_name;
		}

		public void setLabel_name(String label_name) {
			this.label_name = label_name;
		}

		public List<String> getLivetv_url() {
			return livetv_url;
		}

		public void setLivetv_url(List<String> livetv_url) {
			this.livetv_url = livetv_url;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public void setPoster_list(PosterList poster_list) {
			this.poster_list = poster_list;
		}

		public List<String> getTstv_url() {
			return tstv_url;
		}

		public void setTstv_url(List<String> tstv_url) {
			this.tstv_url = tstv_url;
		}

		public List<EventListObject.EventListItem> getEvent_list() {
			return event_list;
		}

		public void setEvent_list(
				List<EventListObject.EventListItem> event_list) {
			this.event_list = event_list;
		}

		public List<PFinfo> getPf_info() {
			return pf_info;
		}

		public void setPf_info(List<PFinfo> pf_info) {
			this.pf_info = pf_info;
		}

		public List<PopularProgram> getPopular_program() {
			return popular_program;
		}

		public void setPopular_program(List<PopularProgram> popular_program) {
			this.popular_program = popular_program;
		}

		/**
		 * Returns the value parsed from the JSON key "abstract".
		 */
		public String getAbstract_Introduction() {
			return abstract_Introduction;
		}

		public void setAbstract_Introduction(String abstract_Introduction) {
			this.abstract_Introduction = abstract_Introduction;
		}

	}

	/**
	 * Non-static inner class for one entry of an item's popular_program list, with id, name and
	 * series_idx all kept as text.
	 */
	public class PopularProgram implements Serializable {
		@Expose
		private String id;
		@Expose
		private String name; // 名称
		@Expose
		private String series_idx; // 集数

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSeries_idx() {
			return series_idx;
		}

		public void setSeries_idx(String series_idx) {
			this.series_idx = series_idx;
		}
	}
}
