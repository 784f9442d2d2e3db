/*
 * Shows one tour's detail screen. It loads the tour named by the "tourId" intent extra from
 * BackupManager and fills a list header with the tour's name, its stats and an HTML description.
 * The tour's sights are listed below with bullets, thumbnails and each sight's distance from the
 * current location. Once the map surface exists, the route and numbered pins are drawn, and a
 * completed route calculation stores the distance and duration of a tour that has none. The
 * description can collapse behind a clickable suffix, and its size toggles between 18 and 21 sp
 * through PrefsStore.
 */
package com.calvaza.android.tabs.main.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import app.database.BackupManager;
import app.database.PrefsStore;
import app.quadelor.listeners.ButtonReenableListener;
import app.quadelor.listeners.DescriptionToggleSpan;
import app.quadelor.listeners.ShowTourOnMapListener;
import app.quadelor.listeners.SightItemClickListener;
import app.quadelor.listeners.QuadeLorTextSizeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives map surface and routing callbacks itself, so the map holder and the route manager
 * report straight back to this activity.
 */
public class QuadeLorViewBaseActivity extends AppCompatActivityLocationBase
		implements SKMapSurfaceCreatedListener, SKRouteListener {

	public SKMapViewHolder mapViewHolder;
	public SKMapSurfaceView mapSurfaceView;

	public SightListAdapter sightAdapter;

	public List<Sight> sights;

	public TextView tourNameView;
	public TextView tourDistanceView;

	public Tour tour;

	public int tourId;
	public PrefsStore settings;
	public ImageView optionsButton;

	public ViewGroup headerContainer;
	public ListView articleListView;

	/**
	 * Static, so it is shared by every instance; onCreate clears it and onResume consumes it once
	 * to rebind the sight rows.
	 */
	public static boolean forceRefresh = false;
	public GeoUtils geoUtils;

	// ==========================================================================
	// Description Resizable TextView
	// ==========================================================================
	public TextView descriptionView;
	
	/**
	 * Targets and limits captured by makeTextViewResizable and read later by its layout listener
	 * and by addClickablePartTextViewResizable.
	 */
	public TextView resizableView, clickableTarget;
	public int maxLines;
	public String ellipsisSuffix;
	public String readMoreText = "";

	public int collapsedLineCount = 5;
	public boolean showReadMore = true;
	public boolean textSizeLarge = false;
	/**
	 * Stays false until the first collapse; every later collapse trims four more characters from
	 * the cut point.
	 */
	public boolean readMoreToggled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tour_info);
		forceRefresh = false;

		// Falls back to 0 when the intent carries no "tourId" extra.
		tourId = getIntent().getIntExtra("tourId", 0);
		Utils.printMsg("tourId#" + tourId);

		readMoreText = getString(R.string.read_more);

		optionsButton = findViewById(R.id.iv_options);
		optionsButton.setOnClickListener(clickListener);

		findViewById(R.id.ivback).setOnClickListener(clickListener);
		findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);

		tourNameView = findViewById(R.id.tvtour_name);
		tourDistanceView = findViewById(R.id.tvtour_duration);

		tourNameView.setTypeface(Utils.Roboto_Medium);
		tourDistanceView.setTypeface(Utils.Iowan_Old_Italic);

		mapViewHolder = findViewById(R.id.map_surface_holder);
		mapViewHolder.setOnClickListener(clickListener);

		// Settings must exist before onResume, because applyDescriptionTextSize reads the stored
		// size flag from it.
		settings = new PrefsStore(this);
		initQuadeLor();

		// Registered after initQuadeLor, so tour is already loaded when onSurfaceCreated reads it.
		mapViewHolder.setMapSurfaceCreatedListener(this);

		geoUtils = new GeoUtils();
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// Rows are rebound only when GeoUtils reports a real move; getView then recomputes every
		// distance from the current location.
		if (geoUtils.isLocationMoved(location)) {
			sightAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapViewHolder.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapViewHolder.onResume();
		applyDescriptionTextSize(false);

		if (forceRefresh) {
			Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
			forceRefresh = false;
			sightAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
		// The route is cached and made current on every completion, even when the stored stats are
		// left unchanged below.
		int uniqueRouteID = routeInfo.getRouteID();
		SKRouteManager routeManager = SKRouteManager.getInstance();
		routeManager.saveRouteToCache(uniqueRouteID);
		routeManager.setCurrentRouteByUniqueId(uniqueRouteID);

		// A tour that already has a positive distance keeps its stored distance and duration.
		if (tour.getDistanceInMeters() > 0.0) {
			return;
		}

		// The helper returns hours, which are scaled to minutes below; for example, 1.5 hours is
		// saved as 90 minutes.
		final double durationHrs = Utils.getCustomWalkDurationHrs(routeInfo.getDistance(), tour.getTourSights().size());
		tour.setDistanceInMeters((double) routeInfo.getDistance());
		tour.setDurationInMinutes(durationHrs * 60);
		ShowTourDistance();
		BackupManager.getInstance(this).saveTour(tour);

		// Flags the main screen to reload, since the saved tour stats have changed.
		MainActivity.needsRefresh = true;
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder mapHolder) {
		mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);

		// Any failure while drawing is printed and swallowed, so a map error leaves the screen
		// open without a route or pins.
		try {
			if (mapViewHolder == null) {
				mapViewHolder = findViewById(R.id.map_surface_holder);
				mapViewHolder.setMapSurfaceCreatedListener(this);
			} else
				MapUtils.applySettingsOnMapSimple(mapSurfaceView);

			// Custom tours draw an offline route through their sights' via points; other tours
			// draw their stored route points.
			if (tour.isCustomTour())
				MapUtils.ShowOfflineRoute(mapSurfaceView, tour.getTourSightsViaPoints(), false);
			else
				MapUtils.drawRoute(mapSurfaceView, tour.getRoutePoints(this));

			initMarkers();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Of the routing callbacks, only onRouteCalculationCompleted does any work; these events are
	 * ignored.
	 */
	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
	}

	@Override
	public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode argErrorCode) {
	}

	@Override
	public void onOnlineRouteComputationHanging(int argShowHangingStatus) {
	}

	@Override
	public void onAllRoutesCompleted() {
	}

	// ==========================================================================
	// Description Text Size
	// ==========================================================================
	public void applyDescriptionTextSize(boolean toggleSize) {
		// With true, the stored flag is flipped and committed; with false, the flag is reloaded
		// from preferences, defaulting to normal size.
		if (toggleSize) {
			textSizeLarge = !textSizeLarge;
			settings.editor.putBoolean("isTextSizeLarge", textSizeLarge).commit();
		} else {
			textSizeLarge = settings.prefs.getBoolean("isTextSizeLarge", false);
		}

		int textSize = textSizeLarge ? 21 : 18;
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	// ==========================================================================
	// Bullet Line Vertical Adapter
	// ==========================================================================
	public static class SightListAdapter extends BaseAdapter {
		/**
		 * Binds one row per sight; getItem and getItemId both return the position, not the Sight.
		 */
		public final List<Sight> sights;
		public Activity activity;

		/**
		 * The inflater of this adapter's own activity.
		 */
		public LayoutInflater inflater;

		/**
		 * These fields are overwritten on each getView call, so they only hold the most recently
		 * bound row's bullets.
		 */
		public ImageView bullet1View, bullet2View, bullet3View;

		public SightListAdapter(Activity a, List<Sight> sights) {
			this.sights = sights;
			this.activity = a;
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return sights.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			final Sight sight = sights.get(position);

			if (vi == null) {
				vi = inflater.inflate(R.layout.tour_sight_list_row, null);
			}

			// Bullets depend on the position, so they are set for recycled rows too
			bullet1View = vi.findViewById(R.id.ivbullet1);
			bullet2View = vi.findViewById(R.id.ivbullet2);
			bullet3View = vi.findViewById(R.id.ivbullet3);

			// The first row hides the upper connector and the last row hides the lower ones. With
			// 4 sights, row 0 takes the first branch, row 3 the second and rows 1 and 2 the third.
			// A single sight takes the first branch.
			if (position == 0) {
				bullet1View.setVisibility(View.GONE);
				bullet2View.setVisibility(View.VISIBLE);
				bullet3View.setVisibility(View.VISIBLE);
			} else if (position == sights.size() - 1) {
				bullet1View.setVisibility(View.VISIBLE);
				bullet2View.setVisibility(View.GONE);
				bullet3View.setVisibility(View.GONE);
			} else {
				bullet1View.setVisibility(View.VISIBLE);
				bullet2View.setVisibility(View.VISIBLE);
				bullet3View.setVisibility(View.VISIBLE);
			}

			TextView nameTextView = vi.findViewById(R.id.tvSightName);
			nameTextView.setTypeface(Utils.Roboto_Regular);
			nameTextView.setText(sight.getName());

			TextView indexTextView = vi.findViewById(R.id.sightIndex);
			if (indexTextView != null) {
				// The label is 1-based, so position 0 shows "1".
				indexTextView.setText("" + (1 + position));
			}

			ImageView thumbImageView = vi.findViewById(R.id.standardtourimage);
			sight.setThumbForImageView(activity, thumbImageView);

			ImageView mustseeimageView = vi.findViewById(R.id.must_seee_image);
			// INVISIBLE keeps the icon's space, so row layout does not shift between must-see and
			// ordinary sights.
			mustseeimageView.setVisibility(sight.isMustSee() ? View.VISIBLE : View.INVISIBLE);

			// Visited marker
			ImageView visitedImageView = vi.findViewById(R.id.sightVisitedImageView);
			if (visitedImageView != null) {
				if (sight.isStamped()) {
					visitedImageView.setVisibility(View.VISIBLE);
				} else {
					visitedImageView.setVisibility(View.GONE);
				}
			}

			Drawable highlightedBackground = Utils.getDrawable(activity, R.drawable.list_selector_flatcolor);
			vi.setBackground(highlightedBackground);

			TextView distanceView = vi.findViewById(R.id.tvDistance);
			distanceView.setTypeface(Utils.Iowan_Old_Italic);

			// Without an assigned location, a fixed placeholder is shown instead of a distance.
			if (Utils.isLocationAssigned()) {
				double currentLat = Utils.getCurrentLocation().getLatitude();
				double currentLon = Utils.getCurrentLocation().getLongitude();

				double distanceKm = GeoUtils.distanceKm(currentLat, currentLon, sight.getLocationLat(),
						sight.getLocationLon());

				distanceView.setText(Utils.formatDistanceAwayString(distanceKm));
			} else {
				distanceView.setText("__.__");
			}
			return vi;
		}
	}

	// ==================================================
	// ANNOTATIONS
	// ==================================================
	public void initMarkers() {

		// Pins are numbered from 1 in tour order, so the sight at index i gets number i + 1, and
		// the camera then fits all of them.
		List<CustomAnnotation> annotationsList = new ArrayList<>();
		List<Sight> tourSights = tour.getTourSights();

		int annotationNumber = 0;

		for (int i = 0; i < tourSights.size(); i++) {

			CustomAnnotation annotation = CustomAnnotation.createAnnot(tourSights.get(i));

			annotation.numberOnPin = ++annotationNumber;

			final ImageView annotationView = MapUtils.createImageViewForAnnotSmall(this);
			annotationView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annotation));
			annotation.setImageView(annotationView);

			mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			annotationsList.add(annotation);
		}

		// Runs after every pin is added, so the fitted view covers the whole tour.
		MapUtils.fitAllPointsInScreen(mapSurfaceView, annotationsList);
	}

	public void initQuadeLor() {

		// A missing tour shows a toast and finishes the activity; the return leaves the list and
		// header unset.
		tour = BackupManager.getInstance(this).getTour(tourId);

		if (tour == null) {
			Utils.showToast(this, R.string.not_found);
			finish();
			return;
		}

		articleListView = findViewById(R.id.articleDescListView);
		articleListView.setCacheColorHint(0);
		articleListView.setOnItemClickListener(new SightItemClickListener(this));

		// The header is inflated and added only once. The tour is its data, and false makes the
		// header not selectable.
		if (headerContainer == null || articleListView.getHeaderViewsCount() == 0) {

			headerContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.tour_info_container, null);
			articleListView.addHeaderView(headerContainer, tour, false);
		}

		descriptionView = headerContainer.findViewById(R.id.tourDescription);
		descriptionView.setTypeface(Utils.Iowan_Old_Roman);
		descriptionView.setLineSpacing(1.2f, 1.2f);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
		// setMargins takes raw pixels, so these margins are not scaled by screen density.
		lp.setMargins(13, 0, 0, 24);

		descriptionView.setLayoutParams(lp);

		// Line separators become <br/> before HTML conversion, which would otherwise drop them as
		// whitespace. Custom tours show the full text with no collapse.
		if (!tour.getTourDescription().equals("")) {
			final String htmlText = tour.getTourDescription().replace(System.lineSeparator(), "<br/>");

			descriptionView.setText(Utils.HtmlToSpanned(htmlText));
			descriptionView.setVisibility(View.VISIBLE);

			if (!tour.isCustomTour()) {
				makeTextViewResizable(descriptionView, collapsedLineCount, readMoreText, showReadMore);
			}
		} else {
			descriptionView.setText("");
			descriptionView.setVisibility(View.GONE);
		}

		sights = tour.getTourSights();

		sightAdapter = new SightListAdapter(this, sights);
		articleListView.setAdapter(sightAdapter);

		tourNameView.setText(tour.getTourName());
		ShowTourDistance();
	}

	public void ShowTourDistance() {
		// Distance is passed in kilometres; for example, 2500 m is passed as 2.5.
		String tourStats = sights.size() + " sights" + " / " + Utils.formatDurationString(tour.getDurationInMinutes()) //$NON-NLS-1$
				+ " / " + Utils.formatDistanceString(tour.getDistanceInMeters() / 1000); //$NON-NLS-1$

		tourDistanceView.setText(tourStats);
	}

	// *********************************************************
	// ************* Description Text View Expandable *******************
	// *********************************************************

	public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText,
			final boolean viewMore) {

		this.resizableView = tv;
		this.maxLines = maxLine;
		this.ellipsisSuffix = expandText;

		// Stores the uncollapsed text only on the first call, so later calls do not overwrite it
		// with a collapsed version.
		if (this.resizableView.getTag() == null) {
			this.resizableView.setTag(this.resizableView.getText());
		}

		// The text is shortened once the view has been laid out
		ViewTreeObserver vto = this.resizableView.getViewTreeObserver();
		// getLayout and getLineCount are only valid after layout, so the cut waits for a layout
		// pass. The listener removes itself and runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				resizableView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int textEnd;

				// With a limit of 0, the text is cut at the end of the first line.
				if (maxLines == 0) {
					textEnd = resizableView.getLayout().getLineEnd(0);

					CharSequence rawText = resizableView.getText();
					String collapseText = rawText.subSequence(0, textEnd - ellipsisSuffix.length()) + "... "
							+ ellipsisSuffix;

					collapseText = collapseText.replace(System.lineSeparator(), "<br/>");
					resizableView.setMovementMethod(LinkMovementMethod.getInstance());
					resizableView.setText(
							addClickablePartTextViewResizable(Utils.HtmlToSpanned(collapseText), resizableView,
									ellipsisSuffix, viewMore),
							TextView.BufferType.SPANNABLE);
				} else if (maxLines > 0 && resizableView.getLineCount() >= maxLines) {

					textEnd = resizableView.getLayout().getLineEnd(maxLines - 1);

					// The first collapse uses the plain line end; later ones cut four more
					// characters.
					if (!readMoreToggled) {
						readMoreToggled = true;
					} else
						textEnd -= 4;

					CharSequence rawText = resizableView.getText();
					String collapseText = rawText.subSequence(0, textEnd - ellipsisSuffix.length()) + "... "
							+ ellipsisSuffix;

					collapseText = collapseText.replace(System.lineSeparator(), "<br/>");
					resizableView.setMovementMethod(LinkMovementMethod.getInstance());
					resizableView.setText(
							addClickablePartTextViewResizable(Utils.HtmlToSpanned(collapseText), resizableView,
									ellipsisSuffix, viewMore),
							TextView.BufferType.SPANNABLE);
				} else {
					textEnd = resizableView.getLayout()
							.getLineEnd(resizableView.getLayout().getLineCount() - 1);

					CharSequence rawText = resizableView.getText();
					CharSequence collapseText = rawText.subSequence(0, textEnd) + "  " + ellipsisSuffix;

					collapseText = collapseText.toString().replace(System.lineSeparator(), "<br/>");

					// This plain text is replaced two lines later by the spanned version carrying
					// the clickable suffix.
					resizableView.setText(collapseText);
					resizableView.setMovementMethod(LinkMovementMethod.getInstance());
					resizableView.setText(
							addClickablePartTextViewResizable(Utils.HtmlToSpanned(collapseText.toString()),
									resizableView, ellipsisSuffix, viewMore),
							TextView.BufferType.SPANNABLE);
				}
			}
		});
	}

	/**
	 * Makes the suffix clickable by spanning it with a DescriptionToggleSpan. If the plain text
	 * does not contain the suffix, the copy is returned with no click span.
	 */
	public SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, TextView tv,
			final String spanableText, final boolean viewMore) {

		this.clickableTarget = tv;
		String str = strSpanned.toString();

		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableText)) {
			DescriptionToggleSpan clickableSpan = new DescriptionToggleSpan(this, viewMore);
			// indexOf returns the first occurrence, so the span covers the earliest match of the
			// suffix text in the description.
			ssb.setSpan(clickableSpan, str.indexOf(spanableText),
					str.indexOf(spanableText) + spanableText.length(), 0);
		}

		return ssb;
	}

	// Click

	public final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The options button stays disabled while the dialog is open, and
			// ButtonReenableListener is attached to the dismiss event.
			if (v.getId() == R.id.iv_options) {

				optionsButton.setEnabled(false);

				final CustomActionsMenuDialog actionsDialog = new CustomActionsMenuDialog(
						QuadeLorViewBaseActivity.this, tour, R.layout.tour_actions_menu);

				if (!actionsDialog.isShowing())
					actionsDialog.show();

				// The text size action is wired only for non-custom tours, the same tours whose
				// description gets collapsed.
				if (!tour.isCustomTour()) {
					actionsDialog.showDescriptionTextIcon(textSizeLarge);

					actionsDialog.findViewById(R.id.increaseTextContainer)
							.setOnClickListener(new QuadeLorTextSizeListener(QuadeLorViewBaseActivity.this, actionsDialog));
				}
				// The directions action is wired for every tour, custom or not.
				View getDirectionsIcon = actionsDialog.findViewById(R.id.getDirections);
				getDirectionsIcon.setOnClickListener(new ShowTourOnMapListener(QuadeLorViewBaseActivity.this, actionsDialog));
				actionsDialog.setOnDismissListener(new ButtonReenableListener(QuadeLorViewBaseActivity.this));

			} else if (v.getId() == R.id.ivback) {
				onBackPressed();
			} else if (v.getId() == R.id.mapUpperLayout) {
				showTourOnMap();
			}
		}
	};

	public void showTourOnMap() {
		// Only the full version opens the map screen, passing the tour id; otherwise the upgrade
		// screen opens.
		if (Utils.isFullVersionApp()) {
			Intent intent = new Intent(QuadeLorViewBaseActivity.this, SfgMapViewActivity.class);
			intent.putExtra("tourId", tour.getTourId());
			startActivity(intent);
		} else
			Utils.openUpgradeActivity(this, true);
	}
}
