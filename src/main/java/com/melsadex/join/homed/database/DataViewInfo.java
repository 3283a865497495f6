package com.melsadex.join.homed.database;

/**
 * Holds one row of table_dataview as filled in by dbHelper.getData. It is UpdateInfo without the
 * order column.
 */
public class DataViewInfo {
	private String type;
	private String key;
	private String value;
	private String extra;

	public void setType(String type) {
		this.type = type;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
