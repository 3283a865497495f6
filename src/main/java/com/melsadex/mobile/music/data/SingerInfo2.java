/*
 * Plain mutable holder for one singer entry (URL, a SingerList.SingerListObj, name, icon, pinyin
 * and sort letters) with an unchecked getter and setter per field, so any field stays null until
 * its setter runs.
 */
package com.melsadex.mobile.music.data;

public class SingerInfo2 {
	private String url ;
	private SingerList.SingerListObj singer ;
	private String name ;
	private String icon ;
	private String pinyin ;
	/**
	 * Stored on its own; nothing here derives it from name or pinyin, so callers that sort by it
	 * must set it themselves.
	 */
	private String sortLetters ;
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public SingerList.SingerListObj getSinger() {
		return singer;
	}
	
	public void setSinger(SingerList.SingerListObj singer) {
		this.singer = singer;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** The initials of the name's characters in lower case ("zjl" for 周杰伦). */
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
