package com.melsadex.join.mobile.live.entity;

import com.melsadex.join.homed.entity.PosterList;

import java.io.Serializable;
import java.util.List;

/**
 * One past broadcast (replay) of a room; start_time and end_time are epoch seconds, times is
 * the view count, and demand_url[0] is the replay stream.
 */
public class RoomEventItem implements Serializable {
	public long event_id;
	public String event_name;
	public long start_time;
	public long end_time;
	public long times;
	public List<String> demand_url;
	public PosterList poster_list;
}
