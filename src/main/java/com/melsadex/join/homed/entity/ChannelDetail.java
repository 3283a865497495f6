/*
 * Holds one channel's detail response: playback data such as the play token, the livetv_url and
 * tstv_url lists, the rate list and the definition, along with viewer state flags, counters, trial
 * values and descriptive text. Most fields are private with read-only getters. getIframe_url
 * rewrites the stored iframe_url through UrlUtil.replaceDomainAndPort, depending on which
 * AppConfig host settings are non-empty.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.UrlUtil;

import java.util.List;

public class ChannelDetail extends BaseResponse {
	@Expose
	// 播放token
	private String play_token;
	@Expose
	private String label;
	@Expose
	private String label_name;
	@Expose
	private String chnl_name;
	@Expose
	private int chnl_num;
	@Expose
	private int is_hide;
	@Expose
	private String providerid;
	@Expose
	private int my_praise_record;
	@Expose
	private PosterList poster_list;
	@Expose
	private int is_favorite;
	@Expose
	private int is_purchased;
	@Expose
	private long times;
	@Expose
	private long comment_num;
	@Expose
	private long praise_num;
	@Expose
	private List<PFinfo> pf_info;
	// 直播点播
	@Expose
	private List<String> livetv_url;
	/**
	 * The SerializedName here repeats the field name, so it does not change the mapping.
	 */
	@Expose
	@SerializedName("tstv_url")
	private List<String> tstv_url;
	@Expose
	private String ts_id;
	@Expose
	private String definition;
	@Expose
	private int my_score_record;
	@Expose
	private int is_tstv;
	@Expose
	private int score_num;
	@Expose
	private int my_score;
	@Expose
	private long degrade_num;
	@Expose
	private int is_lock;
	@Expose
	private String desc;
	@Expose
	private String second_lang_name;
	@Expose
	private int score;
	@Expose
	private int logic_num;
	@Expose
	private String provider_icon_font;
	@Expose
	private float price;
	/**
	 * trial_times, trial_short and trial_longest are public and read directly, since they have no
	 * getters.
	 */
	@Expose
	public int trial_times;
	@Expose
	public int trial_short;
	@Expose
	public int trial_longest;
	@Expose
	private int support_playback;
	/**
	 * Gson maps the JSON key "abstract" onto this field because abstract is a reserved word in
	 * Java and can't be a field name.
	 */
	@Expose
	@SerializedName("abstract")
	private String abstract_Introduction;

	@Expose
	private int chnl_type;// 频道类型
	@Expose
	private int is_public;// 频道公有属性
	
	@Expose
	@SerializedName("rate_list")
	private List<String> rate_list;// 码率列表
	
	@Expose
	private int is_free; //影片免费标志
	
	@Expose
	private String iframe_url;
	
	public List<String> getRate_list() {
		return rate_list;
	}
	public String getChnl_name() {
		return chnl_name;
	}

	public int getChnl_num() {
		return chnl_num;
	}

	public String getDesc() {
		return desc;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public int getIs_hide() {
		return is_hide;
	}

	public int getIs_purchased() {
		return is_purchased;
	}

	public int getIs_tstv() {
		return is_tstv;
	}

	public String getPlay_token() {
		return play_token;
	}

	public PosterList getPoster_list() {
		return poster_list;
	}

	/**
	 * The getters return the parsed instances themselves, so a change made by a caller shows in
	 * this object.
	 */
	public List<String> getLivetv_url() {
		return livetv_url;
	}

	public List<PFinfo> getPf_info() {
		return pf_info;
	}

	public List<String> getTstv_url() {
		return tstv_url;
	}
	/**
	 * iframeHost takes precedence when non-empty. Otherwise, if replacementHost or replacementPort
	 * is non-empty, replacementHost is the value passed. If all are empty, iframe_url is returned
	 * as received.
	 */
	public String getIframe_url() {
		// The branches are checked in order, so iframeHost wins even when replacementHost is also
		// set. For example, an empty iframeHost with only replacementPort set still takes the
		// second branch, which passes replacementHost even though it may be empty.
		if(!TextUtils.isEmpty(AppConfig.iframeHost)){
			return UrlUtil.replaceDomainAndPort(AppConfig.iframeHost,iframe_url);
		}else if(!TextUtils.isEmpty(AppConfig.replacementHost)||!TextUtils.isEmpty(AppConfig.replacementPort)){
			return UrlUtil.replaceDomainAndPort(AppConfig.replacementHost,iframe_url);
		}else{
			return iframe_url;
		}
	}
}
