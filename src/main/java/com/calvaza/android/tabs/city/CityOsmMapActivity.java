/*
 * Runs a city map screen on the Skobbler map SDK. It shows pins for sights, tours and place
 * categories loaded from two SQLite databases, and selecting a pin opens a popup with its name,
 * photo and distance, from which an offline route and voice navigation can be started. onCreate
 * wires the views, and onSurfaceCreated fills the map once its surface exists, restoring the
 * categories that onPause saved under "OsmMapShownPois". selectedAnnotation is the central shared
 * state: makeMarkerDouble enlarges and selects a pin, makeMarkerNormal shrinks and clears it, and
 * every route targets it. It also records a GPS track with camera photos and saves it in the
 * background.
 */
package com.calvaza.android.tabs.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.tabs.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.helpers.CameraActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgQuadeLorViewActivity;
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
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.database.PrefsStore;
import app.citymap.listeners.CityDismissAndRefreshListener;
import app.citymap.listeners.CityDismissDialogListener;
import app.citymap.listeners.CityPopupDismissListener;
import app.citymap.listeners.CitySearchQueryListener;
import app.citymap.listeners.ClearTrackRunnable;
import app.citymap.listeners.CustomAnnotationAdapter;
import app.citymap.listeners.HideKeyboardOnTouchListener;
import app.citymap.listeners.LocateMeClickListener;
import app.citymap.listeners.PoiSearchItemClickListener;
import app.citymap.listeners.TrackRecordingToggleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityOsmMapActivity extends AppCompatActivityLocationBase implements View.OnClickListener,
        SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener, SKAnnotationListener,
        SKMapTapListener, SKNavigationListener {
    /**
     * Id for the next photo pin built in onActivityResult. It is incremented after each use, so
     * three photos get 999777, 999778 and 999779.
     */
    public int nextTrackPinId = 999777;
    /**
     * Metres added up in onLocationChanged from each accepted step. showSetTrackNameDialog copies
     * it into the saved Tour, rounded to two decimals.
     */
    public double trackDistance = 0;
    /**
     * Photos taken while a track is recorded. Gson serializes this list both for the gallery
     * opened from a photo pin and for the saved track; clearTrackOnMap empties it.
     */
    public ArrayList<TrackSight> trackSights = new ArrayList<TrackSight>();
    /**
     * Map pins for the track photos, kept apart from the category pins. They are deleted from the
     * map in clearTrackOnMap and added again in onSurfaceCreated while tracking is active.
     */
    public ArrayList<CustomAnnotation> trackAnnotations = new ArrayList<CustomAnnotation>();
    /**
     * Recorded path points in the order they were accepted. drawRouteTracking redraws the path
     * from this list, and swapCoordinates turns it into the saved route.
     */
    public ArrayList<SKCoordinate> trackCoordinates = new ArrayList<SKCoordinate>();

    public SKMapViewHolder mapViewHolder;
    /**
     * Null until onSurfaceCreated assigns it. Almost every map call goes through it, which is why
     * onClick and onLongPress return early while it is null.
     */
    public SKMapSurfaceView mapSurfaceView;

    public PrefsStore preferences;
    public Compass compass;

    /**
     * The pin shown in the popup and drawn at the large size, or null when nothing is selected.
     * Routes, distance labels and the detail screens all read it, and makeMarkerNormal resets it
     * to null.
     */
    public CustomAnnotation selectedAnnotation;
    /**
     * Set in onAllRoutesCompleted once a navigation route is ready, and cleared in hideSightPopup.
     * When it is non-null, onSurfaceCreated recalculates the route to the selected pin.
     */
    public CustomAnnotation routeAnnotation;

    public RelativeLayout popupLayout;
    public Animation showPopupAnimation, hidePopupAnimation;
    public ImageView sightImageView;
    public TextView sightNameTextView, sightDistanceTextView;
    public LinearLayout routeModeLayout;
    public RadioButton walkRadio, carRadio, bicycleRadio;
    /**
     * Built once in onCreate and reused each time it is shown. onClick attaches fresh button
     * listeners on every show.
     */
    public Dialog findMeDialog;
    public Button findMeButton, trackMeButton;
    /**
     * The last known visible map area, kept current by MapRegionRefresher. When it is set,
     * onSurfaceCreated fits the map to it instead of centring on the city.
     */
    public SKBoundingBox visibleBoundingBox;
    /**
     * trackingActive blocks the back button and long-press pins, and it keeps
     * disableMyLocationOnMap from hiding the position. navigationActive means a route was
     * requested with navigation on; onAllRoutesCompleted reads it and the voice button switches it
     * off.
     */
    public boolean trackingActive = false, navigationActive = false;
    public SearchView searchView;
    public ListView searchListView;
    public Button cancelSearchButton;

    /**
     * The search, long-press ("dummy") and custom pins each have a shown flag. onSurfaceCreated
     * uses these flags to add the pins back when the map surface is created again, and
     * resetAllMapObjects clears them.
     */
    public CustomAnnotation searchAnnotation;
    public boolean dummyPinAdded;
    public CustomAnnotation dummyAnnotation;
    public CustomAnnotation customAnnotation;
    public boolean customAnnotShown;
    public boolean searchAnnotShown;

    /**
     * Static, so any screen can set it before this one resumes. onResume acts on it once and then
     * sets it back to false.
     */
    public static boolean needsRefresh;

    /**
     * Pins of the category shown most recently. Each show method clears and refills it, and the
     * camera is fitted to it; removeAnnotations takes removed pins out of it.
     */
    public ArrayList<CustomAnnotation> poiAnnotations = new ArrayList<>();
    /**
     * Maps a category key to the pins that category added: "sights", "personal", "tours", or a
     * location tag such as "restaurant". The toggles look up the same key, so hiding a category
     * deletes exactly the pins it added.
     */
    public final Map<String, List<CustomAnnotation>> poiCategoryMap = new HashMap<>();

    /**
     * Tells the long-press pin apart by its unique id 999666, the id addDummyAnnotation gives it.
     * A null argument returns false.
     */
    public static boolean isDummyAnnot(CustomAnnotation annot) {
        return (annot != null && annot.getUniqueID() == 999666);
    }

    /**
     * Each category has its own visibility flag. onPause turns the set flags into string tokens
     * and restoreSavedPois turns the tokens back into toggle calls. sightsCategory is -1 when no
     * sight list is shown; 0 to 5 match the items of SightCategoryDialog in order.
     */
    public boolean sightsVisible;
    public int sightsCategory = -1;
    public boolean toursVisible;
    public boolean busStationVisible;
    public boolean restaurantVisible;
    public boolean carRentalsVisible;
    public boolean educationVisible;
    public boolean recreationVisible;
    public boolean medicalVisible;
    public boolean historicalVisible;
    public boolean myLocationVisible;
    public boolean publicServicesVisible;
    public boolean accommodationVisible;
    public boolean convenienceVisible;
    /**
     * Tracks whether the category panel is open. It starts false to match the panel being hidden
     * at the end of onCreate, and the ivOPtions button flips it.
     */
    public boolean poisContainerOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.city_osm_map_panel, R.id.cityMapContainer, R.id.footerContainer, false);
        // The image map is set up before any adapter or pin asks it for a category icon.
        CustomAnnotationAdapter.initImageMap();
        compass = new Compass(this);
        compass.needle = findViewById(R.id.needle);
        preferences = new PrefsStore(this);
        mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
        // Gives the SDK positioner the app's current position before the map surface exists.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
        // Registers the surface-created callback, which is where mapSurfaceView gets assigned.
        // Nothing that draws on the map can run before that callback.
        bindMapListeners();

        header.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);

        // The popup's views are looked up inside the routePopup container. Every clickable child
        // is routed to this activity's onClick and told apart there by view id.
        final View popupView = findViewById(R.id.routePopup);
        popupLayout = popupView.findViewById(R.id.popupLayout);
        routeModeLayout = popupView.findViewById(R.id.mode);
        walkRadio = popupView.findViewById(R.id.walksRadioButton);
        carRadio = popupView.findViewById(R.id.carRadioButton);
        bicycleRadio = popupView.findViewById(R.id.bicycleRadioButton);
        sightNameTextView = popupView.findViewById(R.id.sightNameTextView);
        sightDistanceTextView = popupView.findViewById(R.id.sightDistanceTextView);
        sightImageView = popupView.findViewById(R.id.sightImageView);
        sightImageView.setOnClickListener(this);
        popupView.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
        popupView.findViewById(R.id.getRouteButtonContainer).setOnClickListener(this);
        popupView.findViewById(R.id.getRouteImageView).setOnClickListener(this);
        popupView.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
        popupView.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
        popupView.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
        popupView.findViewById(R.id.crossButton).setOnClickListener(this);

        // Both animations report to this activity, whose animation callbacks do nothing.
        showPopupAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
        showPopupAnimation.setAnimationListener(this);
        hidePopupAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
        hidePopupAnimation.setAnimationListener(this);
        popupLayout.setVisibility(View.GONE);

        // setTouchAndClickListener adds a dimming effect on press in addition to the onClick
        // routing.
        setTouchAndClickListener(findViewById(R.id.tb_tour_round));
        setTouchAndClickListener(findViewById(R.id.addPoiButt));
        setTouchAndClickListener(findViewById(R.id.showPoiButt));
        setTouchAndClickListener(findViewById(R.id.managePoiButt));
        setTouchAndClickListener(findViewById(R.id.searchPoiButt));
        setTouchAndClickListener(findViewById(R.id.busStationPoiButt));
        setTouchAndClickListener(findViewById(R.id.clearPoiButt));
        setTouchAndClickListener(findViewById(R.id.restaurantPoiButt));
        setTouchAndClickListener(findViewById(R.id.conveniencePoiButt));
        setTouchAndClickListener(findViewById(R.id.hotelPoiButt));
        setTouchAndClickListener(findViewById(R.id.recreationPoiButt));
        setTouchAndClickListener(findViewById(R.id.historicalPoiButt));
        setTouchAndClickListener(findViewById(R.id.hospitalPoiButt));
        setTouchAndClickListener(findViewById(R.id.publicPoiButt));
        setTouchAndClickListener(findViewById(R.id.taxiPoiButt));
        setTouchAndClickListener(findViewById(R.id.universityPoiButt));
        setTouchAndClickListener(findViewById(R.id.ivOPtions));
        setTouchAndClickListener(findViewById(R.id.poisContainerUpgrade));
        findViewById(R.id.helpButt).setOnClickListener(this);
        findViewById(R.id.myLocationButt).setOnClickListener(this);
        findViewById(R.id.cameraButt).setOnClickListener(this);

        searchListView = (ListView) findViewById(R.id.searchPoiListView);
        searchView = (SearchView) findViewById(R.id.searchEditText);
        searchListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Touching the results list runs HideKeyboardOnTouchListener, tapping a result runs
        // PoiSearchItemClickListener, and text changes in the search box go to
        // CitySearchQueryListener. All three get this activity.
        searchListView.setOnTouchListener(new HideKeyboardOnTouchListener(CityOsmMapActivity.this));
        searchListView.setOnItemClickListener(new PoiSearchItemClickListener(CityOsmMapActivity.this));
        cancelSearchButton = (Button) findViewById(R.id.cancelSearchButt);
        cancelSearchButton.setOnClickListener(this);
        searchView.setOnQueryTextListener(new CitySearchQueryListener(CityOsmMapActivity.this));

        // Empties the saved category list when the activity is created, so a fresh instance starts
        // with no restored categories. Only a list written by a later onPause reaches
        // restoreSavedPois.
        final ArrayList<String> mFilter = preferences.getList("OsmMapShownPois");
        mFilter.clear();
        preferences.putList("OsmMapShownPois", mFilter);
        findMeDialog = new Dialog(this, R.style.CustomDialogTheme);
        findMeDialog.setCanceledOnTouchOutside(false);
        findMeDialog.setContentView(R.layout.dialog_find_me);
        // The category panel starts hidden, matching poisContainerOpen being false.
        findViewById(R.id.poisContainer).setVisibility(View.GONE);
        findMeButton = (Button) findMeDialog.findViewById(R.id.find_me_button);
        trackMeButton = (Button) findMeDialog.findViewById(R.id.track_me_button);
    }

    @Override
    public void onBackPressed() {
        // While a track is being recorded, Back only shows an alert. Otherwise it opens the main
        // activity instead of running the default finish.
        if (trackingActive) {
            Utils.showAlertDialog(this, "TrackMe is in progress");
        } else {
            Utils.openMainActivity(this);
        }
    }

    @Override
    public void onPause() {
        // Navigation display settings are stopped only if navigation is running. mapViewHolder and
        // the compass are paused unconditionally.
        if (navigationActive) {
            MapUtils.stopNavigationSettingsOnMap(mapSurfaceView, this);
        }
        mapViewHolder.onPause();
        compass.stop();
        // The route manager outlives this screen; onResume registers the listener again.
        SKRouteManager.getInstance().setRouteListener(null);

        // Builds one token per visible category. Example: sights shown with sightsCategory 2, plus
        // restaurants, gives ["sightsVisible", "allBookMarkSight", "restaurantVisible"]. Some
        // tokens differ from the flag names (carRentalsVisible is saved as "taxiPoiVisible"), and
        // restoreSavedPois must match these exact strings.
        ArrayList<String> mFilter = new ArrayList<String>();
        if (sightsVisible) {
            mFilter.add("sightsVisible");
            if (sightsCategory == 0) {
                mFilter.add("allSightsVisible");
            } else if (sightsCategory == 1) {
                mFilter.add("allPersonalSight");
            } else if (sightsCategory == 2) {
                mFilter.add("allBookMarkSight");
            } else if (sightsCategory == 3) {
                mFilter.add("allPhotosSights");
            } else if (sightsCategory == 4) {
                mFilter.add("allStampedSights");
            } else if (sightsCategory == 5) {
                mFilter.add("allMseeSights");
            }
        }
        if (toursVisible) {
            mFilter.add("tourVisible");
        }
        if (busStationVisible) {
            mFilter.add("busStationVisible");
        }
        if (restaurantVisible) {
            mFilter.add("restaurantVisible");
        }
        if (carRentalsVisible) {
            mFilter.add("taxiPoiVisible");
        }
        if (publicServicesVisible) {
            mFilter.add("publicPoiVisible");
        }
        if (educationVisible) {
            mFilter.add("universityPoiVisible");
        }
        if (medicalVisible) {
            mFilter.add("hospitalPoiVisible");
        }
        if (historicalVisible) {
            mFilter.add("museumPoiVisible");
        }
        if (accommodationVisible) {
            mFilter.add("hotelPoiVisible");
        }
        if (convenienceVisible) {
            mFilter.add("conveniencePoiVisible");
        }
        if (recreationVisible) {
            mFilter.add("recreationPoiVisible");
        }
        preferences.putList("OsmMapShownPois", mFilter);

        // The flags are reset after saving because restoreSavedPois calls toggles, and a toggle
        // whose flag is already true hides its category instead of showing it.
        resetFilterFlags();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        initializeTabBar(tabBar);

        // The upgrade button appears only when Utils.isFullVersionApp() is false.
        findViewById(R.id.poisContainerUpgrade).setVisibility(Utils.isFullVersionApp() ? View.GONE : View.VISIBLE);
        // Clears every tab's highlight, then marks the city map tab as selected.
        setMenuDeSelected();
        TextView cityMapTextView = tabBar.findViewById(R.id.cityMapTextView);
        cityMapTextView.setTextColor(getColor(R.color.select));
        ImageButton cityMapImageButton = tabBar.findViewById(R.id.cityMapImageButton);
        cityMapImageButton.setImageResource(R.drawable.citymap_tab_on);

        if (mapViewHolder == null) {
            mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
            bindMapListeners();
        }
        // After a deletion elsewhere (deletedIds not empty), every pin is cleared and any search
        // still in the box is run again. Otherwise the route to the selected pin is recomputed
        // with the stored mode (mode 0). That call does nothing when no pin is selected.
        if (CityOsmMapActivity.needsRefresh) {
            MapUtils.applySettingsOnMapScale(mapViewHolder);
            Utils.printMsg("CityOsmMapActivity.PoiRefresher.delIds.size()@" + PoiState.deletedIds.size());
            if (PoiState.deletedIds.size() > 0) {
                PoiState.deletedIds.clear();
                resetAllMapObjects();
                String searchText = ((SearchView) findViewById(R.id.searchEditText)).getQuery().toString();
                if (searchText.length() > 0) {
                    searchPoisByName(searchText);
                }
            } else {
                startRouteOnTapRouteInfo(0, true);
            }
            CityOsmMapActivity.needsRefresh = false;
        }
        // Removes the region listener while the map resumes. Only MapRegionRefresher, posted from
        // onSurfaceCreated, installs a new one.
        mapViewHolder.setMapRegionChangedListener(null);
        mapViewHolder.onResume();
        // Registers the route listener again, matching the null set in onPause.
        SKRouteManager.getInstance().setRouteListener(this);
        compass.start();

        // Brings the tab bar back when a long-press pin exists but its popup is hidden;
        // showSightPopup hides the tab bar while the popup is open.
        if (dummyPinAdded && popupLayout.getVisibility() == View.GONE) {
            tabLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Must run every time mapViewHolder is fetched again, or taps, pin selections and surface
     * creation would go unreported.
     */
    public final void bindMapListeners() {
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
        mapViewHolder.setMapTapListener(this);
    }

    public void applySettingsOnMapView() {
        // If the holder is missing, this only fetches it and binds the listeners, without applying
        // settings. The settings are applied on a later onSurfaceCreated.
        if (mapViewHolder == null) {
            mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
            bindMapListeners();
            return;
        }
        MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationVisible);
        // The scale view and attribution are set up only once, guarded by isScaleViewEnabled. The
        // offsets are density-scaled: at density 2.0, Math.round(7.618) gives 8 and
        // Math.round(114.284) gives 114.
        if (!mapViewHolder.isScaleViewEnabled()) {
            mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
            mapViewHolder.setScaleViewPosition(Math.round(Utils.ScreenDensity * 3.809f),
                    Math.round(Utils.ScreenDensity * 57.142f), 9, 10);
            mapViewHolder.setScaleViewEnabled(true);
            MapUtils.applySettingsOnMapScale(mapViewHolder);
        }
    }

    public void clearTrackOnMap() {
        // trackingActive is cleared first because disableMyLocationOnMap does nothing while
        // tracking. Then overlay 1001 and each photo pin are removed from the map, and the three
        // track lists are emptied.
        trackingActive = false;
        mapSurfaceView.clearOverlay(1001);
        for (CustomAnnotation annot : trackAnnotations) {
            mapSurfaceView.deleteAnnotation(annot.getUniqueID());
        }
        disableMyLocationOnMap();
        trackCoordinates.clear();
        trackSights.clear();
        trackAnnotations.clear();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Each fix is passed on to the SDK positioner so the map's position marker follows the
        // device.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());

        SKCoordinate currentCoord = GeoUtils.getCurrentSKCoordinate();
        // The first fix starts the track. A later fix is kept only if it lies more than 5 m from
        // the last kept point. Example: a fix 3 m away is dropped and the distance is unchanged,
        // while a fix 12 m away adds 12 to trackDistance, is appended, and the overlay is redrawn.
        if (trackingActive) {
            if (trackCoordinates.size() == 0) {
                trackCoordinates.add(currentCoord);
            } else {
                SKCoordinate lastCoord = trackCoordinates.get(trackCoordinates.size() - 1);
                double distance = GeoUtils.distanceMt(lastCoord, currentCoord);
                if (distance > 5) {
                    trackDistance = trackDistance + distance;
                    trackCoordinates.add(currentCoord);
                    MapUtils.drawRouteTracking(mapSurfaceView, trackCoordinates);
                }
            }
        }
        // The popup's distance text is refreshed on every fix while a pin is selected.
        if (selectedAnnotation != null) {
            showDistanceToSight(selectedAnnotation.getLocation(), currentCoord);
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder surface) {
        // mapSurfaceView is first available here, and the compass needs it to turn with the map.
        mapSurfaceView = MapUtils.initMapSurfaceView(surface);
        compass.setMapView(mapSurfaceView);
        // Restoration runs inside one try block. Any exception is printed and the remaining steps
        // are skipped.
        try {
            applySettingsOnMapView();
            // Categories are restored here, not in onResume, because adding pins needs
            // mapSurfaceView.
            restoreSavedPois();
            if (myLocationVisible && !navigationActive) {
                enableMyLocation(false);
            }
            // A positive PoiState.initAction asks to show the sight with initSightId. Value 1
            // selects it unconditionally. Value 2 reselects it only when it has the same unique id
            // as the pin already selected, which refreshes that pin's data. initAction is reset to
            // 0 so the request runs once.
            int action = PoiState.initAction;
            if (action > 0) {
                Sight sight = BackupManager.getInstance(this).getSight(PoiState.initSightId);
                if (sight != null) {
                    customAnnotation = CustomAnnotation.createAnnot(sight);
                    ImageView imgView = MapUtils.createImageViewForAnnotSmall(this);
                    imgView.setImageDrawable(MapUtils.getMarkerDrawable(this, customAnnotation));
                    customAnnotation.setImageView(imgView);
                    Utils.printMsg("init@customAnnot.mId@" + customAnnotation.mId);
                    Utils.printMsg("init@customAnnot.mName@" + customAnnotation.mName);
                    if (PoiState.initAction == 1) {
                        dummyPinAdded = false;
                        selectedAnnotation = customAnnotation;
                        makeMarkerDouble(selectedAnnotation);
                    } else if (PoiState.initAction == 2 && selectedAnnotation != null && customAnnotation.getUniqueID() == selectedAnnotation.getUniqueID()) {
                        selectedAnnotation = customAnnotation;
                        makeMarkerDouble(selectedAnnotation);
                    }
                    customAnnotShown = true;
                }
                PoiState.initAction = 0;
            }
            // These flags record which kept pin is the selected one. That pin is added once below
            // at the large size and is not added again at the normal size.
            boolean isCustomAnnotSelected = false;
            boolean isDummyAnnotSelected = false;
            boolean isSearchAnnotSelected = false;
            if (selectedAnnotation != null) {
                Utils.printMsg("init@currentSelAnnot.mId@" + selectedAnnotation.mId);
                Utils.printMsg("init@currentSelAnnot.mName@" + selectedAnnotation.mName);
                if (dummyPinAdded && isDummyAnnot(selectedAnnotation)) {
                    isDummyAnnotSelected = true;
                } else if (customAnnotShown && customAnnotation.getUniqueID() == selectedAnnotation.getUniqueID()) {
                    isCustomAnnotSelected = true;
                } else if (searchAnnotShown && searchAnnotation.getUniqueID() == selectedAnnotation.getUniqueID()) {
                    isSearchAnnotSelected = true;
                }
                // The selected pin is added and then updated so its current large image view is
                // drawn, and the popup is filled again.
                mapSurfaceView.addAnnotation(selectedAnnotation, SKAnimationSettings.ANIMATION_NONE);
                mapSurfaceView.updateAnnotation(selectedAnnotation);
                setAnnotationDetailOnPopup(selectedAnnotation);
                // Recomputes the route to the selected pin. startNavigation is false, so
                // navigationActive keeps its current value.
                if (navigationActive || routeAnnotation != null) {
                    startRouteOnTapRouteInfo(0, false);
                }
            }
            // Adds back each kept pin that was not handled as the selection, each only when its
            // shown flag is set and the object exists.
            if (!isDummyAnnotSelected && dummyPinAdded && dummyAnnotation != null) {
                Utils.printMsg("init@!isDummyAnnotSelected@" + dummyAnnotation.mId);
                mapSurfaceView.addAnnotation(dummyAnnotation, SKAnimationSettings.ANIMATION_NONE);
            }
            if (!isCustomAnnotSelected && customAnnotShown && customAnnotation != null) {
                Utils.printMsg("init@!isCustomAnnotSelected@" + customAnnotation.mId);
                mapSurfaceView.addAnnotation(customAnnotation, SKAnimationSettings.ANIMATION_NONE);
            }
            if (!isSearchAnnotSelected && searchAnnotShown && searchAnnotation != null) {
                Utils.printMsg("init@!isSearchAnnotSelected@" + searchAnnotation.mId);
                mapSurfaceView.addAnnotation(searchAnnotation, SKAnimationSettings.ANIMATION_NONE);
            }
            // While tracking, the path overlay and the photo pins are drawn again on the new
            // surface.
            if (trackingActive) {
                MapUtils.drawRouteTracking(mapSurfaceView, trackCoordinates);
                for (CustomAnnotation annot : trackAnnotations) {
                    mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
                }
            }
            // The saved area is fitted after a one-second delay. Without a saved area, the map
            // centres on the current city at that city's zoom.
            if (visibleBoundingBox != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapSurfaceView.fitBoundingBox(visibleBoundingBox, 0, 0, 0, 0);
                    }
                }, 1000);
            } else {
                City currentCity = Utils.getCurrentCity();
                SKCoordinateRegion coordinateRegion = new SKCoordinateRegion(currentCity.getSKCoordinate(), currentCity.getCenterZoom());
                mapSurfaceView.changeMapVisibleRegion(coordinateRegion, false);
            }
            // Posted at two seconds, after the one-second fit, so the area MapRegionRefresher
            // first captures is the fitted one.
            new Handler(Looper.getMainLooper()).postDelayed(new MapRegionRefresher(), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDoubleTap(SKScreenPoint arg0) {
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        // The finished route is cached and made current by its id. The voice button is wired only
        // when navigation was requested.
        int routeId = routeInfo.getRouteID();
        SKRouteManager.getInstance().saveRouteToCache(routeId);
        SKRouteManager.getInstance().setCurrentRouteByUniqueId(routeId);
        if (navigationActive) {
            findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
        }
        if (selectedAnnotation != null) {
            showDistanceToSight(selectedAnnotation.getLocation(), GeoUtils.getCurrentSKCoordinate());
        }
    }

    @Override
    public void onAllRoutesCompleted() {
        // Acts only when navigation was requested. It stores the route target, turns location on
        // with zoom, applies navigation settings, shows the mode row synced to the stored mode (0
        // reads it), and shows the voice button.
        if (navigationActive) {
            routeAnnotation = selectedAnnotation;
            enableMyLocation(true);
            MapUtils.enableNavigationSettingsOnMap(mapSurfaceView, this, this);
            routeModeLayout.setVisibility(View.VISIBLE);
            updateRouteModeRadios(0);
            navigationActive = true;
            findViewById(R.id.navigationVoiceButt).setVisibility(View.VISIBLE);
            updateVoiceNavButton();
        }
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        Utils.printMsg("onAnnotationSelected()@" + annotation.getLocation().toString());
        // A track photo pin opens the gallery with the serialized photos (null when there are
        // none). Any other pin: tapping the one already selected does nothing; otherwise the old
        // pin is shrunk, the new one enlarged, and the popup shown.
        if (annotation instanceof CustomAnnotation) {
            CustomAnnotation annotImage = (CustomAnnotation) annotation;
            if (annotImage.mIsTrackSight) {
                String trackSightJsonStr = null;
                if (trackSights.size() > 0) {
                    try {
                        trackSightJsonStr = new Gson().toJson(trackSights);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // setTrackList receives the pin name and the JSON text and returns the index that
                // the gallery gets as its "index" extra.
                int galleryIndex = GalleryViewActivity.setTrackList(annotImage.mName, trackSightJsonStr);
                Intent i = new Intent(this, GalleryViewActivity.class);
                i.putExtra("index", galleryIndex);
                startActivity(i);
            } else {
                Utils.printMsg("finishAnnotSelection()@" + annotImage.getLocation().toString());
                if (selectedAnnotation != null) {
                    Utils.printMsg("finishAnnotSelection()@currentSelAnnot.mId:" + selectedAnnotation.mId);
                    if (selectedAnnotation.getUniqueID() == annotImage.getUniqueID()) {
                        return;
                    }
                    makeMarkerNormal();
                }
                makeMarkerDouble(annotImage);
                showSightPopup(annotImage);
            }
        }
    }

    @Override
    public void onOnlineRouteComputationHanging(int hangingTime) {
    }

    @Override
    public void onReRoutingStarted() {
    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] arg0, boolean arg1) {
        // Spoken advice plays only while navigation is active; the second argument passed to
        // playAdvice is fixed at 1.
        if (navigationActive) {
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
    public void onDestinationReached() {
    }

    @Override
    public void onViaPointReached(int arg0) {
    }

    @Override
    public void onFreeDriveUpdated(String arg0, String arg1, String arg2, SKNavigationState.SKStreetType arg3, double arg4, double arg5) {
    }

    @Override
    public void onSingleTap(SKScreenPoint point) {

    }

    // Remembers the visible map area and keeps it updated while the user moves the map
    public class MapRegionRefresher implements Runnable {

        private MapRegionRefresher() {

        }

        /**
         * Takes the current centre and zoom as the starting area, then installs a listener that
         * replaces visibleBoundingBox on every region change. onResume removes that listener
         * again.
         */
        @Override
        public void run() {
            visibleBoundingBox = mapSurfaceView
                    .getBoundingBoxForRegion(new SKCoordinateRegion(mapSurfaceView
                            .getMapCenter(), mapSurfaceView.getZoomLevel()));
            mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                @Override
                public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {
                    visibleBoundingBox = mapSurfaceView
                            .getBoundingBoxForRegion(skCoordinateRegion);
                }

                @Override
                public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {
                }

                @Override
                public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {
                }
            });
        }
    }

    /**
     * Static fields carry requests between screens and outlive activity instances in the same
     * process. Only onSurfaceCreated and onResume consume them here.
     */
    public static class PoiState {
        public static int initAction;
        public static int initSightId;
        /**
         * Only the size of this list is read here: when it is not empty, onResume resets the map
         * and clears it.
         */
        public static ArrayList<Integer> deletedIds = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the map surface exists, because most branches draw on or clear
        // the map.
        if (mapSurfaceView == null) {
            return;
        }
        if (view.getId() == R.id.clearPoiButt) {
            resetAllMapObjects();
        } else if (view.getId() == R.id.addPoiButt) {
            // Adding, choosing sights and searching first call removeNavigation. That stops
            // navigation, shrinks the selected pin and closes the popup.
            removeNavigation();
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_save_location);
            dialog.show();
            dialog.findViewById(R.id.cancel).setOnClickListener(new CityDismissDialogListener(this, dialog));
            dialog.findViewById(R.id.locateme).setOnClickListener(new LocateMeClickListener(this, dialog));
        } else if (view.getId() == R.id.ivOPtions) {
            // The panel's visibility is set from the flag's old value, and then the flag is
            // flipped.
            findViewById(R.id.poisContainer).setVisibility(poisContainerOpen ? View.GONE : View.VISIBLE);
            poisContainerOpen = !poisContainerOpen;
        } else if (view.getId() == R.id.managePoiButt) {
            startActivity(new Intent(this, CsLocManageActivity.class));
        } else if (view.getId() == R.id.showPoiButt) {
            removeNavigation();
            new SightCategoryDialog(this, R.style.CustomDialogTheme).show();
        } else if (view.getId() == R.id.tb_tour_round) {
            toggleTours();
        } else if (view.getId() == R.id.searchPoiButt) {
            removeNavigation();
            findViewById(R.id.searchBoxContainer).setVisibility(View.VISIBLE);
            searchView.onActionViewExpanded();
        } else if (view.getId() == R.id.cancelSearchButt) {
            findViewById(R.id.searchBoxContainer).setVisibility(View.GONE);
            searchView.onActionViewCollapsed();
        } else if (view.getId() == R.id.busStationPoiButt) {
            toggleBusStations();
        } else if (view.getId() == R.id.restaurantPoiButt) {
            toggleRestaurants();
        } else if (view.getId() == R.id.conveniencePoiButt) {
            toggleConvenience();
        } else if (view.getId() == R.id.hotelPoiButt) {
            toggleAccommodation();
        } else if (view.getId() == R.id.recreationPoiButt) {
            toggleRecreation();
        } else if (view.getId() == R.id.historicalPoiButt) {
            toggleHistorical();
        } else if (view.getId() == R.id.hospitalPoiButt) {
            toggleMedical();
        } else if (view.getId() == R.id.universityPoiButt) {
            toggleEducation();
        } else if (view.getId() == R.id.publicPoiButt) {
            togglePublicServices();
        } else if (view.getId() == R.id.taxiPoiButt) {
            toggleCarRentals();
        } else if (view.getId() == R.id.myLocationButt) {
            // When tracking, or when location is hidden, the find-me dialog opens with fresh
            // listeners. Otherwise the button turns location off, which disableMyLocationOnMap
            // skips while tracking.
            if (trackingActive || !myLocationVisible) {
                findMeDialog.show();
                findMeButton.setOnClickListener(new CityDismissAndRefreshListener(this));
                trackMeButton.setOnClickListener(new TrackRecordingToggleListener(this));
                findMeDialog.findViewById(R.id.cancel_dialog_button).setOnClickListener(new CityPopupDismissListener(this));
            } else {
                disableMyLocationOnMap();
            }
        } else if (view.getId() == R.id.poisContainerUpgrade) {
            Utils.openUpgradeActivity(CityOsmMapActivity.this, false);
        } else if (view.getId() == R.id.cameraButt) {
            Intent i = new Intent(CityOsmMapActivity.this, CameraActivity.class);
            // Request code 18 is the one onActivityResult matches to handle the photo.
            startActivityForResult(i, 18);
        } else if (view.getId() == R.id.helpButt) {
            Intent i = new Intent(this, CityOsmHelpDialogActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.sightImageView || view.getId() == R.id.routeInfoContainer) {
            // The long-press pin opens the edit screen through the static pendingAnnotation.
            // Custom, sight and tour pins open their detail screen with mId cast to int. Any other
            // pin type also opens the edit screen, pre-filled with the selected pin.
            if (isDummyAnnot(selectedAnnotation)) {
                Intent i = new Intent(CityOsmMapActivity.this, CsLocEditActivity.class);
                CsLocEditActivity.pendingAnnotation = dummyAnnotation;
                startActivity(i);
            } else if (selectedAnnotation.matchType("Custom") || selectedAnnotation.matchType("sighttype") || selectedAnnotation.matchType("tourtype")) {
                Utils.printMsg("navigateToDetailView()/currentSelAnnot.mType:" + selectedAnnotation.mType);
                if (!isDummyAnnot(selectedAnnotation)) {
                    if (selectedAnnotation.matchType("tourtype")) {
                        Intent i = new Intent(this, SfgQuadeLorViewActivity.class);
                        i.putExtra("tourId", (int) selectedAnnotation.mId);
                        startActivity(i);
                    } else if (selectedAnnotation.matchType("sighttype")) {
                        Intent i = new Intent(this, SfgAllaTixViewActivity.class);
                        i.putExtra("sightId", (int) selectedAnnotation.mId);
                        startActivity(i);
                    } else if (selectedAnnotation.matchType("Custom")) {
                        Intent i = new Intent(CityOsmMapActivity.this, CsLocViewActivity.class);
                        i.putExtra("sightId", (int) selectedAnnotation.mId);
                        startActivity(i);
                    }

                }
            } else {
                Intent i = new Intent(CityOsmMapActivity.this, CsLocEditActivity.class);
                CsLocEditActivity.pendingAnnotation = selectedAnnotation;
                startActivity(i);
            }
        } else if (view.getId() == R.id.crossButton) {
            removeNavigation();
        } else if (view.getId() == R.id.getRouteImageView || view.getId() == R.id.getRouteButtonContainer) {
            // Routing is open in the full version, or for pins that are neither "sighttype" nor
            // "Custom". Example: in the free version a restaurant pin gets a route, while a sight
            // or long-press pin opens the upgrade screen.
            if (Utils.isFullVersionApp() || (!(selectedAnnotation.matchType("sighttype") || selectedAnnotation.matchType("Custom")))) {
                startRouteOnTapRouteInfo(0, true);
            } else {
                Utils.openUpgradeActivity(CityOsmMapActivity.this, true);
            }
        } else if (view.getId() == R.id.walksRadioButtonContainer) {
            // Route modes: 1 is walk, 2 is car, 3 is bicycle. updateRouteModeRadios stores the
            // mode, and each request starts navigation.
            startRouteOnTapRouteInfo(1, true);
        } else if (view.getId() == R.id.carRadioButtonContainer) {
            startRouteOnTapRouteInfo(2, true);
        } else if (view.getId() == R.id.bicycleRadioButtonContainer) {
            startRouteOnTapRouteInfo(3, true);
        } else if (view.getId() == R.id.navigationVoiceButt) {
            // If navigation was running, it is switched off and the label updated. Otherwise the
            // current route is cleared and requested again with navigation on, and
            // onAllRoutesCompleted turns the voice button back on.
            if (disableAudioAdvices()) {
                updateVoiceNavButton();
            } else {
                SKRouteManager.getInstance().clearCurrentRoute();
                startRouteOnTapRouteInfo(0, true);
            }
        }
    }

    public final void updateVoiceNavButton() {
        final Button voiceButton = (Button) findViewById(R.id.navigationVoiceButt);
        // Label and colour follow navigationActive: the on text is drawn in blue, the off text in
        // black.
        if (navigationActive) {
            voiceButton.setText(R.string.voice_nav_on);
            voiceButton.setTextColor(Color.parseColor("#538EFC"));
        } else {
            voiceButton.setText(R.string.voice_nav_off);
            voiceButton.setTextColor(Color.BLACK);
        }
    }

    public final void enableMyLocation(boolean needZoom) {
        // needZoom is passed straight through; navigation and location checks pass true and
        // surface restoration passes false.
        MapUtils.enableLocationSettingsOnMap(mapSurfaceView, needZoom);
        myLocationVisible = true;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
    }

    public boolean disableAudioAdvices() {
        // Returns true only if navigation was running and has just been stopped. onClick uses the
        // result to tell switching off from starting again.
        if (navigationActive) {
            MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
            navigationActive = false;
            return true;
        }
        return false;
    }

    public void disableMyLocationOnMap() {
        // Does nothing while a track is recording, so the position stays visible.
        if (!trackingActive) {
            MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
            myLocationVisible = false;
            findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
        }
    }

    public final void updateRouteModeRadios(int mode) {
        walkRadio.setChecked(false);
        carRadio.setChecked(false);
        bicycleRadio.setChecked(false);
        // A positive mode is stored; 0 reads the stored mode instead. Then 2 checks car, 3 checks
        // bicycle, and any other value checks walk. Example: mode 0 with stored 3 checks bicycle
        // and stores nothing.
        if (mode > 0) {
            MapUtils.setRouteMode(mode);
        } else {
            mode = MapUtils.getRouteMode();
        }
        if (mode == 2) {
            carRadio.setChecked(true);
        } else if (mode == 3) {
            bicycleRadio.setChecked(true);
        } else {
            walkRadio.setChecked(true);
        }
    }

    public final void addDummyAnnotation(SKCoordinate pos) {

        Utils.printMsg("addDummyAnnotAsCurrent()@isDummyPinAdded:" + dummyPinAdded);
        // At most one long-press pin exists: the earlier one, which has the same id, is deleted
        // before the new one is added.
        if (dummyPinAdded) {
            mapSurfaceView.deleteAnnotation(999666);
        }
        // The id 999666 is set as constructor id, unique id and mId. The type "Custom" makes the
        // marker, the popup and the edit route treat the pin as a personal location.
        dummyAnnotation = new CustomAnnotation(999666);
        dummyAnnotation.setUniqueID(999666);
        dummyAnnotation.mId = 999666;
        dummyAnnotation.mType = "Custom";
        dummyAnnotation.setLocation(pos);

        ImageView imageView = MapUtils.createImageViewForAnnotBig(this);
        imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, dummyAnnotation));

        dummyAnnotation.setImageView(imageView);
        mapSurfaceView.addAnnotation(dummyAnnotation, SKAnimationSettings.ANIMATION_PULSE_CCP);
        dummyPinAdded = true;
        // The new pin becomes the selection, and its popup opens at once.
        selectedAnnotation = dummyAnnotation;
        showSightPopup(selectedAnnotation);
    }

    @Override
    public void onLongPress(SKScreenPoint point) {
        Utils.printMsg("onLongPress()");
        // Ignored before the surface exists and while tracking. A selected long-press pin is not
        // shrunk here because addDummyAnnotation deletes it.
        if (mapSurfaceView != null && !trackingActive) {
            if (!isDummyAnnot(selectedAnnotation)) {
                makeMarkerNormal();
            }
            SKCoordinate longPressCoord = mapSurfaceView.pointToCoordinate(point);
            Utils.printMsg("onLongPress()@" + "skCoordinate:" + longPressCoord.toString());
            addDummyAnnotation(longPressCoord);
        }
    }

    public final void removeAnnotations(List<CustomAnnotation> anns) {
        // A null list, such as a category never loaded, is a no-op. The removed pins also leave
        // poiAnnotations, but their map entry stays until the category is loaded again.
        if (anns != null) {
            for (CustomAnnotation annot : anns) {
                mapSurfaceView.deleteAnnotation(annot.getUniqueID());
            }
            poiAnnotations.removeAll(anns);
        }
    }

    public final void hideSightCategories() {
        removeAnnotations(poiCategoryMap.get("sights"));
        removeAnnotations(poiCategoryMap.get("personal"));
        // Flips rather than sets the flag; both callers invoke this only while sightsVisible is
        // true, so it ends false.
        sightsVisible = !sightsVisible;
    }

    public void setTouchAndClickListener(View element) {
        element.setOnClickListener(this);
        // Dims the control to half alpha on press and restores it on release or move. Returning
        // false lets the click still reach onClick.
        element.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
    }

    public void removeNavigation() {
        Utils.printMsg("removeNavigation()");
        // Hides the voice button, stops navigation, shrinks the selected pin, then closes the
        // popup; hideSightPopup also clears the route.
        findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);
        disableAudioAdvices();
        if (selectedAnnotation != null) {
            makeMarkerNormal();
        }
        hideSightPopup();
    }

    public void makeMarkerDouble(CustomAnnotation annot) {
        Utils.printMsg("makeMarkerDouble()");
        Utils.printMsg("makeMarkerDouble@annot.mId:" + annot.mId);
        Utils.printMsg("makeMarkerDouble@annot.mType:" + annot.mType);
        Utils.printMsg("makeMarkerDouble@annot.mName:" + annot.mName);
        // Sight and Custom pins get their marker drawn again. Tours get the large numbered
        // drawable. Any other pin reuses the drawable already in its annotation view, scaled up,
        // which needs that view to hold an ImageView.
        ImageView imgView = MapUtils.createImageViewForAnnotBig(this);
        if (annot.matchType("sighttype") || annot.matchType("Custom")) {
            Drawable markDrawable = MapUtils.getMarkerDrawable(this, annot);
            imgView.setImageDrawable(markDrawable);
        } else if (annot.matchType("tourtype")) {
            imgView.setImageDrawable(MapUtils.createDrawableForAnnotBig(this, annot));
        } else {
            imgView.setAdjustViewBounds(false);
            Drawable markDrawable = ((ImageView) annot.getAnnotationView().getView()).getDrawable();
            imgView.setImageDrawable(markDrawable);
            MapUtils.makeImageAnnotBig(imgView);
            Utils.printMsg("imgView.getLayoutParams().width@" + imgView.getLayoutParams().width);
        }
        annot.setImageView(imgView);
        // Adding and then updating the pin makes the map draw the new image view; the pin then
        // becomes the selection.
        mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
        mapSurfaceView.updateAnnotation(annot);
        selectedAnnotation = annot;
    }

    public void makeMarkerNormal() {
        Utils.printMsg("makeMarkerNormal()");
        // With no selection this returns at once, so callers may call it unconditionally.
        if (selectedAnnotation == null) {
            return;
        }
        Utils.printMsg("makeMarkerNormal@annot.mId:" + selectedAnnotation.mId);
        Utils.printMsg("makeMarkerNormal@annot.mType" + selectedAnnotation.mType);
        Utils.printMsg("makeMarkerNormal@annot.mName" + selectedAnnotation.mName);
        // Mirrors makeMarkerDouble at the small size, then clears selectedAnnotation. A caller
        // selecting another pin must call this first.
        ImageView imgView = MapUtils.createImageViewForAnnotSmall(this);
        if (selectedAnnotation.matchType("sighttype") || selectedAnnotation.matchType("Custom")) {
            imgView.setImageDrawable(MapUtils.getMarkerDrawable(this, selectedAnnotation));
        } else if (selectedAnnotation.matchType("tourtype")) {
            imgView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, selectedAnnotation));
        } else {
            imgView.setAdjustViewBounds(false);
            imgView.setImageDrawable(((ImageView) selectedAnnotation.getAnnotationView().getView()).getDrawable());
            MapUtils.makeImageAnnotSmall(imgView);
        }
        selectedAnnotation.setImageView(imgView);
        mapSurfaceView.addAnnotation(selectedAnnotation, SKAnimationSettings.ANIMATION_NONE);
        mapSurfaceView.updateAnnotation(selectedAnnotation);
        selectedAnnotation = null;
    }

    public void showSightPopup(CustomAnnotation annot) {
        // The map pans to the pin over 500 ms. The show animation runs only when the popup was
        // hidden, so choosing another pin does not replay it.
        mapSurfaceView.animateToLocation(annot.getLocation(), 500);
        if (popupLayout.getVisibility() == View.GONE) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.startAnimation(showPopupAnimation);
        }
        tabLayout.setVisibility(View.GONE);
        setAnnotationDetailOnPopup(annot);
        selectedAnnotation = annot;
    }

    public void setAnnotationDetailOnPopup(CustomAnnotation annot) {
        try {
            // A popup already open hides its mode row; the row appears again when a route is
            // requested.
            if (popupLayout.getVisibility() == View.VISIBLE) {
                routeModeLayout.setVisibility(View.GONE);
            }
            sightImageView.setVisibility(View.VISIBLE);
            // A pin without a name, such as the long-press pin, shows the "new pin save" text and
            // the placeholder image.
            if (annot.mName != null && !annot.mName.equals("")) {
                sightNameTextView.setText(annot.mName);
                // No thumbnail, or a path containing "/attr/0000.jpg", shows the placeholder.
                // Custom pins load a scaled file, sights and tours load from a Uri, and other
                // types hide the image.
                if (annot.mThumbnailPath == null || annot.mThumbnailPath.equals("") || annot.mThumbnailPath.contains("/attr/0000.jpg")) {
                    sightImageView.setImageResource(R.drawable.img_no_photo_icon);
                } else {
                    if (annot.matchType("Custom")) {
                        sightImageView.setImageBitmap(Utils.getBitmapFromFileScaled(annot.mThumbnailPath, this));
                    } else if (annot.matchType("sighttype") || annot.matchType("tourtype")) {
                        sightImageView.setImageBitmap(Utils.getBitmapFromSDCard(Uri.parse(annot.mThumbnailPath)));
                    } else {
                        sightImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                sightNameTextView.setText(getString(R.string.new_pin_save));
                sightImageView.setImageResource(R.drawable.img_no_photo_icon);
            }


            selectedAnnotation = annot;
            showDistanceToSight(annot.getLocation(), GeoUtils.getCurrentSKCoordinate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSightAnnotations(ArrayList<CustomAnnotation> annotationsArray) {
        ArrayList<CustomAnnotation> sfgAnn = new ArrayList<>();
        ArrayList<CustomAnnotation> csAnn = new ArrayList<>();
        // All pins are small and added to the map, then split: personal (mIsCustomSight) go to
        // "personal" and the rest to "sights". A key is written only when its list is non-empty.
        poiAnnotations.clear();
        for (CustomAnnotation annot : annotationsArray) {
            ImageView imgView = MapUtils.createImageViewForAnnotSmall(this);
            imgView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
            annot.setImageView(imgView);
            poiAnnotations.add(annot);
            if (annot.mIsCustomSight) {
                csAnn.add(annot);
            } else {
                sfgAnn.add(annot);
            }
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
        }
        if (sfgAnn.size() > 0) {
            poiCategoryMap.put("sights", sfgAnn);
            Utils.printMsg("sfgAnn.size()@" + sfgAnn.size());
        }
        if (csAnn.size() > 0) {
            poiCategoryMap.put("personal", csAnn);
            Utils.printMsg("csAnn.size()@" + csAnn.size());
        }
        Utils.printMsg("poiMarkers.size()@" + poiAnnotations.size());
        MapUtils.fitAllPointsInScreen(mapSurfaceView, poiAnnotations);
    }

    public final void hideSightPopup() {
        Utils.printMsg("hideSightPopup()");
        popupLayout.setVisibility(View.GONE);
        popupLayout.startAnimation(hidePopupAnimation);
        SKRouteManager.getInstance().clearCurrentRoute();
        routeAnnotation = null;
        tabLayout.setVisibility(View.VISIBLE);
    }

    public class SightCategoryDialog extends Dialog implements View.OnClickListener {

        public SightCategoryDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed first, so every button, including cancel, closes it; cancel
            // only does that.
            dismiss();
            if (view.getId() == R.id.show_all_sights) {
                onActionSheetMenuClick(0);
            } else if (view.getId() == R.id.show_saved_sights) {
                onActionSheetMenuClick(1);
            } else if (view.getId() == R.id.show_bookmarked_sights) {
                onActionSheetMenuClick(2);
            } else if (view.getId() == R.id.show_photo_sights) {
                onActionSheetMenuClick(3);
            } else if (view.getId() == R.id.show_stamped_sights) {
                onActionSheetMenuClick(4);
            } else if (view.getId() == R.id.show_msee_sights) {
                onActionSheetMenuClick(5);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.dialog_city_sights_categories);
            findViewById(R.id.show_all_sights).setOnClickListener(this);
            findViewById(R.id.show_saved_sights).setOnClickListener(this);
            findViewById(R.id.show_bookmarked_sights).setOnClickListener(this);
            findViewById(R.id.show_photo_sights).setOnClickListener(this);
            findViewById(R.id.show_stamped_sights).setOnClickListener(this);
            findViewById(R.id.show_msee_sights).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
        }
    }

    public void onActionSheetMenuClick(int menuId) {

        Utils.printMsg("onActionSheetMenuClick# " + menuId);
        // Sights and tours are shown one at a time: both are hidden before a new sight list loads.
        if (sightsVisible) {
            hideSightCategories();
        }
        if (toursVisible) {
            hideTours();
        }
        ArrayList<CustomAnnotation> pois = new ArrayList<CustomAnnotation>();
        // Menu 0 shows all sights, 1 personal sights, 2 bookmarked, 3 sights with photos, 4
        // stamped and 5 must-see. An id such as -1 from restoreSavedPois matches no branch and
        // only hides.
        if (menuId == 0) {
            ArrayList<Sight> arraySights = (ArrayList<Sight>) BackupManager.getInstance(this).getAllSights();
            for (Sight sight : arraySights) {
                CustomAnnotation annot = CustomAnnotation.createAnnot(sight);
                pois.add(annot);
            }
            // sightsCategory changes only when something is shown. An empty menu 0 shows no alert,
            // while the other menus show a not-found alert.
            if (pois.size() > 0) {
                showSightAnnotations(pois);
                sightsVisible = true;
                sightsCategory = menuId;
            }
        } else if (menuId == 1) {
            ArrayList<Sight> arraySavedSights = (ArrayList<Sight>) BackupManager.getInstance(this).getCsSights();
            for (Sight objSight : arraySavedSights) {
                CustomAnnotation annot = CustomAnnotation.createAnnot(objSight);
                pois.add(annot);
            }
            if (pois.size() > 0) {
                showSightAnnotations(pois);
                sightsVisible = true;
                sightsCategory = menuId;
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_cs_location));
                sightsVisible = false;
            }
        } else if (menuId == 2) {
            BackupManager backupManager = BackupManager.getInstance(this);
            ArrayList<Sight> array_list_bookmarked = new ArrayList<Sight>();
            // Each query opens its own helper and database. The finally block closes the cursor,
            // helper and database even when the query throws, and a failure leaves the list empty.
            SQLiteDatabase mDb = null;
            DatabaseHelper mDbHelper = null;
            Cursor rs = null;
            try {
                mDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                mDb = mDbHelper.openDataBase();
                // The empty selection arguments suit the fixed filter on the bookmarked column.
                rs = mDb.query("sights", null, "bookmarked = '1' ", new String[0], null, null, null);
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        array_list_bookmarked.add(backupManager.cursorToSight(rs));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
            }
            for (Sight objSight : array_list_bookmarked) {
                CustomAnnotation annot = CustomAnnotation.createAnnot(objSight);
                pois.add(annot);
            }
            if (pois.size() > 0) {
                showSightAnnotations(pois);
                sightsVisible = true;
                sightsCategory = menuId;
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_bk_sights));
                sightsVisible = false;
            }
        } else if (menuId == 3) {
            ArrayList<Sight> array_list = (ArrayList<Sight>) BackupManager.getInstance(this).getAllSights();
            for (Sight objSight : array_list) {
                // loadPhotos runs once for every sight, and only sights with at least one photo
                // are kept.
                if (objSight.loadPhotos().size() > 0) {
                    CustomAnnotation annot = CustomAnnotation.createAnnot(objSight);
                    pois.add(annot);
                }
            }
            if (pois.size() > 0) {
                showSightAnnotations(pois);
                sightsVisible = true;
                sightsCategory = menuId;
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_ph_sights));
                sightsVisible = false;
            }
        } else if (menuId == 4) {
            BackupManager backupManager = BackupManager.getInstance(this);
            ArrayList<Sight> arrayStampedSights = new ArrayList<Sight>();
            SQLiteDatabase mDb = null;
            DatabaseHelper mDbHelper = null;
            Cursor rs = null;
            try {
                mDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                mDb = mDbHelper.openDataBase();
                rs = mDb.query("sights", null, "stamped = '1' ", new String[0], null, null, null);
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        arrayStampedSights.add(backupManager.cursorToSight(rs));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
            }
            for (Sight objSight : arrayStampedSights) {
                CustomAnnotation annot = CustomAnnotation.createAnnot(objSight);
                pois.add(annot);
            }
            if (pois.size() > 0) {
                showSightAnnotations(pois);
                sightsVisible = true;
                sightsCategory = menuId;
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_st_sights));
                sightsVisible = false;
            }
        } else if (menuId == 5) {
            BackupManager backupManager = BackupManager.getInstance(this);
            ArrayList<Sight> arrayMustSeeSights = new ArrayList<Sight>();
            SQLiteDatabase mDb = null;
            DatabaseHelper mDbHelper = null;
            Cursor rs = null;
            try {
                mDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                mDb = mDbHelper.openDataBase();
                rs = mDb.query("sights", null, "mustSee = '1' ", new String[0], null, null, null);
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        arrayMustSeeSights.add(backupManager.cursorToSight(rs));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
            }
            for (Sight objSight : arrayMustSeeSights) {
                CustomAnnotation annot = CustomAnnotation.createAnnot(objSight);
                pois.add(annot);
            }
            if (pois.size() > 0) {
                showSightAnnotations(pois);
                sightsVisible = true;
                sightsCategory = menuId;
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_sights));
                sightsVisible = false;
            }
        }
    }

    public void startRouteOnTapRouteInfo(int routeMode, boolean startNavigation) {
        // With nothing selected nothing happens, and the mode row stays as it was.
        if (selectedAnnotation == null) {
            return;
        }
        updateRouteModeRadios(routeMode);
        // The route is requested only when the location check passes. startNavigation sets
        // navigationActive so onAllRoutesCompleted turns navigation on. The mode row is shown even
        // when the check fails.
        if (checkLocationAndEnable()) {
            if (startNavigation) {
                navigationActive = true;
            }
            SKCoordinate dest = selectedAnnotation.getLocation();
            MapUtils.prepareAndShowOfflineRoute(mapSurfaceView, GeoUtils.getCurrentSKCoordinate(), dest, null, Utils.getCurrentCity(), true);
        }
        routeModeLayout.setVisibility(View.VISIBLE);
    }

    public final boolean checkLocationAndEnable() {
        // Returns true only with GPS on, a fix found, a current location, and that location inside
        // the current city; location is enabled first if hidden. GPS on with a found fix but a
        // null location returns false with no dialog.
        if (Utils.isGpsEnabled(this)) {
            if (!locationFound) {
                Utils.showLocationUnknownDialog(this);
            } else {
                if (Utils.getCurrentLocation() != null) {
                    City c = Utils.getCurrentCity();
                    if (MapUtils.insideCity(c, Utils.getCurrentLocation())) {
                        if (!myLocationVisible) {
                            enableMyLocation(true);
                        }
                        return true;
                    } else {
                        disableMyLocationOnMap();
                        Utils.showOutOfMapDialog(this);
                    }
                }
            }
        } else {
            disableMyLocationOnMap();
            Utils.showNoGpsDialog(this);
        }
        return false;
    }

    public final void restoreSavedPois() {
        ArrayList<String> list = preferences.getList("OsmMapShownPois");
        // Tokens are handled in saved order. "sightsVisible" scans the whole list for a category
        // token, and the last match wins. Example:
        // ["sightsVisible","allPhotosSights","restaurantVisible"] shows sights with photos, then
        // restaurants.
        for (String s : list) {
            if (s.equals("sightsVisible")) {
                sightsCategory = -1;
                for (String s2 : list) {
                    if (s2.contains("allSightsVisible")) {
                        sightsCategory = 0;
                    } else if (s2.contains("allPersonalSight")) {
                        sightsCategory = 1;
                    } else if (s2.contains("allBookMarkSight")) {
                        sightsCategory = 2;
                    } else if (s2.contains("allPhotosSights")) {
                        sightsCategory = 3;
                    } else if (s2.contains("allStampedSights")) {
                        sightsCategory = 4;
                    } else if (s2.contains("allMseeSights")) {
                        sightsCategory = 5;
                    }
                }
                onActionSheetMenuClick(sightsCategory);
            }
            else if(s.equals("tourVisible")){
                // These toggles show their category because onPause reset every flag to false.
                toggleTours();
            }
            else if(s.equals("busStationVisible")){
                toggleBusStations();
            }
            else if(s.equals("restaurantVisible")){
                toggleRestaurants();
            }
            else if(s.equals("taxiPoiVisible")){
                toggleCarRentals();
            }
            else if(s.equals("publicPoiVisible")){
                togglePublicServices();
            }
            else if(s.equals("universityPoiVisible")){
                toggleEducation();
            }
            else if(s.equals("hospitalPoiVisible")){
                toggleMedical();
            }
            else if(s.equals("museumPoiVisible")){
                toggleHistorical();
            }
            else if(s.equals("hotelPoiVisible")){
                toggleAccommodation();
            }
            else if(s.equals("conveniencePoiVisible")){
                toggleConvenience();
            }
            else if(s.equals("recreationPoiVisible")){
                toggleRecreation();
            }
            else if(s.equals("myLocationVisible")){
                // Location and long-press tokens are skipped here.
                continue;
            }
            else if(s.equals("dummyPinAddedVisible")){
                continue;
            }
        }
        // The list is emptied and saved again, so each saved state is restored only once.
        list.clear();
        preferences.putList("OsmMapShownPois", list);
    }

    public final void toggleTours(){
        Utils.printMsg("showHideAllTours() / tourVisible: " + toursVisible);
        // Showing hides any sight list first. Each tour's centre is computed before its pin is
        // built, and pins are numbered 1 to n in the order getTours returns them.
        if (toursVisible) {
            hideTours();
        } else {
            if (sightsVisible) {
                hideSightCategories();
            }

            ArrayList<Tour> arrayOfTours = (ArrayList<Tour>) BackupManager.getInstance(this).getTours();
            ArrayList<CustomAnnotation> pois = new ArrayList<>();
            for (Tour tour : arrayOfTours) {
                tour.setCenterLatLon();
                CustomAnnotation annot = CustomAnnotation.createAnnot(tour);
                pois.add(annot);
            }

            Utils.printMsg("arrayOfTours.size() " + arrayOfTours.size());
            Utils.printMsg("pois.size() " + pois.size());
            ArrayList<CustomAnnotation> poiMarkers = new ArrayList<>();
            poiAnnotations.clear();

            int num = 1;

            for (CustomAnnotation annot : pois) {
                annot.numberOnPin = num;
                ImageView imgView = MapUtils.createImageViewForAnnotSmall(this);
                imgView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annot));
                annot.setImageView(imgView);
                poiAnnotations.add(annot);
                mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
                poiMarkers.add(annot);
                num++;
            }
            // Registered under "tours", which hideTours removes. The tour button's shadow marks
            // the category as visible.
            poiCategoryMap.put("tours", poiMarkers);
            MapUtils.fitAllPointsInScreen(mapSurfaceView, poiAnnotations);
            toggleCategoryIconShadow(R.id.tb_tour_round, true);
            toursVisible = true;
        }
    }

    public final void hideTours() {
        removeAnnotations(poiCategoryMap.get("tours"));
        // Flips the flag; callers invoke this only while toursVisible is true.
        toursVisible = !toursVisible;
        toggleCategoryIconShadow(R.id.tb_tour_round, false);
    }

    public final void toggleRestaurants(){
        // Each category toggle follows one pattern: the key passed to showPoisFromDatabase is the
        // key removed later, the flag flips, and the button's shadow follows it. The key must
        // match a case in showPoisFromDatabase's switch.
        if (restaurantVisible) {
            removeAnnotations(poiCategoryMap.get("restaurant"));
        } else {
            showPoisFromDatabase("restaurant", R.drawable.category_restaurant);
        }
        restaurantVisible = !restaurantVisible;
        toggleCategoryIconShadow(R.id.restaurantPoiButt, restaurantVisible);
    }

    public final void toggleConvenience(){
        if (convenienceVisible) {
            removeAnnotations(poiCategoryMap.get("convenience"));
        } else {
            showPoisFromDatabase("convenience", R.drawable.category_grocery);
        }
        convenienceVisible = !convenienceVisible;
        toggleCategoryIconShadow(R.id.conveniencePoiButt, convenienceVisible);
    }

    public final void toggleAccommodation(){
        if (accommodationVisible) {
            // "accomodation" is used in the same spelling here, in the show call, and in the
            // switch case.
            removeAnnotations(poiCategoryMap.get("accomodation"));
        } else {
            showPoisFromDatabase("accomodation", R.drawable.category_hotel);
        }
        accommodationVisible = !accommodationVisible;
        toggleCategoryIconShadow(R.id.hotelPoiButt, accommodationVisible);
    }

    public final void toggleRecreation(){
        if (recreationVisible) {
            removeAnnotations(poiCategoryMap.get("recreation"));
        } else {
            showPoisFromDatabase("recreation", R.drawable.category_museum);
        }
        recreationVisible = !recreationVisible;
        toggleCategoryIconShadow(R.id.recreationPoiButt, recreationVisible);
    }

    public final void toggleHistorical(){
        if (historicalVisible) {
            removeAnnotations(poiCategoryMap.get("historical"));
        } else {
            showPoisFromDatabase("historical", R.drawable.category_archaeological);
        }
        historicalVisible = !historicalVisible;
        toggleCategoryIconShadow(R.id.historicalPoiButt, historicalVisible);
    }

    public final void toggleMedical(){
        if (medicalVisible) {
            removeAnnotations(poiCategoryMap.get("medical"));
        } else {
            showPoisFromDatabase("medical", R.drawable.category_hospital);
        }
        medicalVisible = !medicalVisible;
        toggleCategoryIconShadow(R.id.hospitalPoiButt, medicalVisible);
    }

    public final void toggleEducation(){
        if (educationVisible) {
            removeAnnotations(poiCategoryMap.get("education"));
        } else {
            showPoisFromDatabase("education", R.drawable.category_university);
        }
        educationVisible = !educationVisible;
        toggleCategoryIconShadow(R.id.universityPoiButt, educationVisible);
    }

    public final void togglePublicServices(){
        if (publicServicesVisible) {
            removeAnnotations(poiCategoryMap.get("public_services"));
        } else {
            showPoisFromDatabase("public_services", R.drawable.category_info);
        }
        publicServicesVisible = !publicServicesVisible;
        toggleCategoryIconShadow(R.id.publicPoiButt, publicServicesVisible);
    }

    public final void toggleCarRentals(){
        if (carRentalsVisible) {
            // The taxi button drives the car_rentals_and_others tag, saved in onPause as
            // "taxiPoiVisible".
            removeAnnotations(poiCategoryMap.get("car_rentals_and_others"));
        } else {
            showPoisFromDatabase("car_rentals_and_others", R.drawable.category_taxi);
        }
        carRentalsVisible = !carRentalsVisible;
        toggleCategoryIconShadow(R.id.taxiPoiButt, carRentalsVisible);
    }

    public final void toggleBusStations(){
        if (busStationVisible) {
            // The bus station button drives the public_transport tag.
            removeAnnotations(poiCategoryMap.get("public_transport"));
        } else {
            showPoisFromDatabase("public_transport", R.drawable.category_bus_station);
        }
        busStationVisible = !busStationVisible;
        toggleCategoryIconShadow(R.id.busStationPoiButt, busStationVisible);
    }

    public void toggleCategoryIconShadow(int buttonId, boolean flag){
        // true sets the shadow background and false the plain one.
        findViewById(buttonId).setBackgroundResource(flag ? R.drawable.category_icons_shadow : R.drawable.category_icons_background);
    }

    public final void resetFilterFlags()
    {
        sightsVisible = false;
        sightsCategory = -1;
        toursVisible = false;
        busStationVisible = false;
        restaurantVisible = false;
        carRentalsVisible = false;
        publicServicesVisible = false;
        educationVisible = false;
        medicalVisible = false;
        historicalVisible = false;
        accommodationVisible = false;
        convenienceVisible = false;
        recreationVisible = false;
    }

    public void resetAllMapObjects() {
        Utils.printMsg("resetAllMapObjects()");
        // Closing the popup also clears the route. Then every pin and custom POI is deleted, the
        // collections, selection and flags are cleared, all category shadows are removed, location
        // is turned off (unless tracking), and navigation stops.
        hideSightPopup();
        Utils.printMsg("clearActionOnMap()");
        Utils.printMsg("removeAllPois()");
        if (mapSurfaceView != null) {
            mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        }
        poiAnnotations.clear();
        selectedAnnotation = null;
        customAnnotShown = false;
        dummyPinAdded = false;
        searchAnnotShown = false;
        poiCategoryMap.clear();
        resetFilterFlags();

        toggleCategoryIconShadow(R.id.tb_tour_round, false);
        toggleCategoryIconShadow(R.id.restaurantPoiButt, false);
        toggleCategoryIconShadow(R.id.conveniencePoiButt, false);
        toggleCategoryIconShadow(R.id.hospitalPoiButt, false);
        toggleCategoryIconShadow(R.id.recreationPoiButt, false);
        toggleCategoryIconShadow(R.id.historicalPoiButt, false);
        toggleCategoryIconShadow(R.id.busStationPoiButt, false);
        toggleCategoryIconShadow(R.id.hotelPoiButt, false);
        toggleCategoryIconShadow(R.id.universityPoiButt, false);
        toggleCategoryIconShadow(R.id.taxiPoiButt, false);
        toggleCategoryIconShadow(R.id.publicPoiButt, false);
        disableMyLocationOnMap();
        findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);
        disableAudioAdvices();
    }

    public void showLocationPois(ArrayList<CustomAnnotation> locations, String categoryName) {
        Utils.printMsg("showLocationsPois()@mTag:" + categoryName);
        ArrayList<CustomAnnotation> poiMarkers = new ArrayList<>();
        // Each icon comes from the adapter's image map by pin type. A null list still registers an
        // empty list under the category and clears nothing.
        if (locations != null) {
            poiAnnotations.clear();
            for (CustomAnnotation annot : locations) {
                ImageView imgView = MapUtils.createImageViewForAnnotSmall(this);
                imgView.setAdjustViewBounds(false);
                Drawable markDrawable = Utils.getDrawable(getResources(), CustomAnnotationAdapter.getImageMapItem(annot.mType));
                imgView.setImageDrawable(markDrawable);
                MapUtils.makeImageAnnotSmall(imgView);
                annot.setImageView(imgView);
                poiAnnotations.add(annot);
                poiMarkers.add(annot);
            }
        }
        // Replaces any earlier list under this key.
        poiCategoryMap.put(categoryName, poiMarkers);
        for (CustomAnnotation annot : poiMarkers) {
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
        }
        MapUtils.fitAllPointsInScreen(mapSurfaceView, poiAnnotations);
    }

    public final void showPoisFromDatabase(String tagName, int resource) {
        Utils.printMsg("showPoisFromLocationsDb()@mTag(from db):" + tagName);
        Comparator<CustomAnnotation> comp =
                new Comparator<CustomAnnotation>() {
                    @Override
                    public int compare(CustomAnnotation l1, CustomAnnotation l2) {
                        // Orders pins by distance to the current location, nearest first.
                        return Double.compare(
                                l1.getDistanceToCurrentLocationDouble(),
                                l2.getDistanceToCurrentLocationDouble());
                    }
                };
        BackupManager backupManager = BackupManager.getInstance(this);
        GeoUtils.getCurrentSKCoordinate();
        List<CustomAnnotation> annotList = new ArrayList<CustomAnnotation>();
        SQLiteDatabase mDb = null;
        DatabaseHelper mDbHelper = null;
        Cursor rs = null;
        try {
            // Location pins come from iWTLocation.sqlite, while sights come from iWTData.sqlite.
            mDbHelper = new DatabaseHelper(BackupManager.context, "iWTLocation.sqlite");
            mDb = mDbHelper.openDataBase();

            // Each known tag selects a fixed group of place types. Any other tag is matched
            // exactly against the type column through a bound parameter.
            switch (tagName) {
                case "restaurant":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"cafe\", \"fast_food\", \"restaurant\", \"pub\")", null);
                    break;
                case "convenience":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"bakery\", \"supermarket\", \"convenience\", \"grocery\")", null);
                    break;
                case "medical":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"hospital\", \"pharmacy\")", null);
                    break;
                case "recreation":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"museum\", \"cinema\", \"theatre\", \"zoo\", \"viewpoint\", \"park\", \"nightclub\")", null);
                    break;
                case "historical":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"archaeological_site\", \"battlefield\", \"castle\", \"memorial\", \"place_of_worship\")", null);
                    break;
                case "public_transport":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"bus_station\", \"bus_stop\", \"station\", \"tram_stop\", \"subway_entrance\")", null);
                    break;
                case "accomodation":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"hotel\", \"hostel\", \"motel\")", null);
                    break;
                case "education":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"university\", \"college\", \"library\", \"arts_centre\", \"stadium\")", null);
                    break;
                case "car_rentals_and_others":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"fuel\", \"parking\", \"car_rental\", \"taxi\", \"bike_rental\", \"ferry\")", null);
                    break;
                case "public_services":
                    rs = mDb.rawQuery("SELECT * FROM locations WHERE type IN(\"police\", \"information\", \"post_office\", \"toilets\", \"bank\", \"atm\", \"currency_exchange\")", null);
                    break;
                default:
                    rs = mDb.query("locations", null, "type = ?", new String[]{tagName}, null, null, null);
                    break;

            }

            if (rs.getCount() > 0) {
                while (rs.moveToNext()) {
                    CustomAnnotation annot = backupManager.getLocationByCursor(rs);
                    annotList.add(annot);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (mDbHelper != null) {
                mDbHelper.close();
            }
            if (mDb != null) {
                mDb.close();
            }
        }
        // Sorting runs before trimming, so the nearest are kept. Example: 25 rows keep the first
        // 19; 12 rows are all kept.
        Collections.sort(annotList, comp);
        if (annotList.size() >= 20) {
            annotList = annotList.subList(0, 19);
        }
        // No pins means nothing is shown, and the category's old map entry stays.
        if (annotList != null && annotList.size() > 0) {
            showLocationPois(new ArrayList<CustomAnnotation>(annotList), tagName);
        }
    }

    public final void searchPoisByName(String strPattern) {
        // Matches the pattern anywhere in sight names and then in location names; SQLite's LIKE
        // ignores ASCII case. Results go only to the list, with sights first and each group
        // ordered by name.
        ArrayList<CustomAnnotation> tempList = new ArrayList<CustomAnnotation>();

        ArrayList<Sight> objSightArray = new ArrayList<Sight>();
        BackupManager backupManager = BackupManager.getInstance(this);
        SQLiteDatabase mDb = null;
        DatabaseHelper mDbHelper = null;
        Cursor rs = null;
        try {
            mDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
            mDb = mDbHelper.openDataBase();
            // The pattern is bound as a parameter, so quotes in the typed text do not alter the
            // query.
            rs = mDb.rawQuery("select * from sights where sightName like ? order by sightName",
                    new String[]{"%" + strPattern + "%"});
            // The inner try closes the cursor, helper and database on success; its catch and the
            // outer catch close whatever was opened when a step fails.
            try {
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        Sight objSight = backupManager.cursorToSight(rs);
                        objSightArray.add(objSight);
                    }
                }
                if (rs != null) {
                    rs.close();
                }
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (rs != null) {
                    rs.close();
                }
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (rs != null) {
                rs.close();
            }
            if (mDbHelper != null) {
                mDbHelper.close();
            }
            if (mDb != null) {
                mDb.close();
            }
        }


        GeoUtils.getCurrentSKCoordinate();
        ArrayList<CustomAnnotation> locationsArray = new ArrayList<CustomAnnotation>();
        SQLiteDatabase mLocationDb = null;
        DatabaseHelper mLocationDbHelper = null;
        Cursor rsLocation = null;
        try {
            mLocationDbHelper = new DatabaseHelper(BackupManager.context, "iWTLocation.sqlite");
            mLocationDb = mLocationDbHelper.openDataBase();
            rsLocation = mLocationDb.rawQuery("select * from locations where name like ? order by name",
                    new String[]{"%" + strPattern + "%"});
            try {
                if (rsLocation.getCount() > 0) {
                    while (rsLocation.moveToNext()) {
                        CustomAnnotation annot = backupManager.getLocationByCursor(rsLocation);
                        locationsArray.add(annot);
                    }
                }
                if (rsLocation != null) {
                    rsLocation.close();
                }
                if (mLocationDbHelper != null) {
                    mLocationDbHelper.close();
                }
                if (mLocationDb != null) {
                    mLocationDb.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                if (rsLocation != null) {
                    rsLocation.close();
                }
                if (mLocationDbHelper != null) {
                    mLocationDbHelper.close();
                }
                if (mLocationDb != null) {
                    mLocationDb.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (rsLocation != null) {
                rsLocation.close();
            }
            if (mLocationDbHelper != null) {
                mLocationDbHelper.close();
            }
            if (mLocationDb != null) {
                mLocationDb.close();
            }
        }


        // Sight results become annotations the same way as on the map; location results are added
        // as they are.
        for (Sight objSight : objSightArray) {
            CustomAnnotation annot = CustomAnnotation.createAnnot(objSight);
            tempList.add(annot);
        }
        for (CustomAnnotation annot : locationsArray) {
            tempList.add(annot);
        }
        ArrayAdapter<CustomAnnotation> adapter =
                new CustomAnnotationAdapter(this, R.layout.search_list_item, tempList);
        // A new adapter replaces the list's contents on every search.
        searchListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void showSetTrackNameDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        // The dialog cannot be cancelled. It is dismissed before validation, and an empty or
        // duplicate name opens a new one.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_track_name);
        dialog.show();
        final Activity activity = this;

        dialog.findViewById(R.id.saveDailogButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EditText nameEditText = ((EditText) dialog.findViewById(R.id.trackNameEditText));
                String name = nameEditText.getText().toString();
                if (name.isEmpty()) {
                    showSetTrackNameDialog();
                } else {
                    BackupManager.getInstance(activity);
                    boolean alreadyExist = false;
                    SQLiteDatabase mDb = null;
                    DatabaseHelper mDbHelper = null;
                    Cursor rs = null;
                    try {
                        mDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                        mDb = mDbHelper.openDataBase();
                        // Looks for an existing track with this name; a failed lookup counts as no
                        // duplicate.
                        rs = mDb.query("tracks", null, "trackName = ? ", new String[]{"" + name}, null, null, null);
                        alreadyExist = rs.getCount() > 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        alreadyExist = false;
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                        if (mDbHelper != null) {
                            mDbHelper.close();
                        }
                        if (mDb != null) {
                            mDb.close();
                        }
                    }
                    if (alreadyExist) {
                        showSetTrackNameDialog();
                        Utils.showToast(activity, "Track name already exists");
                    } else {
                        // An empty track saves nothing, and the dialog is already closed.
                        if (trackCoordinates.size() > 0) {
                            Tour tour = new Tour();
                            tour.setTrackName(name);
                            // Passes trackDistance, rounded to two decimals, to
                            // setDurationInMinutes.
                            tour.setDurationInMinutes(Utils.round(trackDistance, 2));

                            TrackSaveTask saveTask = new TrackSaveTask(activity, trackSights, tour);
                            // After a successful save, ClearTrackRunnable is posted to the UI
                            // thread.
                            saveTask.listener = new CityMapTrackOwner(CityOsmMapActivity.this) {
                                @Override
                                public void onSaved() {
                                    CityOsmMapActivity.this.runOnUiThread(new ClearTrackRunnable(this));
                                }
                            };
                            try {
                                // The swapped list's toString output is parsed as a JSONArray
                                // under "path". A JSONException there skips the save entirely.
                                ArrayList<SKCoordinate> arr = swapCoordinates(CityOsmMapActivity.this);
                                JSONObject jRouteObj = new JSONObject();
                                jRouteObj.put("path", new JSONArray(arr.toString()));
                                tour.setTrackRoute(jRouteObj.toString());
                                saveTask.execute();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        });
    }

    // Returns the recorded track with latitude and longitude swapped
    public static ArrayList<SKCoordinate> swapCoordinates(CityOsmMapActivity mapActivity) {
        // Builds new coordinate objects and leaves trackCoordinates unchanged. Example: latitude
        // 48.2, longitude 16.4 becomes latitude 16.4, longitude 48.2.
        ArrayList<SKCoordinate> arr = new ArrayList<SKCoordinate>();
        for (SKCoordinate coord : mapActivity.trackCoordinates) {
            SKCoordinate c = new SKCoordinate();
            double lat = coord.getLatitude();
            c.setLatitude(coord.getLongitude());
            c.setLongitude(lat);
            arr.add(c);
        }
        return arr;
    }

    public void showDistanceToSight(SKCoordinate from, SKCoordinate to) {
        // Shows "__.__" until a location is assigned, then the distance in kilometres formatted by
        // Utils.
        String distance = "__.__";
        if (Utils.isLocationAssigned()) {
            distance = Utils.formatDistanceAwayString(GeoUtils.distanceKm(from, to));
        }
        sightDistanceTextView.setText(distance);
    }

    /**
     * A static task that holds only the given activity. It shows progress, saves in the
     * background, and calls the listener only after a successful save.
     */
    public static class TrackSaveTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressDialog dialog;
        public TrackSaveListener listener;
        public ArrayList<TrackSight> trackSights = new ArrayList<TrackSight>();
        public final Activity activity;
        public Tour tour;

        public TrackSaveTask(Activity act, ArrayList<TrackSight> trackSights, Tour tour) {
            this.activity = act;
            this.trackSights = trackSights;
            this.tour = tour;
        }

        @Override
        public void onPreExecute() {
            try {
                dialog = new ProgressDialog(activity);
                dialog.setIndeterminate(true);
                dialog.show();
                // The message is set after show. Any Throwable here, including running out of
                // memory, only shows a toast.
                dialog.setMessage(activity.getString(R.string.saving_track));
            } catch (Throwable t) {
                Utils.showToast(this.activity, R.string.out_of_memory);
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                // Adds up the photo sizes for saveTrack; example: photos of 1500 and 2500 bytes
                // give 4000.
                double fileSize = 0;
                for (TrackSight sight : trackSights) {
                    fileSize = fileSize + sight.getImgSize();
                }
                String jsonSightStr = new Gson().toJson(trackSights);
                tour.setTrackSights(jsonSightStr);
                BackupManager.getInstance(activity).saveTrack(tour, fileSize);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception marks the save as failed, so the listener is not called.
                success = false;
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Does nothing once the activity is finishing, so neither the dialog nor the listener
            // is touched then.
            if (activity != null && !activity.isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (success && listener != null) {
                    listener.onSaved();
                }
            }
        }

        public interface TrackSaveListener {
            void onSaved();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        if(requestCode==18)
        {
            // Acts only for request 18 and only when imageUriProcess reports success. The photo
            // becomes a TrackSight at the current location, sized by its file length in bytes.
            if(CameraActivity.imageUriProcess(CityOsmMapActivity.this))
            {
                File imageFile = new File(CameraActivity.resImagePath);
                double imgSize = imageFile.length();
                TrackSight trackSight = new TrackSight(CameraActivity.resImageName, GeoUtils.getCurrentSKCoordinate(), imgSize);
                trackSights.add(trackSight);
                String imagePath= CameraActivity.resImagePath;
                String imageSfx=CameraActivity.resImageName;
                ImageView imgView = MapUtils.createImageViewForAnnot(this);
                Bitmap thumb = null;
                try {
                    // A 100 by 100 thumbnail from the decoded file becomes the pin image; any
                    // failure leaves the view without an image.
                    thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath), 100, 100);
                    imgView.setImageBitmap(thumb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CustomAnnotation tSightAnnot = new CustomAnnotation(nextTrackPinId);
                // The image field holds the separator plus the file name, for example "/IMG.jpg"
                // on Android.
                tSightAnnot.image = File.separator + imageSfx;
                tSightAnnot.setImageView(imgView);
                tSightAnnot.mIsTrackSight = true;
                tSightAnnot.setLocation(GeoUtils.getCurrentSKCoordinate());
                nextTrackPinId++;
                // The pin is only stored in trackAnnotations here; onSurfaceCreated adds these
                // pins to the map while tracking.
                trackAnnotations.add(tSightAnnot);
            }

        }
    }
}
