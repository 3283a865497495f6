package com.melsadex.join.homed.database;

/**
 * Holds one row of table_update as filled in by dbHelper.getUpdate. Only value and order can be
 * read back from it.
 */
public class UpdateInfo {
	private String type;
	private String key;
	private String value;
	private String extra;
	private int order;
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setExtra(String extra ) {
		this.extra = extra;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
}
