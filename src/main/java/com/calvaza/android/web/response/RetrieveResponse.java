package com.calvaza.android.web.response;

/**
 * The X-WS header JSON of get_backup. Status 1 means the body held the backup zip; otherwise msg
 * says why not.
 */
public class RetrieveResponse {
	private int status;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public int getStatus() {
		return status;
	}

}
