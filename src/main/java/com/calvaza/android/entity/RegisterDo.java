/*
 * Plain holder for the values of a registration result. It carries the same user fields as the
 * login holder, minus the user codes, plus an integer err, and stores and returns every value
 * unchanged.
 */
package com.calvaza.android.entity;

public class RegisterDo {
	private String msg;

	private String screen_name;

	private int status;

	private int err;

	/**
	 * Neither ur_premium_exp nor user_premium has a setter in this class, so they stay null and 0
	 * unless assigned by other means.
	 */
	private String ur_premium_exp;

	private int used_user_points;

	private int user_id;

	private int user_points;

	private int user_premium;

	public int getErr() {
		return err;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Returns the ur_premium_exp field as raw text.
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

	public int getUserPremium() {
		return user_premium;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getUser_points() {
		return user_points;
	}

	public void setErr(int err) {
		this.err = err;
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

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_points(int user_points) {
		this.user_points = user_points;
	}

}
