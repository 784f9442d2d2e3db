/*
 * Base activity that loads the saved current city before a screen runs. It also builds the tab bar
 * and header, routes tab clicks to the matching activity, and manages the banner ad. onCreate sets
 * up the map library if needed and ends the process when no current city can be loaded.
 * initContentView must run before setMenuDeSelected or processAdsLayout, because those read the
 * tabBar, adView and adsContainer fields it sets. processResponse is an empty, overridable hook
 * keyed by request id.
 */
package com.calvaza.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calvaza.android.entity.City;
import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.settings.SettingsActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.Header;
import com.calvaza.android.ui.TabBar;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKMaps;

import app.database.BackupManager;

public class AppCompatActivityBase extends AppCompatActivity{


	public static final String TAG = AppCompatActivityBase.class.getSimpleName();
	public boolean adsEnabled;
	public TabBar tabBar;
	public AdView adView;
	public Header header;
	public boolean tabMenuEnabled;
	public View adsContainer;
	public View tabLayout;
	public View tabMainContainer;
	/**
	 * Replaces the whole content view, then wraps the tab bar and header views. adView is looked
	 * up inside the tab bar, but adsContainer is set twice and the second call wins. It ends up as
	 * the first view with id adsView in the whole activity layout, or null if there is none.
	 */
	public void initContentView(int layoutId, int headerLayoutId, int tabBarLayoutId, boolean adsEnabled) {

		setContentView(layoutId);

		//tab bar
		tabBar = new TabBar(this, findViewById(tabBarLayoutId));
		tabMainContainer = tabBar.findViewById(R.id.tab_main_container);
		adView = (AdView) tabBar.findViewById(R.id.adsView);

		//header
		this.header = new Header(this, findViewById(headerLayoutId));

		setTabLayout(tabMainContainer);
		setAdsLayout(adView);
		setAdsLayout(findViewById(R.id.adsView));
		// Stored last; processAdsLayout reads it together with the network and full-version
		// checks.
		this.adsEnabled = adsEnabled;

	}

