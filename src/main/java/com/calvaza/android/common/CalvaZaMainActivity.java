package com.calvaza.android.common;

import android.os.Bundle;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Iab.IabResult;

import app.dialog.PurchaseQueryListener;
import app.startup.SplashFragment;

/**
 * Launcher. Hosts the splash screen, which hands over to the intro and then to MainActivity, and
 * meanwhile restores a purchase of the full version from the store.
 */
public class CalvaZaMainActivity extends AppCompatActivityBase {

	// null once disposed, so a late store answer is ignored
	public IabHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calvaza_main);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new SplashFragment())
					.commit();
		}

		// No key is configured in the app.
		billingHelper = new IabHelper(this, "");
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess() && billingHelper != null) {
					billingHelper.queryInventoryAsync(new PurchaseQueryListener(CalvaZaMainActivity.this));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}
}
