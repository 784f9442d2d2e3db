/*
 * Checked exception that carries an IabResult; every constructor ends in the last one, which takes
 * the message from that result and keeps it for getResult.
 */
package com.calvaza.android.util.Iab;

/**
 * Exception thrown on IAB helper errors.
 */
public class IabException extends Exception {

	public IabResult					mResult;

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabException(IabResult r, Exception cause) {
		// The result must be non-null, because its message is read before it is stored.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabResult getResult() {
		return mResult;
	}
}
