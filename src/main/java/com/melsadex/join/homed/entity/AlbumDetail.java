package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of media/album/get_info: the album's track list.
 */
public class AlbumDetail extends BaseResponse {
	@Expose
	public List<MusicInfo_Album> music_list;

	/**
	 * One track of the album, turned into a playlist entry by the music player.
	 */
	public static class MusicInfo_Album implements Serializable {
		@Expose
		private String music_id;
		@Expose
		private String music_name;
		@Expose
		private String singer_name;
		@Expose
		private PosterList poster_list;

		public String getMusic_id() {
			return music_id;
		}

		public String getMusic_name() {
			return music_name;
		}

		public String getSinger_name() {
			return singer_name;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}
	}
}
