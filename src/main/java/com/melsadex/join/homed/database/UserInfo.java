package com.melsadex.join.homed.database;

/**
 * Holds one row of table_user. dbHelper.saveUser writes all nine fields, and getUser and
 * getAllUsers read them back.
 */
public class UserInfo {
	private String name;
	private String userId;
	private String token;
	private String phone;
	private String email;
	private String avatar;
	private int level;
	private int status;
	private int flag;
	
	/**
	 * Strings stay null and the ints stay 0 until set. Saving such an object stores those values
	 * as they are.
	 */
	public UserInfo() {
		
	}
	
	/**
	 * Note that name comes before userId here. Swapping the two strings would store a record under
	 * the wrong id, because saveUser matches rows on userId.
	 */
	public UserInfo(String name, String userId, String token,
			String phone, String email, String avatar, int level,
			int status, int flag) {
		this.name = name;
		this.userId = userId;
		this.token = token;
		this.phone = phone;
		this.email = email;
		this.avatar = avatar;
		this.level = level;
		this.status = status;
		this.flag = flag;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}
	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	
}
