/*
 * Carries a paged album list response with total as text and a list of AlbumInfo entries. Each
 * AlbumInfo holds an album's id, descriptive text, counters and a PosterList, but only the id and
 * the poster list have getters.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑节目列表数据格式
 * 
 */
public class AlbumListObj extends BaseResponse {
	private String total;

	private List<AlbumInfo> list;

	public String getTotal() {
		return total;
	}

	public List<AlbumInfo> getList() {
		return list;
	}

	public class AlbumInfo implements Serializable {

		private String provider_icon_font;
		private String album_id;
		private String desc;
		private String album_name;
		private String singer_name;
		private String label;
		private String label_name;
		private String album_type ;
		private String providerid ;
		private PosterList list;
		private int comment_num;
		private int praise_num;
		private int times;
		private int score;
		public String getAlbum_id() {
			return album_id;
		}
		public PosterList getList() {
			return list;
		}
	}

}
