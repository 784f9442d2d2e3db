/* Part of the stand-in for the store's in-app billing (see IabHelper): the outcome of a billing call, a store
 * response code (0 is OK) and a message. */
package com.calvaza.android.util.Iab;

public class IabResult {

	public int							mResponse;
	public String						mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
