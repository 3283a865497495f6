package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

/**
 * Gson model of subject/get_info: one topic page.
 */
public class SubjectInfo extends BaseResponse {
	@Expose
	public String name;
	@Expose
	public String desc;
	/** Background colour as 6 hex digits. */
	@Expose
	public String background;
	/** "1100", "1101", ... */
	@Expose
	public String contenttype;
	@Expose
	public int is_favorite;
	@Expose
	public int subject_num;
	@Expose
	public PosterList poster_list;
}
