/*
 * Shows a map screen for either one tour or one sight, chosen in onCreate by whether a positive
 * tourId extra is present, and loads that tour or sight through BackupManager. Once the map
 * surface exists, onSurfaceCreated draws the tour route with numbered pins, or the single sight
 * pin, and then frames the view. Tapping a pin enlarges it and opens a popup with name, distance
 * and thumbnail, whose buttons request an offline route from the current location, change the
 * route mode, toggle voice guidance or close it. The route listener callbacks make the computed
 * route current and, while voiceNavEnabled is set, turn on navigation and the voice button.
 * selectedAnnotation, routeAnnotation, voiceNavEnabled, myLocationEnabled and boundingBox carry
 * this state between taps, callbacks and surface re-creation.
 */
package com.calvaza.android.tabs.main.self_guided;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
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
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import app.database.BackupManager;

import java.util.ArrayList;
import java.util.List;

public class SfgMapViewActivity extends AppCompatActivityLocationBase implements View.OnClickListener,
        SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener, SKAnnotationListener, SKNavigationListener {

    /**
     * Tracks whether location settings are applied on the map; the enable and disable methods keep
     * it in step with the myLocationButt background, and onSurfaceCreated reads it to apply them
     * again on a new surface.
     */
    public boolean myLocationEnabled;

    // Map
    public SKMapViewHolder mapViewHolder;
    public SKMapSurfaceView mapSurfaceView;
    /**
     * Set by MapRegionBoxUpdater two seconds after a surface is created and then on each region
     * change; when it is non-null at the next onSurfaceCreated, the new surface is fitted to it,
     * which restores the earlier view.
     */
    public SKBoundingBox boundingBox;

    // popup
    public View routePopup;
    public RelativeLayout popupLayout;
    public LinearLayout modeLayout;

    public Compass compass;

    public RadioButton walksRadioButton, bicycleRadioButton, carRadioButton;

    public Animation hideAnimation, showAnimation;

    /**
     * selectedAnnotation is the pin drawn large and shown in the popup. routeAnnotation is the pin
     * a route was started to; while it is non-null, both initialize methods compute the route
     * again on a new surface, and the cross button clears it.
     */
    public CustomAnnotation selectedAnnotation, routeAnnotation;

    public ImageView sightImageView;
    public TextView sightNameTextView, sightDistanceTextView;

    public Tour tour;
    public Sight sight;
    public City city;

    /**
     * contentType is 1 for a tour and 2 for a sight; it picks the pin drawables, whether the tour
     * info block is shown, and what onSurfaceCreated draws.
     */
    public int tourId, sightId, contentType;

    /**
     * Gates audio advice playback, the navigation stop in onPause and the navigation setup in
     * onAllRoutesCompleted; onCreate sets it for sight screens so the first route starts with
     * voice guidance.
     */
    public boolean voiceNavEnabled = false;

    /**
     * Reads the button each call and sets its label and colour from voiceNavEnabled alone, so call
     * it after every change of that flag.
     */
    public final void updateVoiceNavButton() {
        Button voiceControlBtn = (Button) findViewById(R.id.navigationVoiceButt);
        if (voiceNavEnabled) {
            voiceControlBtn.setText(R.string.voice_nav_on);
            voiceControlBtn.setTextColor(Color.parseColor("#538EFC"));
       } else {
            voiceControlBtn.setText(R.string.voice_nav_off);
            voiceControlBtn.setTextColor(Color.BLACK);
        }
    }

    public void disableMyLocationOnMap() {
        MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
        myLocationEnabled = false;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
    }

    /**
     * Posted two seconds after surface creation: it stores the bounds of the current region once,
     * so a map the user never moves still has bounds, then installs a region listener that
     * refreshes boundingBox on every change. Only onMapRegionChanged acts; the start and end
     * callbacks are left empty.
     */
    public class MapRegionBoxUpdater implements Runnable {
        @Override
        public void run() {
            boundingBox = mapSurfaceView.getBoundingBoxForRegion(new SKCoordinateRegion(mapSurfaceView.getMapCenter(), mapSurfaceView.getZoomLevel()));
            mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                @Override
                public void onMapRegionChanged(SKCoordinateRegion sKCoordinateRegion) {
                    boundingBox = mapSurfaceView.getBoundingBoxForRegion(sKCoordinateRegion);
                }

                @Override
                public void onMapRegionChangeStarted(SKCoordinateRegion sKCoordinateRegion) {
                }

                @Override
                public void onMapRegionChangeEnded(SKCoordinateRegion sKCoordinateRegion) {
                }
            });
        }
    }


    /**
     * Has two roles. While the holder has not been looked up it only finds it, registers this
     * activity as surface and annotation listener and returns without touching the map. Otherwise
     * it applies map settings and, only while the scale view is not yet enabled, places the
     * attributions and scale once.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(SfgMapViewActivity.this);
            mapViewHolder.setMapAnnotationListener(SfgMapViewActivity.this);
            return;
        }

        MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);

        if (!mapViewHolder.isScaleViewEnabled()) {
            mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);

            // Margins scale with screen density; at density 2.0 the left margin is round(30.476) =
            // 30 px and the bottom margin is round(114.284) = 114 px.
            int scale_margin_left = Math.round(15.238f * Utils.ScreenDensity);
            int scale_margin_bottom = Math.round(57.142f * Utils.ScreenDensity);

            mapViewHolder.setScaleViewPosition(scale_margin_left, scale_margin_bottom, 9, 10);
            mapViewHolder.setScaleViewEnabled(true);

            MapUtils.applySettingsOnMapScale(mapViewHolder);
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    /**
     * Visibility is switched when an animation starts; the loaded instances are compared, so only
     * the two animations created in onCreate have an effect here.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(showAnimation)) {
            popupLayout.setVisibility(View.VISIBLE);
        } else if (animation.equals(hideAnimation)) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the already selected pin, compared by unique ID, skips enlarging and re-centring but
     * still refreshes the popup. For a different pin, makeMarkerNormal shrinks the old one and
     * clears selectedAnnotation before makeMarkerDouble enlarges and stores the new one. Flag 0
     * then shows the popup container and hides the tour info block.
     */
    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        CustomAnnotation new_annot = (CustomAnnotation)annotation;
        if(selectedAnnotation!=null){
            if (selectedAnnotation.getUniqueID() != new_annot.getUniqueID()) {
                makeMarkerNormal();
                makeMarkerDouble(new_annot);
                mapSurfaceView.animateToLocation(new_annot.getLocation(), 500);
            }
        } else {
            makeMarkerDouble(new_annot);
            mapSurfaceView.animateToLocation(new_annot.getLocation(), 500);
        }
        showRoutePopup();
        setAnnotationDetailOnPopup(new_annot);
        adjustBottomNav(0);
    }

    /**
     * Dispatches on the clicked view ID; every button registered in onCreate and the voice button
     * registered after a route lands here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.myLocationButt) {
            // Turning location on goes through isLocationReadyForRoute, which enables it only when
            // GPS is on, a fix exists and the user is inside the city, and shows a dialog
            // otherwise.
            if (myLocationEnabled) {
                disableMyLocationOnMap();
            } else {
                // enables my location when the user is inside the city
                isLocationReadyForRoute();
            }
        } else if (view.getId() == R.id.sightImageView || view.getId() == R.id.routeInfoContainer) {
            // On a sight screen, tapping the detail of the sight the screen was opened for goes
            // back instead of stacking another detail screen. Custom sights open CsLocViewActivity
            // and others SfgAllaTixViewActivity, both with the same sightId extra.
            int sightLocalId = (int) selectedAnnotation.mId;
            if (contentType == 2 && sightLocalId == sightId) {
                onBackPressed();
                finish();

            } else {
                Intent intent = null;
                Utils.printMsg("currentSelectedAnnotation.mIsCustomSight:" + selectedAnnotation.mIsCustomSight);
                if (selectedAnnotation.mIsCustomSight) {
                    intent = new Intent(SfgMapViewActivity.this, CsLocViewActivity.class);
                } else {
                    intent = new Intent(SfgMapViewActivity.this, SfgAllaTixViewActivity.class);
                }
                intent.putExtra("sightId", sightLocalId);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.crossButton) {
            // Closing the popup restores the bottom bar, clears the route and routeAnnotation so a
            // new surface will not restore it, shrinks the pin, hides the voice button and stops
            // navigation when it was running.
            adjustBottomNav(1);

            popupLayout.setVisibility(View.GONE);
            popupLayout.startAnimation(hideAnimation);
            modeLayout.setVisibility(View.GONE);
            // clear route
            SKRouteManager.getInstance().clearCurrentRoute();
            routeAnnotation = null;

            // make annotation normal
            makeMarkerNormal();
            // disable voice nav

            findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);

            if (voiceNavEnabled) {
                MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
                voiceNavEnabled = false;
            }

            // For custom tours the via-point route of the tour is drawn again after the current
            // route has been cleared.
            if (contentType == 1) {
                if (tour != null && tour.isCustomTour())
                    MapUtils.ShowOfflineRoute(mapSurfaceView, tour.getTourSightsViaPoints(), false);
            }

        } else if (view.getId() == R.id.getRouteImageView || view.getId() == R.id.getRouteButtonContainer) {
            // The route buttons keep the stored mode while the mode rows store a new one; all pass
            // startNavigation true, so with a ready location they also switch voice guidance on.
            startRouteOnTapRouteInfo(0, true);
        } else if (view.getId() == R.id.walksRadioButtonContainer) {
            startRouteOnTapRouteInfo(1, true);
        } else if (view.getId() == R.id.carRadioButtonContainer) {
            startRouteOnTapRouteInfo(2, true);
        } else if (view.getId() == R.id.bicycleRadioButtonContainer) {
            startRouteOnTapRouteInfo(3, true);
        } else if (view.getId() == R.id.ivback) {
            onBackPressed();
        }
          else if (view.getId() == R.id.navigationVoiceButt) {
              // Turning voice off stops navigation and relabels at once. Turning it on computes
              // the route again with startNavigation true; the label changes later in
              // onAllRoutesCompleted, and only if the location was ready and the flag got set.
              boolean activatedVoiceNav = false;
              if (voiceNavEnabled) {
                  MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
                  voiceNavEnabled = false;
              } else {
                  activatedVoiceNav = true;
              }

              if(activatedVoiceNav)
                  startRouteOnTapRouteInfo(0, activatedVoiceNav);
              else
                  updateVoiceNavButton();

        }
    }

    /**
     * A positive tourId selects tour mode; otherwise the screen is a sight screen for sightId,
     * defaulting to 0. A tour or sight that cannot be loaded shows a toast and finishes before any
     * view is wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_walk_map_layout);

        Intent thisIntent = getIntent();

        tourId = thisIntent.getIntExtra("tourId", 0);
        sightId = thisIntent.getIntExtra("sightId", 0);
        city = Utils.getCurrentCity();

        mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);

        if (tourId > 0) {
            contentType = 1;
            tour = BackupManager.getInstance(this).getTour(tourId);
            if (tour == null) {
                Utils.showToast(this, R.string.not_found);
                finish();
                return;
            } else {
                TextView tourName = (TextView) findViewById(R.id.tour_name);
                TextView tourDuration = (TextView) findViewById(R.id.tour_duration);

                tourName.setTypeface(Utils.Roboto_Medium);
                tourDuration.setTypeface(Utils.Roboto_Medium);
                tourName.setText(tour.getTourName());
                // Distance is passed to the formatter in kilometres; 2500 m becomes 2.5.
                tourDuration.setText(Utils.formatDistanceString(tour.getDistanceInMeters()/1000.0) + " / " + Utils.formatDurationString(tour.getDurationInMinutes()));
                Utils.printMsg("tourId@"+tourId);
            }
        } else  {
            contentType = 2;
            sight = BackupManager.getInstance(this).getSight(sightId);
            if (sight == null) {
                Utils.showToast(this, R.string.not_found);
                finish();
                return;
            } else {
                // Starting with the flag set makes the first surface creation select the sight and
                // start a route with navigation.
                voiceNavEnabled = true;
                Utils.printMsg("sightId@"+sightId);
            }
        }

        // Hands the current position to the positioner before any location update arrives, so the
        // map starts from it.
        SKPosition gpsPos = GeoUtils.getCurrentSKPosition();
        SKPositionerManager.getInstance().reportNewGPSPosition(gpsPos);

        findViewById(R.id.ivback).setOnClickListener(this);

        findViewById(R.id.myLocationButt).setOnClickListener(this);
        compass = new Compass(this);
        compass.needle = findViewById(R.id.needle);

        routePopup = findViewById(R.id.routePopup);
        popupLayout = (RelativeLayout) routePopup.findViewById(R.id.popupLayout);
        modeLayout = (LinearLayout) routePopup.findViewById(R.id.mode);

        walksRadioButton = (RadioButton) routePopup.findViewById(R.id.walksRadioButton);
        carRadioButton = (RadioButton) routePopup.findViewById(R.id.carRadioButton);
        bicycleRadioButton = (RadioButton) routePopup.findViewById(R.id.bicycleRadioButton);

        sightNameTextView = (TextView) routePopup.findViewById(R.id.sightNameTextView);
        sightNameTextView.setTypeface(Utils.Roboto_Regular);

        sightDistanceTextView = (TextView) routePopup.findViewById(R.id.sightDistanceTextView);
        sightDistanceTextView.setTypeface(Utils.Roboto_Medium);

        sightImageView = (ImageView) routePopup.findViewById(R.id.sightImageView);
        sightImageView.setOnClickListener(this);

        routePopup.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.getRouteButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.getRouteImageView).setOnClickListener(this);
        routePopup.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.crossButton).setOnClickListener(this);

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
        showAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
        hideAnimation.setAnimationListener(this);

        // The popup starts hidden, and flag 1 hides the route popup container and shows the tour
        // info block only in tour mode.
        popupLayout.setVisibility(View.GONE);
        adjustBottomNav(1);

        // Map work waits for onSurfaceCreated; these listeners are how the surface and pin taps
        // reach this activity.
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
    }

    /**
     * Flag 0 shows the route popup container and hides the info block; flag 1 hides the container
     * and shows the block only for tours. Any other value shows the container and leaves the block
     * as it is.
     */
    public void adjustBottomNav(int flag) {
        routePopup.setVisibility(flag == 1 ? View.GONE : View.VISIBLE);
        if (flag == 0) {
            findViewById(R.id.blockInfo).setVisibility(View.GONE);
        } else if (flag == 1) {
            if (contentType == 1 )
                findViewById(R.id.blockInfo).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestinationReached() {
    }

    @Override
    public void onFreeDriveUpdated(String arg0, String arg1, String arg2, SKNavigationState.SKStreetType arg3, double arg4, double arg5) {
    }


    /**
     * Forwards each location update to the positioner and refreshes the popup distance for the
     * selected pin.
     */
    @Override
    public void onLocationChanged(Location arg0) {
        super.onLocationChanged(arg0);

        SKPosition gpsPos = GeoUtils.getCurrentSKPosition();
        SKPositionerManager.getInstance().reportNewGPSPosition(gpsPos);

        if (selectedAnnotation != null)
            showDistanceToSight(selectedAnnotation.getLocation());
    }

    @Override
    public void onOnlineRouteComputationHanging(int arg0) {
    }

    @Override
    public void onPause() {
        // Only navigation is stopped here; voiceNavEnabled keeps its value.
        if(voiceNavEnabled) {
            MapUtils.stopNavigationSettingsOnMap(mapSurfaceView, this);
        }
        mapViewHolder.onPause();
        compass.stop();
        // The route manager outlives this screen; onResume registers the listener again.
        SKRouteManager.getInstance().setRouteListener(null);
        super.onPause();
    }

    /**
     * Caches the route and makes it the current one; the voice button gets its click handler only
     * while voice is on. The selected pin is added again only once a surface exists, since
     * mapSurfaceView is assigned in onSurfaceCreated.
     */
    @Override
    public void onRouteCalculationCompleted(SKRouteInfo arg0) {
        final int routeId = arg0.getRouteID();
        final SKRouteManager routeManager = SKRouteManager.getInstance();
        routeManager.saveRouteToCache(routeId);
        routeManager.setCurrentRouteByUniqueId(routeId);
        if(voiceNavEnabled) {
            findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
        }
        if (mapSurfaceView != null) {
            mapSurfaceView.addAnnotation(selectedAnnotation, SKAnimationSettings.ANIMATION_NONE);
        }
    }

    /**
     * Acts only with the voice flag set: records routeAnnotation, applies location settings only,
     * enables navigation, shows the mode buttons with the stored mode and shows and relabels the
     * voice button. Without the flag, routeAnnotation keeps its value.
     */
    @Override
    public void onAllRoutesCompleted() {
        if(voiceNavEnabled) {
            routeAnnotation = selectedAnnotation;
            enableMyLocationOnMap(true);
            MapUtils.enableNavigationSettingsOnMap(mapSurfaceView, this, this);
            modeLayout.setVisibility(View.VISIBLE);
            updateRouteModeButtons(0);
            voiceNavEnabled = true;
            findViewById(R.id.navigationVoiceButt).setVisibility(View.VISIBLE);

            updateVoiceNavButton();
        }
    }


        @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode arg0) {

    }

    @Override
    public void onTunnelEvent(boolean arg0) {
    }

    @Override
    public void onReRoutingStarted() {
    }

    /**
     * The region listener is cleared here and is installed again only by the MapRegionBoxUpdater
     * that onSurfaceCreated posts; the route listener is registered each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.setMapRegionChangedListener(null);
        mapViewHolder.onResume();

        SKRouteManager.getInstance().setRouteListener(SfgMapViewActivity.this);

        compass.start();
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String arg0) {

    }

    /**
     * Audio advice is played only while voice guidance is on; instruction text and speed warnings
     * are not handled.
     */
    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] files, boolean b) {
        if(voiceNavEnabled)
            SKToolsAdvicePlayer.getInstance().playAdvice(files, 1);
    }

    @Override
    public void onSpeedExceededWithInstruction(String s, boolean b) {

    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] strings, boolean b) {

    }

    /**
     * Runs each time a map surface is ready. The order is surface, compass, settings, then
     * location again if it was on, skipped while navigating since navigation enables it itself,
     * then content, then framing. Any exception is printed and the remaining steps are skipped.
     */
    @Override
    public void onSurfaceCreated(final SKMapViewHolder skMapViewHolder) {
        mapSurfaceView = MapUtils.initMapSurfaceView(skMapViewHolder);
        compass.setMapView(mapSurfaceView);
        try {
            // mapViewHolder was set in onCreate, so this call applies settings rather than only
            // registering listeners.
            applySettingsOnMapView();
            if (myLocationEnabled) {
                if (!voiceNavEnabled) {
                    enableMyLocationOnMap(false);
                }
            }
            Utils.printMsg("RequestAct@" + contentType);
            if (contentType == 1) {
                initializeMapToShowRoute();
            } else if (contentType == 2) {
                initializeMapToShowSight();
                adjustBottomNav(0);
            }
            // A non-null box means an earlier surface recorded a view: after one second the map is
            // fitted to it and the selected pin is enlarged again, since the content was drawn
            // with small pins. Otherwise the map centres on the sight or the city at zoom 16.
            if (boundingBox != null) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    public void run() {
                        mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
                        if (selectedAnnotation != null) {
                            makeMarkerDouble(selectedAnnotation);
                        }
                    }
                }, 1000);

            } else {
                SKCoordinate co;
                if (contentType == 2)
                    co = new SKCoordinate(sight.getLocationLat(), sight.getLocationLon());
                else
                    co = city.getSKCoordinate();

                mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(co, 16f), false);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new MapRegionBoxUpdater(), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateNavigationState(SKNavigationState arg0) {
    }

    @Override
    public void onVisualAdviceChanged(boolean arg0, boolean arg1, SKNavigationState arg2) {
    }

    @Override
    public void onViaPointReached(int arg0) {
    }

    /**
     * Fills the popup for a pin and hides the mode buttons until a route is requested; distance
     * shows "__.__" without a location. A null or empty thumbnail path, or one containing
     * "/attr/0000.jpg", shows the no-photo image. selectedAnnotation is set last, so an exception
     * before it leaves the selection unchanged.
     */
    public void setAnnotationDetailOnPopup(CustomAnnotation annotation) {
        try {
            modeLayout.setVisibility(View.GONE);

            if (Utils.getCurrentLocation() != null)
                showDistanceToSight(annotation.getLocation());
            else
                sightDistanceTextView.setText("__.__");

            sightNameTextView.setText(annotation.mName);

            if (annotation.mThumbnailPath == null
                    || annotation.mThumbnailPath.equals("")
                    || annotation.mThumbnailPath.contains("/attr/0000.jpg")) {
                sightImageView.setImageResource(R.drawable.img_no_photo_icon);
            } else {
                if (annotation.mIsCustomSight) {
                    sightImageView.setImageBitmap(Utils.getBitmapFromFileScaled(annotation.mThumbnailPath, this));
                } else {
                    sightImageView.setImageBitmap(Utils.getBitmapFromSDCard(Uri.parse(annotation.mThumbnailPath)));
                }
            }

            selectedAnnotation = annotation;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is handed to MapUtils unchanged; the field and button background are updated after
     * it.
     */
    public final void enableMyLocationOnMap(boolean applyOnlyLocationSettings) {
        MapUtils.enableLocationSettingsOnMap(mapSurfaceView, applyOnlyLocationSettings);
        myLocationEnabled = true;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
    }

    /**
     * Replaces the pin view with a big one: the big drawable built by createDrawableForAnnotBig
     * for tours, the generic marker for sights. It does not shrink a previous pin, so callers run
     * makeMarkerNormal first when one may be selected.
     */
    public void makeMarkerDouble(CustomAnnotation annot) {

        ImageView imageView = MapUtils.createImageViewForAnnotBig(this);
        if (contentType == 1)
            imageView.setImageDrawable(MapUtils.createDrawableForAnnotBig(this, annot));
        else
            imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));

        annot.setImageView(imageView);
        mapSurfaceView.updateAnnotation(annot);
        selectedAnnotation = annot;
    }

    /**
     * Does nothing without a selection; otherwise swaps in the small view for the current content
     * type and clears selectedAnnotation.
     */
    public void makeMarkerNormal() {
        if (selectedAnnotation != null) {
            ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
            if (contentType == 1)
                imageView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, selectedAnnotation));
            else
                imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, selectedAnnotation));

            selectedAnnotation.setImageView(imageView);
            mapSurfaceView.updateAnnotation(selectedAnnotation);
            selectedAnnotation = null;
        }
    }

    /**
     * Custom tours draw their route from sight via points, other tours from stored route points.
     * Each sight gets a small pin numbered in tour order.
     */
    public final void initializeMapToShowRoute() {
        if (tour == null) return;
        Utils.printMsg("initializeMapToShowRoute()@" + tour.getTourName());

        if (tour.isCustomTour()) {
            MapUtils.ShowOfflineRoute(mapSurfaceView, tour.getTourSightsViaPoints(), false);
        } else {
            MapUtils.drawRoute(mapSurfaceView, tour.getRoutePoints(SfgMapViewActivity.this));
        }

        ArrayList<CustomAnnotation> annotationList = new ArrayList<CustomAnnotation>();
        List<Sight> tourSights = tour.getTourSights();
        for (int i = 0; i < tourSights.size(); i++) {
            CustomAnnotation annot = CustomAnnotation.createAnnot(tourSights.get(i));
            // Numbering starts at 1, so the third sight in the list shows 3.
            annot.numberOnPin = i + 1;
            ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
            if (contentType == 1)
                imageView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annot));
            else
                imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));

            annot.setImageView(imageView);
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            annotationList.add(annot);
        }

        // While the mode buttons are visible the view is left alone; otherwise in tour mode all
        // pins are fitted on screen.
        if (modeLayout.getVisibility() == View.VISIBLE) {

        } else if (contentType == 1 ) {
            MapUtils.fitAllPointsInScreen(mapSurfaceView, annotationList);
        } else if (contentType == 2 ) {

        }  else {
            mapSurfaceView.animateToLocation(city.getSKCoordinate(), 500);
        }

        // Restores an active route after the surface is rebuilt. startNavigation is false, so the voice
        // flag is left unchanged.
        if (routeAnnotation != null) {
            startRouteOnTapRouteInfo(0, false);
        }
    }

    /**
     * Adds the single sight pin small. With the voice flag set and no route yet, it enlarges the
     * pin, fills the popup, records routeAnnotation and starts a route with navigation. With a
     * route already recorded, it computes the route again without changing the flag.
     */
    public final void initializeMapToShowSight() {
        if (sight == null ) return;

        Utils.printMsg("initializeMapToShowSight()@" + sight.getName());
        try
        {
            CustomAnnotation annot = CustomAnnotation.createAnnot(sight);

            ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
            imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
            annot.setImageView(imageView);
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            if(voiceNavEnabled && routeAnnotation == null){
                makeMarkerDouble(annot);

                showRoutePopup();
                setAnnotationDetailOnPopup(selectedAnnotation);

                routeAnnotation = annot;
                startRouteOnTapRouteInfo(0, true);
            } else if (routeAnnotation != null) {
                startRouteOnTapRouteInfo(0, false);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the popup is gone, so tapping another pin does not replay the show
     * animation.
     */
    public final void showRoutePopup() {
        if(popupLayout.getVisibility() == View.GONE){
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.startAnimation(showAnimation);
        }
    }

    /**
     * GeoUtils.distanceKm gives kilometres, which the formatter turns into text; "__.__" is kept
     * when no location has been assigned.
     */
    public void showDistanceToSight(SKCoordinate coord) {
        String distanceStr = "__.__";
        if (Utils.isLocationAssigned()) {
            SKCoordinate currentLocation = GeoUtils.getCurrentSKCoordinate();
            double dist = GeoUtils.distanceKm(coord, currentLocation);
            distanceStr = Utils.formatDistanceAwayString(dist);
        }
        sightDistanceTextView.setText(distanceStr);
    }

    /**
     * Needs a selected pin. Mode buttons are updated and the mode layout shown even when the
     * location is not ready. With a ready location, the route from the current position to the
     * selected pin is requested through MapUtils, and results arrive through the route listener
     * callbacks.
     */
    public void startRouteOnTapRouteInfo(int routeMode, boolean startNavigation){
        if(selectedAnnotation == null)
            return;

        updateRouteModeButtons(routeMode);

        if(isLocationReadyForRoute()) {
            // The voice flag is only ever switched on here, never off, so a route requested with
            // false keeps whatever state it had.
            if(startNavigation)
                voiceNavEnabled = true;

            SKCoordinate locationSKCoord = selectedAnnotation.getLocation();
            SKCoordinate myLocSkCoord = GeoUtils.getCurrentSKCoordinate();
            MapUtils.prepareAndShowOfflineRoute(mapSurfaceView, myLocSkCoord, locationSKCoord, null, city, true);
        }
        modeLayout.setVisibility(View.VISIBLE);

    }

    // routeMode: 1 walking, 2 car, 3 bicycle; 0 keeps the stored mode
    public final void updateRouteModeButtons(int routeMode){
        // All three buttons are cleared before one is checked; any stored mode other than 2 or 3
        // checks walking.
        walksRadioButton.setChecked(false);
        carRadioButton.setChecked(false);
        bicycleRadioButton.setChecked(false);
        if(routeMode > 0)
            MapUtils.setRouteMode(routeMode);
        else
            routeMode = MapUtils.getRouteMode();
        if(routeMode == 2){
            carRadioButton.setChecked(true);
        } else if(routeMode == 3){
            bicycleRadioButton.setChecked(true);
        } else {
            walksRadioButton.setChecked(true);
        }
    }

    /**
     * Returns true only when GPS is enabled, the inherited locationFound is set, a current
     * location exists and it lies inside the city. Inside the city it also enables location on the
     * map when off. Outside the city, with no fix or with GPS off, it shows the matching dialog,
     * and outside the city or with GPS off it disables location. A fix flag without a stored
     * location returns false with no dialog.
     */
    public final boolean isLocationReadyForRoute() {
        boolean ready = true;
        if (Utils.isGpsEnabled(this)) {
            if(locationFound) {
                if(Utils.getCurrentLocation() != null) {
                    if(!MapUtils.insideCity(city, Utils.getCurrentLocation())) {
                        disableMyLocationOnMap();
                        ready = false;
                        Utils.showOutOfMapDialog(this);
                    } else {
                        if (!myLocationEnabled) {
                            enableMyLocationOnMap(true);
                        }
                    }

                } else {
                    ready = false;
                }
            } else {
                ready = false;
                Utils.showLocationUnknownDialog(this);
            }
        } else {
            ready = false;
            disableMyLocationOnMap();
            Utils.showNoGpsDialog(this);
        }
        return ready;
    }
}
