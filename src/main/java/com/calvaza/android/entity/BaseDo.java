/*
 * Plain holder for four string values (sid, status, msg, fsize), each with a getter and setter
 * that store and return the value unchanged, with no parsing or checks.
 */
package com.calvaza.android.entity;

public class BaseDo {
	private String sid;
	private String status;
	private String msg;
	private String fsize;

	public String getFsize() {
		return fsize;
	}

	public String getMsg() {
		return msg;
	}

	public String getSid() {
		return sid;
	}

	public String getStatus() {
		return status;
	}

	public void setFsize(String fsize) {
		this.fsize = fsize;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
