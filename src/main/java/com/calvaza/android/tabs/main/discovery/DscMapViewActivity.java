/*
 * Displays a discovery tour on a map: its route line, one small marker per gallery item, and a
 * bottom popup for the tapped marker with name, distance, picture and route controls. onCreate
 * loads the tour and wires views, but all map work waits for onSurfaceCreated, which draws the
 * route and markers, restarts a remembered route and restores the last visible region. Route
 * buttons call startRouteOnTapRouteInfo, whose offline route is reported back through
 * onRouteCalculationCompleted and then onAllRoutesCompleted. The fields selectedAnnotation,
 * routeAnnotation, navigating and boundingBox carry state between these callbacks and across
 * surface recreation.
 */
package com.calvaza.android.tabs.main.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.BackupManager;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.util.skobblerUtil.SKToolsAdvicePlayer;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, the map surface, routing, popup animations, marker
 * taps and navigation advice; most navigation callbacks are left empty.
 */
public class DscMapViewActivity extends AppCompatActivityLocationBase 
										implements OnClickListener, SKMapSurfaceCreatedListener, 
										SKRouteListener, AnimationListener,
										SKAnnotationListener, SKNavigationListener {
	public SKMapViewHolder mapViewHolder;
	public SKMapSurfaceView mapSurfaceView;

	/**
	 * Gallery items of the tour; the same list is handed to GalleryViewActivity, which is opened
	 * at the index of the selected item in it.
	 */
	public List<DiscoveryAnnotation> discoveryAnnotations;
	public Compass compass;

	public City city;

	/**
	 * Route coordinates of the tour; an empty list means a tour with gallery items only, and
	 * onSurfaceCreated then centres on the city instead.
	 */
	public List<SKCoordinate> routePath;
	
	//marker
	public DiscoveryAnnotation selectedAnnotation;
	
	/**
	 * Whether the map shows the user position; set only through enableMyLocationOnMap and
	 * disableMyLocationOnMap, and reapplied when the surface is created again.
	 */
	public boolean myLocationEnabled;
	
	public RelativeLayout popupLayout;
	
	public Animation popupShowAnimation;
	public Animation popupHideAnimation;
	
	public LinearLayout modeLayout;
	
	public RadioButton walksRadioButton;
	public RadioButton carRadioButton;
	public RadioButton bicycleRadioButton;
	
	public ImageView sightImageView;
	public TextView sightNameView;
	public TextView sightDistanceView;
	
	public int tourId;
	/**
	 * True while voice navigation is on; set only by startRouteOnTapRouteInfo with startNavigation
	 * true, and cleared by the cross button or the voice button.
	 */
	public boolean navigating;
	
	//routting
	public DiscoveryAnnotation routeAnnotation; // the marker with sight that is currently routting to
	
	/**
	 * Last visible map region, captured by BoundingBoxTask and refreshed on each region change;
	 * onSurfaceCreated fits the map back to it.
	 */
	public SKBoundingBox boundingBox;

	public DscMapViewActivity() {
		navigating = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_walk_map_layout);
		// A missing extra gives tour id 0.
		tourId = getIntent().getIntExtra("tourId", 0);
		Tour walk = BackupManager.getInstance(this).loadDiscoveryTour(tourId);
		// When the tour can't be loaded the activity ends before any view or map listener is set
		// up.
		if (walk == null) {
			Utils.showToast(this, R.string.not_found);
			finish();
			return;
		}
		discoveryAnnotations = BackupManager.getInstance(this)
				.getDiscoveryWalkGallery(walk.getTourId());
		routePath = walk.getPath();
		city = Utils.getCurrentCity();
		mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);

		 //update GPS position in SKPositionerManager
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());

		findViewById(R.id.ivback).setOnClickListener(this);
		findViewById(R.id.myLocationButt).setOnClickListener(this);

		// The compass needs the needle view now, but gets its map view only later in
		// onSurfaceCreated.
		compass = new Compass(this);
		compass.needle = findViewById(R.id.needle);
		
		View bottomContainer = findViewById(R.id.routePopup);
		popupLayout = (RelativeLayout) bottomContainer.findViewById(R.id.popupLayout);
		modeLayout = (LinearLayout) bottomContainer.findViewById(R.id.mode);
		walksRadioButton = (RadioButton) bottomContainer.findViewById(R.id.walksRadioButton);
		carRadioButton = (RadioButton) bottomContainer.findViewById(R.id.carRadioButton);
		bicycleRadioButton = (RadioButton) bottomContainer.findViewById(R.id.bicycleRadioButton);
		
		sightNameView = (TextView)bottomContainer.findViewById(R.id.sightNameTextView);
		sightDistanceView = (TextView)bottomContainer.findViewById(R.id.sightDistanceTextView);
		sightImageView = (ImageView)bottomContainer.findViewById(R.id.sightImageView);
		
		sightImageView.setOnClickListener(this);
		
		bottomContainer.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
		bottomContainer.findViewById(R.id.getRouteButtonContainer).setOnClickListener(this);
		bottomContainer.findViewById(R.id.getRouteImageView).setOnClickListener(this);
		bottomContainer.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
		bottomContainer.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
		bottomContainer.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
		bottomContainer.findViewById(R.id.crossButton).setOnClickListener(this);
		
		popupShowAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		popupShowAnimation.setAnimationListener(this);
		popupHideAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		popupHideAnimation.setAnimationListener(this);
		// The popup starts hidden, so the first marker tap plays the show animation.
		popupLayout.setVisibility(View.GONE);
		
		// Map setup goes on in onSurfaceCreated once the surface exists.
		mapViewHolder.setMapSurfaceCreatedListener(this);
		
		mapViewHolder.setMapAnnotationListener(this);
	}

	/**
	 * Without a holder it only finds it again and registers the listeners, then returns, so the
	 * settings are applied on the next surface creation. The scale view is set up once, guarded by
	 * isScaleViewEnabled; at screen density 2 its offsets round to 30 and 114 pixels.
	 */
	public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
			//map was not initialized
			mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
			mapViewHolder.setMapSurfaceCreatedListener(this);
			mapViewHolder.setMapAnnotationListener(this);
			return;
		}
		MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);
       
 		if (mapViewHolder.isScaleViewEnabled() == false) {
 			mapViewHolder.setAttributionsLayout(this
 					, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
 			
 			// set scale view position + its properties
 			mapViewHolder.setScaleViewPosition(Math.round(15.238f * Utils.ScreenDensity),
 					Math.round(57.142f * Utils.ScreenDensity),
 					9,
 					10);
 			mapViewHolder.setScaleViewEnabled(true);
 			MapUtils.applySettingsOnMapScale(mapViewHolder);
 		}

	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);

		// update GPS position in SKPositionerManager
		SKPositionerManager.getInstance().reportNewGPSPosition(
				GeoUtils.getCurrentSKPosition());
		
		// Keeps the popup distance current on each location fix while a marker is selected.
		if (selectedAnnotation != null){
			showDistanceToSight(selectedAnnotation.getLocation());
		}
	}

    public void disableMyLocationOnMap() {
    	MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
    	myLocationEnabled = false;
    	findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
	}
    
	@Override
	public void onPause() {
		// Navigation display settings are stopped before the map view pauses.
		if (navigating) {
			MapUtils.stopNavigationSettingsOnMap(mapSurfaceView, this);
		}
		mapViewHolder.onPause();
		compass.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removes the region listener that BoundingBoxTask installs; only BoundingBoxTask
		// registers it again.
		mapViewHolder.setMapRegionChangedListener(null);
		mapViewHolder.onResume();
		// Registered on each resume, so route results reach this activity.
		SKRouteManager.getInstance().setRouteListener(this);
		compass.start();
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder arg0) {
		// Every map call in this class goes through mapSurfaceView, which is assigned here.
		mapSurfaceView = MapUtils.initMapSurfaceView(arg0);
		compass.setMapView(mapSurfaceView);
		try {
			applySettingsOnMapView();
			// Location display is restored without the nicer map view, and not while navigating.
			if (myLocationEnabled && !navigating) {
				enableMyLocationOnMap(false);
			}
			MapUtils.drawRoute(mapSurfaceView, routePath);
			initMarkers();
			// A remembered route target means a route was active before the surface was recreated.
			// Mode 0 keeps the stored route mode, and startNavigation false leaves the navigating flag
			// untouched.
			if (routeAnnotation != null) {
				// On surface recreation this does nothing unless a marker is still selected,
				// because startRouteOnTapRouteInfo returns early when selectedAnnotation is null.
				startRouteOnTapRouteInfo(0, false);
			}
			// A region captured in an earlier surface life is restored after 1 s; the selected
			// marker is enlarged again because initMarkers just gave every marker the small image.
			if (boundingBox != null){
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
						if (selectedAnnotation != null) {
							ImageView iv = MapUtils
									.createImageViewForAnnotBig(DscMapViewActivity.this);
							iv.setImageDrawable(MapUtils
									.getMarkerDrawableDefault(DscMapViewActivity.this));
							selectedAnnotation.setImageView(iv);
							mapSurfaceView.updateAnnotation(selectedAnnotation);
						}
					}
				}, 1000);
			}
			else{
				// With neither a saved region nor a route, the map is centred on the city at the
				// city's own zoom.
				if (routePath.size() == 0) {
					// when walk has no route - only gallery items
					mapSurfaceView.changeMapVisibleRegion(
							new SKCoordinateRegion(city.getSKCoordinate(),
									city.getCenterZoom()), false);
				}
			}
			
			// bounding box initialization task
			// This runs after the 1 s restore above, so it captures the view the user actually
			// sees.
			new Handler(Looper.getMainLooper()).postDelayed(new BoundingBoxTask(), 2000);
		} catch (Exception e) {
			// Any exception during setup is printed and the remaining steps, including the
			// bounding box task, are skipped.
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Visibility changes when an animation starts: show makes the popup visible, hide makes it
		// gone.
		if(animation.equals(popupShowAnimation)) {
			popupLayout.setVisibility(View.VISIBLE);
		}
		else if (animation.equals(popupHideAnimation)) {
			popupLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * First records the region the user sees, from map centre and zoom, then installs a listener
	 * that replaces boundingBox on every region change, so the field holds the latest view until
	 * onResume removes the listener.
	 */
	public class BoundingBoxTask implements Runnable {

		@Override
		public void run() {
			boundingBox = mapSurfaceView.
					getBoundingBoxForRegion(new SKCoordinateRegion(mapSurfaceView.getMapCenter(), 
							mapSurfaceView.getZoomLevel()));
			mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
				
				@Override
				public void onMapRegionChangeStarted(SKCoordinateRegion arg0) {
				}
				
				@Override
				public void onMapRegionChangeEnded(SKCoordinateRegion arg0) {
				}
				
				@Override
				public void onMapRegionChanged(SKCoordinateRegion region) {
					boundingBox = mapSurfaceView.getBoundingBoxForRegion(region);
				}
			});
			
		
		}
		
	}
	
	
	
	
	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		// initMarkers adds only DiscoveryAnnotation objects, so the cast holds for markers added
		// here.
		DiscoveryAnnotation discAnnot = (DiscoveryAnnotation)annotation;
		if (selectedAnnotation != null) {
			// Tapping the already selected marker leaves it as is; only the popup contents below
			// are refreshed.
			if (selectedAnnotation.getUniqueID() == discAnnot.getUniqueID()) {
			
				
			} else {
				// makeMarkerNormal shrinks the old marker and clears selectedAnnotation before the
				// new one is enlarged and selected.
				makeMarkerNormal();
				ImageView iv = MapUtils.createImageViewForAnnotBig(this);
				iv.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
				discAnnot.setImageView(iv);
				mapSurfaceView.updateAnnotation(discAnnot);
				selectedAnnotation = discAnnot;// make this annotation selected
				mapSurfaceView.animateToLocation(selectedAnnotation.getLocation(), 500);
			}
		} else {
			ImageView iv = MapUtils.createImageViewForAnnotBig(this);
			iv.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
			discAnnot.setImageView(iv);
			mapSurfaceView.updateAnnotation(discAnnot);
			selectedAnnotation = discAnnot;
			mapSurfaceView.animateToLocation(selectedAnnotation.getLocation(), 500);
		}
		
		// The show animation plays only when the popup is hidden, so repeated taps don't replay
		// it.
		if(popupLayout.getVisibility() == View.GONE) {
			popupLayout.setVisibility(View.VISIBLE);
			popupLayout.startAnimation(popupShowAnimation);
		}
		// Mode buttons are hidden until a route is requested; any exception while filling the
		// popup is printed and leaves it partly filled.
		try {
			modeLayout.setVisibility(View.GONE);
			sightNameView.setText(discAnnot.getG_name());
			showDistanceToSight(discAnnot.getLocation());
			sightImageView.setImageBitmap(Utils.getBitmapFromSDCard(discAnnot.getImageuri()));
			selectedAnnotation = discAnnot;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myLocationButt) {
			if (myLocationEnabled) {
				disableMyLocationOnMap();
			} else {
				// Turning location on goes through the GPS, fix and city checks, which turn it off
				// again or show a dialog on failure.
				ensureLocationAvailable();
			}
		}
		else if ((v.getId() == R.id.sightImageView) || (v.getId() == R.id.routeInfoContainer)){
			// indexOf gives -1 when the selected item is not in the list; the list is set on
			// GalleryViewActivity before the activity starts.
			int index = discoveryAnnotations.indexOf(selectedAnnotation);
			GalleryViewActivity.setDiscoveryList(discoveryAnnotations);
			Intent intent = new Intent(this, GalleryViewActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
		}
		else if (v.getId() == R.id.crossButton) {
			// Closes the popup, clears the current route and its target, shrinks the selected
			// marker and stops navigation if it was on.
			popupLayout.setVisibility(View.GONE);
			popupLayout.startAnimation(popupHideAnimation);
			modeLayout.setVisibility(View.GONE);
			
			SKRouteManager.getInstance().clearCurrentRoute();
			routeAnnotation = null;
			makeMarkerNormal();
			
			findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);
			//stop navigation 
			if (navigating) {
				MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
				navigating = false;
			}
		}
		else if ((v.getId() == R.id.getRouteImageView) || 
				(v.getId() == R.id.getRouteButtonContainer)) {
			// get route
			startRouteOnTapRouteInfo(0, true);
		}
		else if (v.getId() == R.id.walksRadioButtonContainer) {
			// Modes 1, 2 and 3 are walk, car and bicycle in updateRouteModeButtons; mode 0 keeps
			// the stored mode.
			startRouteOnTapRouteInfo(1, true);
		}
		else if (v.getId() == R.id.carRadioButtonContainer) {
			startRouteOnTapRouteInfo(2, true);
		}
		else if (v.getId() == R.id.bicycleRadioButtonContainer) {
			startRouteOnTapRouteInfo(3, true);
		}
		else if (v.getId() == R.id.ivback) {
			onBackPressed();
		}
		else if (v.getId() == R.id.navigationVoiceButt) {
			// Toggles voice navigation. Turning it on goes through the route start with startNavigation
			// true, which sets navigating.
			boolean disable = false;
			if (navigating) {
				MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
				navigating = false;
				disable = true;
			}
			if (disable) {
				// Turning voice off only refreshes the button here; turning it on refreshes it in
				// onAllRoutesCompleted.
				updateVoiceButton();
			}
			else {
				// enable voice guidance
				startRouteOnTapRouteInfo(0, true);
			}
		}
	}
	
	@Override
	public void onRouteCalculationCompleted(SKRouteInfo route) {
		// The finished route is cached and made current under its own id.
		int uniqueID = route.getRouteID();
		SKRouteManager routeManager = SKRouteManager.getInstance();
		
		routeManager.saveRouteToCache(uniqueID);
		routeManager.setCurrentRouteByUniqueId(uniqueID);

		if (navigating) {
			// The voice button gets its click listener only once a navigating route has been
			// computed.
			findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
		}
	}
	
	/**
	 * Returns true only when GPS is on, a fix was found, a current location exists and it lies
	 * inside the city. Each failing check shows its own dialog, except a missing current location
	 * after a fix, which returns false silently.
	 */
	public final boolean ensureLocationAvailable(){
		boolean result = false;
		if (!Utils.isGpsEnabled(this)) {
			disableMyLocationOnMap();
			Utils.showNoGpsDialog(this);
		} else if (!locationFound) {
			Utils.showLocationUnknownDialog(this);
		} else if (Utils.getCurrentLocation() != null) {
        	if (MapUtils.insideCity(city, Utils.getCurrentLocation())) {
			    result = true;	
			    if (!myLocationEnabled) {
				    enableMyLocationOnMap(true);
			    }
        	} else {
        		disableMyLocationOnMap();
        		Utils.showOutOfMapDialog(this);
        	}
		}
		return result;
	}
	
	public final void enableMyLocationOnMap(boolean makeNiceMapView) {
		MapUtils.enableLocationSettingsOnMap(mapSurfaceView, makeNiceMapView);
		myLocationEnabled = true;
		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
	}
	
	/**
	 * Every gallery item gets a small default marker without animation, then the map fits all of
	 * them; with a null list it fits an empty list.
	 */
	public final void initMarkers() {
		List coordList = new ArrayList();
		if (discoveryAnnotations != null) {
			for (DiscoveryAnnotation annotation : discoveryAnnotations) {

				ImageView iv = MapUtils.createImageViewForAnnotSmall(this);
				iv.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
				annotation.setImageView(iv);
				coordList.add(annotation);
				mapSurfaceView.addAnnotation(annotation,
						SKAnimationSettings.ANIMATION_NONE);
			}
		}
		MapUtils.fitAllPointsInScreenDsc(mapSurfaceView, coordList);
	}
	
	/**
	 * Needs a selected marker: it swaps in the small image, updates the map and clears the
	 * selection.
	 */
	public void makeMarkerNormal() {
		ImageView iv = MapUtils.createImageViewForAnnotSmall(this);
		iv.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
		selectedAnnotation.setImageView(iv);
		mapSurfaceView.updateAnnotation(selectedAnnotation);
		selectedAnnotation = null;
	}
	
	@Override
	public void onDestinationReached() {
		
	}
	
	@Override
	public void onFreeDriveUpdated(String countryCode, String streetName,
			String referenceRoadInfo,
			SKNavigationState.SKStreetType streetType, double longitude,
			double latitude) {
		
	}
	
	@Override
	public void onOnlineRouteComputationHanging(int arg0) {
		
	}
	
	@Override
	public void onReRoutingStarted() {
		
	}
	
	@Override
	public void onRouteCalculationFailed(
			SKRoutingErrorCode arg0) {
		
	}
	
	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
		
	}
	
	@Override
	public void onSignalNewAdviceWithAudioFiles(String[] arg0, boolean arg1) {
		// Audio advice is played only while voice navigation is on.
		if (navigating) {
			SKToolsAdvicePlayer.getInstance().playAdvice(arg0, 1);
		}
	}
	
	@Override
	public void onSignalNewAdviceWithInstruction(String arg0) {
		
	}
	
	@Override
	public void onSpeedExceededWithAudioFiles(String[] arg0, boolean arg1) {
		
	}
	
	@Override
	public void onSpeedExceededWithInstruction(String arg0, boolean arg1) {
		
	}
	
	@Override
	public void onTunnelEvent(boolean arg0) {
		
	}
	
	@Override
	public void onUpdateNavigationState(SKNavigationState arg0) {
		
	}
	
	@Override
	public void onViaPointReached(int arg0) {
		
	}
	
	@Override
	public void onVisualAdviceChanged(boolean arg0,
			boolean arg1, SKNavigationState arg2) {
		
	}
	
	@Override
	public void onAllRoutesCompleted() {
		// Navigation UI is enabled only when the route was started with startNavigation true.
		// routeAnnotation, set when the route was started, is kept so a recreated surface can
		// restart the route.
		if (navigating) {
			enableMyLocationOnMap(true);
			MapUtils.enableNavigationSettingsOnMap(mapSurfaceView, this, this);
			modeLayout.setVisibility(View.VISIBLE);
			// Mode 0 shows the stored route mode without changing it.
			updateRouteModeButtons(0);
			navigating = true;
			findViewById(R.id.navigationVoiceButt).setVisibility(View.VISIBLE);
			updateVoiceButton();
		}
	}

	public void showDistanceToSight(SKCoordinate sightCoord) {
		String txt;
		// The distance is in kilometres from the current position; without a location a
		// placeholder is shown.
		if (Utils.isLocationAssigned()) {
			 txt = Utils.formatDistanceAwayString(
					 GeoUtils.distanceKm(sightCoord, GeoUtils.getCurrentSKCoordinate()));
		} else {
			txt = "__.__";
		}
        sightDistanceView.setText(txt);
        
	}

	/**
	 * A mode above 0 is stored through MapUtils.setRouteMode, while 0 reads the stored one. For
	 * example, 0 with a stored mode of 3 checks bicycle; any value other than 2 or 3 checks walk.
	 */
	public final void updateRouteModeButtons(int transferMode) {
		walksRadioButton.setChecked(false);
		carRadioButton.setChecked(false);
		bicycleRadioButton.setChecked(false);
		int routeMode = transferMode;
		if (transferMode > 0) {
			MapUtils.setRouteMode(transferMode);
		} else {
			routeMode = MapUtils.getRouteMode();
		}
		if (routeMode == 2) {
			carRadioButton.setChecked(true);
		} else if (routeMode == 3) {
			bicycleRadioButton.setChecked(true);
		} else {
			walksRadioButton.setChecked(true);
		}
	}
	
	/**
	 * Without a selected marker nothing happens and the mode buttons stay hidden. Otherwise the
	 * mode buttons are updated and shown even when location checks fail, but a route is calculated
	 * only when they pass.
	 */
	public void startRouteOnTapRouteInfo(int transferMode, boolean startNavigation) {
		if (selectedAnnotation == null) {
			return;
		}
		updateRouteModeButtons(transferMode);
		
		if (ensureLocationAvailable()) {
			if (startNavigation) {
				navigating = true;
				routeAnnotation = selectedAnnotation;
			}
			SKCoordinate crtCoord = GeoUtils.getCurrentSKCoordinate();
			// startNavigation false restores the remembered route, whatever marker is selected now.
			SKCoordinate destCoord = (startNavigation ? selectedAnnotation : routeAnnotation).getLocation();
			// Route calculation runs offline; its result arrives in onRouteCalculationCompleted
			// and then onAllRoutesCompleted.
			MapUtils.prepareAndShowOfflineRoute(mapSurfaceView, crtCoord, destCoord, null, city, true);
		}
		modeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The button text and colour follow the navigating flag, so callers update the flag first.
	 */
	public final void updateVoiceButton() {
		Button button = (Button) findViewById(R.id.navigationVoiceButt);
		if (navigating) {
			button.setText(R.string.voice_nav_on);
			button.setTextColor(Color.parseColor("#538EFC"));
		} else {
			button.setText(R.string.voice_nav_off);
			button.setTextColor(Color.BLACK);
		}
	}

}
