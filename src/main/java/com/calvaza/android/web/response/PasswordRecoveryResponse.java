package com.calvaza.android.web.response;

/**
 * Reply to acc_recovery: status "1" done, "0" not found, "-1" authenticate again.
 */
public class PasswordRecoveryResponse {
	private String status;

	public String getStatus() {
		return status;
	}

}
