/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a request for an ad, which carries nothing here. */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
