package com.calvaza.android.tabs.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u31.R;

import app.database.PrefsStore;

/**
 * "More" tab: the distance unit and the way to the user's account.
 */
public class SettingsActivity extends AppCompatActivityBase {

	public static final int LOGIN_REQUEST_CODE = 1;

	public PrefsStore prefs;
	public RadioGroup distanceUnitGroup;
	public Button accountButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(R.layout.settings, R.id.settingsRootContainer, R.id.footerContainer, true);
		header.setTitle(getString(R.string.settings_title));

		prefs = new PrefsStore(this);

		distanceUnitGroup = (RadioGroup) findViewById(R.id.distanceUnitGroup);
		distanceUnitGroup.check(prefs.isKmModeOn() ? R.id.distanceKmRadio : R.id.distanceMilesRadio);
		distanceUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The pref the maps and the distance labels read: true for km, false for miles.
				prefs.editor.putBoolean("distanceMetric", checkedId == R.id.distanceKmRadio);
				prefs.editor.commit();
			}
		});

		accountButton = (Button) findViewById(R.id.accountButton);
		accountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.getUserLoggedIn() == 1) {
					startActivity(new Intent(SettingsActivity.this, AccountActivity.class));
				} else {
					startActivityForResult(new Intent(SettingsActivity.this, LoginActivity.class), LOGIN_REQUEST_CODE);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginActivity answers 1 or 2 once the user is logged in, also after registering.
		if (requestCode == LOGIN_REQUEST_CODE && (resultCode == 1 || resultCode == 2)) {
			startActivity(new Intent(this, AccountActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		initializeTabBar(tabBar);
		setMenuDeSelected();
		((TextView) tabBar.findViewById(R.id.moreTextView)).setTextColor(getColor(R.color.select));
		processAdsLayout();

		// A logout or login elsewhere shows here when the tab comes back.
		accountButton.setText(prefs.getUserLoggedIn() == 1 ? R.string.settings_account : R.string.settings_login);
	}
}
