/*
 * Plain holder for the values of a login result: message, status, user id, screen name, points,
 * used points, premium flag, premium expiry and user codes. Values are stored and returned
 * unchanged.
 */
package com.calvaza.android.entity;

public class LoginDo {
	private String msg;

	private String screen_name;

	private int status;

	/**
	 * Has a getter but no setter here, so it is read through getPremiumExpirationDate and stays
	 * null unless written by other means.
	 */
	private String ur_premium_exp;

	private int used_user_points;

	private int user_id;

	private String user_codes;

	private int user_points;

	private int user_premium;

	public String getMsg() {
		return msg;
	}

	/**
	 * The expiry is kept as unparsed text, so callers must interpret its format themselves.
	 */
	public String getPremiumExpirationDate() {
		return ur_premium_exp;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public int getStatus() {
		return status;
	}

	public int getUsed_user_points() {
		return used_user_points;
	}

	/**
	 * getUserCodes and setUserCodes are the accessors for the user_codes field, despite the
	 * differing names.
	 */
	public String getUserCodes() {
		return user_codes;
	}

	public int getUserPremium() {
		return user_premium;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getUser_points() {
		return user_points;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUsed_user_points(int used_user_points) {
		this.used_user_points = used_user_points;
	}

	public void setUserCodes(String user_codes) {
		this.user_codes = user_codes;
	}

	public void setUserPremium(int user_premium) {
		this.user_premium = user_premium;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_points(int user_points) {
		this.user_points = user_points;
	}

}
