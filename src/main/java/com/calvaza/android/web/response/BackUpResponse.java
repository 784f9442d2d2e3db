package com.calvaza.android.web.response;

/**
 * Reply to post_backup. On status 1, bk_unix_date is the server's backup time for the uploaded
 * cities; otherwise msg says why the upload failed.
 */
public class BackUpResponse {
	private int status;
	private String msg;
	private String bk_unix_date;

	public String getBk_unix_date() {
		return bk_unix_date;
	}

	public String getMsg() {
		return msg;
	}

	public int getStatus() {
		return status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
