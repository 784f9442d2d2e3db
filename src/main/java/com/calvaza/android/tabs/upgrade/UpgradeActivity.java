package com.calvaza.android.tabs.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.BaseDo;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Iab.IabResult;
import com.calvaza.android.util.Iab.Purchase;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import app.database.BackupManager;
import app.database.PrefsStore;

import java.security.NoSuchAlgorithmException;

/**
 * Upgrade tab: buys the full version in the store, or unlocks it with a promo code the server
 * accepts. Utils.openUpgradeActivity also opens it from a feature of the full version.
 */
public class UpgradeActivity extends AppCompatActivityBase {

	public static final int PURCHASE_REQUEST_CODE = 10001;

	// null once disposed, so a late store answer is ignored
	public IabHelper billingHelper;
	public View buyButton;
	public EditText promoCodeField;
	public TextView lockedFeatureView;
	public TextView statusView;
	public String promoCode;

	public final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (billingHelper == null) return;
			if (result.isFailure() || !Constants.InAppPurchaseForUpgrade.equals(purchase.getSku())) {
				statusView.setText(R.string.upgrade_not_paid);
				return;
			}
			unlockFullVersion();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(R.layout.upgrade, R.id.upgradeRootContainer, R.id.footerContainer, false);
		header.setTitle(getString(R.string.upgrade_title));

		lockedFeatureView = (TextView) findViewById(R.id.upgradeLockedFeature);
		statusView = (TextView) findViewById(R.id.upgradeStatus);
		promoCodeField = (EditText) findViewById(R.id.promoCodeField);
		buyButton = findViewById(R.id.upgradeBuyButton);

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusView.setText("");
				billingHelper.launchPurchaseFlow(UpgradeActivity.this, Constants.InAppPurchaseForUpgrade, PURCHASE_REQUEST_CODE, purchaseFinishedListener);
			}
		});

		findViewById(R.id.promoCodeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusView.setText("");
				promoCode = promoCodeField.getText().toString().trim();
				if (promoCode.equals("")) {
					Utils.showBasicOkDialog(null, getString(R.string.upgrade_promo_empty), UpgradeActivity.this);
				} else if (!Utils.isNetworkAvailable(UpgradeActivity.this)) {
					Utils.showNoInternetDialog(UpgradeActivity.this);
				} else {
					// The answer comes back to processResponse.
					WebManager.getInstance().checkPromoCode(UpgradeActivity.this, Constants.REQUEST_FOR_PROMO_CODE, false, promoCode);
				}
			}
		});

		// No key is configured in the app. Buying waits for the store to be set up.
		billingHelper = new IabHelper(this, "");
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess() && billingHelper != null) {
					buyButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Brought to the front by Utils.openUpgradeActivity: onResume reads the new extra.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		initializeTabBar(tabBar);
		setMenuDeSelected();
		((TextView) tabBar.findViewById(R.id.upgradeTextView)).setTextColor(getColor(R.color.select));
		processAdsLayout();

		lockedFeatureView.setVisibility(getIntent().getBooleanExtra("fromLockedFeature", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	/**
	 * The promo code answer. An accepted code is kept, so IntroFragment unlocks the full version
	 * at every start. Without a valid session ("-1") the app authenticates, then sends the code again.
	 */
	@Override
	public <T> void processResponse(T response, int requestID) {
		if (requestID == Constants.REQUEST_FOR_AUTHENTICATION) {
			if (response instanceof BaseDo && "1".equals(((BaseDo) response).getStatus())) {
				WebManager.getInstance().checkPromoCode(this, Constants.REQUEST_FOR_PROMO_CODE, false, promoCode);
			} else {
				statusView.setText(R.string.upgrade_promo_failed);
			}
		} else if (requestID == Constants.REQUEST_FOR_PROMO_CODE) {
			if (response instanceof BaseDo && "1".equals(((BaseDo) response).getStatus())) {
				new PrefsStore(this).setPromoCode(promoCode);
				unlockFullVersion();
			} else if (response instanceof BaseDo && "-1".equals(((BaseDo) response).getStatus())) {
				WebManager.getInstance().authenticate(this, Constants.REQUEST_FOR_AUTHENTICATION, false);
			} else {
				statusView.setText(R.string.upgrade_promo_failed);
			}
		}
	}

	/**
	 * Stores the upgrade as PurchaseQueryListener and IntroFragment do, then drops the upgrade
	 * tab and the ads.
	 */
	public final void unlockFullVersion() {
		// update in db
		Upgrade upgrade = new Upgrade();
		upgrade.setId(1);
		try {
			upgrade.setVersion(Utils.makeSHA1Hash(Constants.InAppPurchaseForUpgrade));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		BackupManager.getInstance(this).updateUpgradeTable(upgrade);

		// update in memory
		Utils.setFullVersionApp(true);

		statusView.setText(R.string.upgrade_done);
		initializeTabBar(tabBar);
		processAdsLayout();
	}
}
