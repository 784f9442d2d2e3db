/*
 * Shows the city map help layout in a window without a title and finishes when its close button is
 * tapped.
 */
package com.calvaza.android.tabs.city;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.calvaza.android.u31.R;

/**
 * Help for the city map, opened by its help button.
 */
public class CityOsmHelpDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_osm_help);

		findViewById(R.id.closeButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CityOsmHelpDialogActivity.this.finish();

					}
				});
	}
}
