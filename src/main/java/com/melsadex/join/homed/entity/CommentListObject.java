/*
 * Holds a paged comment list response: a total count and CommentListItem entries read from the
 * JSON key list into comment_list. Each item carries the commenter's names and icon URLs, the
 * comment text, an optional quoted comment, a time value and counters. praise_num, degrade_num and
 * my_praise_record have setters, so they can be changed in place.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentListObject extends BaseResponse {
	@Expose
	private int total;
	@Expose
	@SerializedName("list")
	private List<CommentListItem> comment_list;

	public int getTotal() {
		return total;
	}

	public List<CommentListItem> getComment_list() {
		return comment_list;
	}

	/**
	 * Static nested class, so items need no enclosing CommentListObject instance.
	 */
	public static class CommentListItem implements Serializable {
		@Expose
		private String user_name;
		@Expose
		private IconUrl icon_url;
		@Expose
		private String user_id;
		@Expose
		private String comment_id;
		@Expose
		private String nick_name;
		@Expose
		private int praise_num;
		@Expose
		private int degrade_num;
		@Expose
		private int my_praise_record;
		@Expose
		private int is_my_comment;
		@Expose
		private String quote_comment;
		@Expose
		private int comment_source;
		@Expose
		private long time;
		@Expose
		private String comment;
		@Expose
		private int delete_flag;

		public int getMy_praise_record() {
			return my_praise_record;
		}

		public void setMy_praise_record(int my_praise_record) {
			this.my_praise_record = my_praise_record;
		}

		public int getPraise_num() {
			return praise_num;
		}

		public void setPraise_num(int praise_num) {
			this.praise_num = praise_num;
		}

		public int getDegrade_num() {
			return degrade_num;
		}

		public void setDegrade_num(int degrade_num) {
			this.degrade_num = degrade_num;
		}

		/**
		 * Returns only the icon_140 value of icon_url and needs icon_url to be present; with no
		 * icon_url in the response, this call throws NullPointerException.
		 */
		public String geticon() {
			return icon_url.getIcon_140();
		}

		public String getComment() {
			return comment;
		}

		public String getComment_id() {
			return comment_id;
		}

		public String getNick_name() {
			return nick_name;
		}

		public int getComment_source() {
			return comment_source;
		}

		public long getTime() {
			return time;
		}

		public String getQuote_comment() {
			return quote_comment;
		}

	}
}
