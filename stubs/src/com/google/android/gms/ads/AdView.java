/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the banner view, placed in a layout.
 * No ad network is reached here: it loads nothing and shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		// no ad network to ask
	}

	public void destroy() {
		// nothing loaded
	}
}
