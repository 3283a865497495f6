package com.melsadex.join.homed.database;

/**
 * One row of table_search: a past search keyword.
 */
public class SearchHistory {
	private String keyword;

	public SearchHistory() {
	}

	public SearchHistory(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