	/**
	 * Every tab shares one listener that forwards to onTabMenuClick. The upgrade tab is shown and
	 * clickable only in the non-full version; otherwise it is hidden and its listener is cleared.
	 */
	public void initializeTabBar(final View rootView) {
		View.OnClickListener tabOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabMenuClick(v);
			}
		};


		LinearLayout mainMenuLayout = (LinearLayout) rootView.findViewById(R.id.mainMenuContainer);
		LinearLayout cityMapLayout = (LinearLayout) rootView.findViewById(R.id.cityMapContainer);
		LinearLayout upgradeLayout = (LinearLayout) rootView.findViewById(R.id.upgradeContainer);
		LinearLayout sightLayout = (LinearLayout) rootView.findViewById(R.id.sightContainer);
		LinearLayout moreLayout = (LinearLayout) rootView.findViewById(R.id.moreContainer);


		if (!Utils.isFullVersionApp()) {
			upgradeLayout.setVisibility(View.VISIBLE);
			upgradeLayout.setOnClickListener(tabOnClickListener);
		} else {
			upgradeLayout.setVisibility(View.GONE);
			upgradeLayout.setOnClickListener(null);
		}

		mainMenuLayout.setOnClickListener(tabOnClickListener);
		cityMapLayout.setOnClickListener(tabOnClickListener);
		sightLayout.setOnClickListener(tabOnClickListener);
		moreLayout.setOnClickListener(tabOnClickListener);

	}

	/**
	 * Resets all five tabs to the unselected text colour and their default icons. It reads tabBar,
	 * so initContentView must have run first.
	 */
	public void setMenuDeSelected() {

		((TextView) tabBar.findViewById(R.id.mainmenuTextView)).setTextColor(getColor(R.color.unselect));
		((TextView) tabBar.findViewById(R.id.cityMapTextView)).setTextColor(getColor(R.color.unselect));
		((TextView) tabBar.findViewById(R.id.upgradeTextView)).setTextColor(getColor(R.color.unselect));
		((TextView) tabBar.findViewById(R.id.sightTextView)).setTextColor(getColor(R.color.unselect));
		((TextView) tabBar.findViewById(R.id.moreTextView)).setTextColor(getColor(R.color.unselect));

		((ImageButton) tabBar.findViewById(R.id.mainMenuImageButton)).setImageResource(R.drawable.walks_tab);
		((ImageButton) tabBar.findViewById(R.id.cityMapImageButton)).setImageResource(R.drawable.citymap_tab);
		((ImageButton) tabBar.findViewById(R.id.upgradeImageButton)).setImageResource(R.drawable.upgrade_tab);
		((ImageButton) tabBar.findViewById(R.id.sightImageButton)).setImageResource(R.drawable.attractions_tab);
		((ImageButton) tabBar.findViewById(R.id.moreImageButton)).setImageResource(R.drawable.feedback_tab);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity named CalvaZaMainActivity is matched by its simple class name and skips
		// this init, so renaming that class changes the behaviour.
		if (!SKMaps.getInstance().isSKMapsInitialized() && !getClass().getSimpleName().equals("CalvaZaMainActivity")) {
			MapUtils.initializeSKMapLibrary(this);
		}

		// With no current city set, the saved one is loaded. If none is saved, the process ends
		// with exit code 1; otherwise settings, the current city and its location are set before
		// the version check.
		if (Utils.getCurrentCity() == null) {
			City city = BackupManager.getInstance(AppCompatActivityBase.this).loadCity();
			if (city == null) {
				System.exit(1);
			} else {
				Utils.initAppSettings(this);
				Utils.setCurrentCity(city, AppCompatActivityBase.this);
				GeoUtils.setCurrentCityLocation(city);
				Utils.checkAppVersion();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adView is destroyed only when an ads container was recorded; initContentView sets the
		// two separately.
		if (adsContainer != null) {
			adView.destroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Utils.showToast(AppCompatActivityBase.this, "Low Memory");
	}

	@Override
	public void onResume() {
		super.onResume();
		//hide keyboard
		Utils.hideSoftKeyboard(AppCompatActivityBase.this);
	}


	/**
	 * Picks the target activity from the clicked tab's id and falls back to MainActivity for any
	 * other id, including the main menu tab. For example, a sightContainer click from inside
	 * AttractionsActivity matches by simple name and does nothing, while the same click elsewhere
	 * starts AttractionsActivity.
	 */
	public void onTabMenuClick(View tab) {

		Class newClass = MainActivity.class;
		int id = tab.getId();

		if (id == R.id.cityMapContainer) {
			newClass = CityOsmMapActivity.class;

		} else if (id == R.id.upgradeContainer) {
			newClass = UpgradeActivity.class;
		} else if (id == R.id.sightContainer) {
			newClass = AttractionsActivity.class;
		} else if (id == R.id.moreContainer) {
			newClass = SettingsActivity.class;
		}

		if ((tab.getContext().getClass().getSimpleName()).equals(newClass.getSimpleName())) {
			//nothing
		} else {
			//different then open the newClass by new Intent
			Utils.printMsg("this class: " + tab.getContext().getClass().getCanonicalName() + " / new intent: " + newClass.getCanonicalName());
			Intent intent = new Intent(tab.getContext(), newClass);
			// SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of the target to the
			// front instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	/**
	 * No-op in this class; a subclass can override it to handle a response tagged with its request
	 * id.
	 */
	public <T> void processResponse(T response, int requestID) {

	}
	/**
	 * Does nothing when no ads container was set. Otherwise the container shows and a new ad
	 * request is loaded only when ads are enabled, the network is up and the app is not the full
	 * version. Failing any one of these hides the container.
	 */
	public void processAdsLayout() {
		if (adsContainer != null) {
			if (adsEnabled && Utils.isNetworkAvailable(AppCompatActivityBase.this) && !Utils.isFullVersionApp()) {
				adsContainer.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else {
				adsContainer.setVisibility(View.GONE);
			}
		}
	}

	public void setAdsLayout(View adsContainer) {
		this.adsContainer = adsContainer;
	}
	public void setTabLayout(View tabLayout) {
		this.tabLayout = tabLayout;
	}
}
