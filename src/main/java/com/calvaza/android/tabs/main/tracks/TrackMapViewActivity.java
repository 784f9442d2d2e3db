/*
 * Shows one saved track on a map. onCreate reads the track's row by id from the local tracks
 * database into a Tour; if no row is found or the read fails, it shows a toast and finishes. Once
 * the map surface exists, onSurfaceCreated draws the route, adds thumbnail annotations for sights
 * that have images, positions the view, and later starts recording the visible bounding box.
 * Tapping an annotation opens the gallery at that sight, and the buttons handle back, toggling
 * my-location, and a confirmation dialog for deleting the track. myLocationEnabled and boundingBox
 * are shared state that onSurfaceCreated reads when it sets up the map.
 */
package com.calvaza.android.tabs.main.tracks;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.tracks.listeners.DeleteTrackListener;
import app.tracks.listeners.DismissDialogListener;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.util.List;

public class TrackMapViewActivity extends AppCompatActivityLocationBase implements View.OnClickListener, SKMapSurfaceCreatedListener, SKAnnotationListener {

    public City city;
    public Tour tour;
    /**
     * True only while location display on the map is switched on; it drives the button's on/off
     * background and whether onSurfaceCreated turns location back on.
     */
    public boolean myLocationEnabled;
    public SKMapViewHolder mapViewHolder;
    public SKMapSurfaceView mapSurfaceView;
    /**
     * Taken from the "trackId" intent extra; it is 0 when the extra is missing, and the query then
     * looks for trackId 0.
     */
    public int trackId;
    /**
     * Stays null until BoundingBoxUpdater runs about two seconds after the surface is created;
     * after that the region-changed listener keeps it current, and onSurfaceCreated fits to it
     * when it is set.
     */
    public SKBoundingBox boundingBox;
    public Compass compass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_map_layout);
        trackId = getIntent().getIntExtra("trackId", 0);
        Utils.printMsg("trackId# " + trackId);
        BackupManager.getInstance(this);
        // Load the saved track from the local tracks database
        Tour track = null;
        DatabaseHelper helper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            helper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
            database = helper.openDataBase();
            // Reads all columns of the rows whose trackId equals the id, which is passed as a
            // string selection argument.
            cursor = database.query("tracks", null, "trackId = ?", new String[]{"" + trackId}, null, null, null);
            // Only the first matching row is used; with no match, track stays null and the
            // not-found path below runs.
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                Tour found = new Tour();
                found.setTrackId(BackupManager.getColumnInt(cursor, "trackId"));
                found.setTourName(cursor.getString(cursor.getColumnIndex("trackName")));
                found.setDistanceInMeters(BackupManager.getColumnDouble(cursor, "trackDuration"));
                String route = cursor.getString(cursor.getColumnIndex("trackRoute"));
                String sights = cursor.getString(cursor.getColumnIndex("trackSights"));
                // Null route or sights columns are skipped, so the Tour keeps whatever values it
                // started with for them.
                if (route != null) {
                    found.setPath(BackupManager.parseTrackRoute(route));
                }
                if (sights != null) {
                    found.setTrackSights(sights);
                }
                found.setTrack(true);
                track = found;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.close();
            }
            if (database != null) {
                database.close();
            }
        }
        tour = track;
        // Returns before any view or compass setup. Because finish() is called inside onCreate,
        // Android goes straight to onDestroy and skips onResume and onPause, which would otherwise
        // use the null mapViewHolder and compass.
        if (tour == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        }
        city = Utils.getCurrentCity();
        mapViewHolder = (SKMapViewHolder) findViewById(R.id.saved_track_map_surface_holder);
        // Gives the positioner the current position before the map exists, so the first render has
        // a location.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
        RelativeLayout backContainer = (RelativeLayout) findViewById(R.id.savedTrackMapBackButtContainer);
        ImageButton trackMapBack = (ImageButton) findViewById(R.id.backFromMapView);
        backContainer.setOnClickListener(this);
        trackMapBack.setOnClickListener(this);
        findViewById(R.id.myLocationButt).setOnClickListener(this);
        findViewById(R.id.deleteTrackButtContainer).setOnClickListener(this);
        findViewById(R.id.deleteTrackButt).setOnClickListener(this);
        compass = new Compass(this);
        compass.needle = findViewById(R.id.needle);
        // The map surface is created asynchronously, so all drawing waits for the onSurfaceCreated
        // callback.
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The region listener is cleared on resume; only BoundingBoxUpdater installs it again.
        mapViewHolder.setMapRegionChangedListener(null);
        mapViewHolder.onResume();
        compass.start();
    }

    @Override
    public void onPause() {
        // The map and compass are paused before the superclass call, the reverse of the order in
        // onResume.
        mapViewHolder.onPause();
        compass.stop();
        super.onPause();
    }


    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        mapSurfaceView = MapUtils.initMapSurfaceView(skMapViewHolder);
        compass.setMapView(mapSurfaceView);
        try {
            applySettingsOnMapView();
            // Turns location display back on when it was enabled before this surface was created.
            if (myLocationEnabled) {
                MapUtils.enableLocationSettingsOnMap(mapSurfaceView, false);
				myLocationEnabled = true;
				findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
            }
            // Drawing the route, adding the sight annotations and fitting the map all happen only
            // when the path has at least one point.
            if (tour.getPath().size() > 0) {
                MapUtils.drawRoute(mapSurfaceView, tour.getPath());
                loadTrackSightAnnotations();
                MapUtils.fitMapToMarkerList(mapSurfaceView, tour.getPath());
            }
            // A box saved earlier is applied after a one-second delay. Without one, such as on the
            // first creation, the city centre and zoom are applied, and that call comes after the
            // route fit above.
            if (boundingBox != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
                    }
                }, 1000);
            } else {
                mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(city.getSKCoordinate(), city.getCenterZoom()), false);
            }
            // After two seconds, BoundingBoxUpdater captures the current region and starts
            // tracking later changes.
            new Handler(Looper.getMainLooper()).postDelayed(new BoundingBoxUpdater(), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns off location on the map and sets both the flag and the button background to off.
     */
    public void disableMyLocationOnMap() {
        MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
        myLocationEnabled = false;
		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
    }


    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
    }


    /**
     * With no holder, it only looks up the holder and registers the listeners, leaving settings
     * for the surface callback. Otherwise it applies the map settings, and the scale check makes
     * sure the attribution and scale setup is done only once.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = (SKMapViewHolder) findViewById(R.id.saved_track_map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
        } else {
            MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);
            if (!mapViewHolder.isScaleViewEnabled()) {
                mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
                mapViewHolder.setScaleViewEnabled(true);
                MapUtils.applySettingsOnMapScale(mapViewHolder);
            }
        }
    }

    /**
     * Parses the tour's sights string. Each sight with a non-empty image name becomes an
     * annotation showing a 100x100 thumbnail of its image file; sights without an image are
     * skipped, and a null list adds nothing.
     */
    public final void loadTrackSightAnnotations() {
        List<TrackSight> sights = Utils.parseTrackSights(tour.getTrackSights());
        if (sights != null) {
            for (TrackSight ts : sights) {
                if (ts.getImgName() == null || ts.getImgName().isEmpty()) {
                    continue;
                }
                // The annotation id is the sight's hashCode, so two sights with equal hashes get
                // the same id.
                CustomAnnotation ca = new CustomAnnotation(ts.hashCode());
                ca.mIsTrackSight = true;
                ImageView imgView = MapUtils.createImageViewForAnnot(this);
                // A decode or thumbnail failure is only logged, and the annotation is still added
                // with the image view as it is.
                try {
                    Bitmap image = BitmapFactory.decodeFile(Utils.getImagePath(ts.getImgName()));
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(image, 100, 100);
                    imgView.setImageBitmap(thumbImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ca.setImageView(imgView);
                // The image name is what onAnnotationSelected uses to find this sight in the
                // gallery list.
                ca.mName = ts.getImgName();
                ca.setLocation(ts.getSkCoordinate());
                mapSurfaceView.addAnnotation(ca, SKAnimationSettings.ANIMATION_NONE);
            }
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {
        // The cast relies on the annotation having been added as a CustomAnnotation, as
        // loadTrackSightAnnotations does.
        CustomAnnotation ca = (CustomAnnotation) skAnnotation;
        // Loads the tour's sights into the gallery's static list and gets back this image's
        // position, which the gallery receives as the "index" extra.
        int index = GalleryViewActivity.setTrackList(ca.mName, tour.getTrackSights());
        Intent intent = new Intent(this, GalleryViewActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Back and delete each have both a container and a button registered, so a tap on either
        // one works.
        if (v.getId() == R.id.savedTrackMapBackButtContainer || v.getId() == R.id.backFromMapView) {
            onBackPressed();
        } else if (v.getId() == R.id.myLocationButt) {
            // When location is on, the tap turns it off. When GPS is off, it stays off and a
            // dialog is shown. Before a fix is known, a dialog is shown. Otherwise location is
            // enabled only if the current location is inside the city; if not, it is turned off
            // and the out-of-map dialog is shown.
            if (myLocationEnabled) {
                disableMyLocationOnMap();
            } else if (!Utils.isGpsEnabled(this)) {
                disableMyLocationOnMap();
                Utils.showNoGpsDialog(this);
            } else if (!locationFound) {
                Utils.showLocationUnknownDialog(this);
            } else {
                // With no current location stored, the tap does nothing.
                if (Utils.getCurrentLocation() != null) {
                    boolean inside = MapUtils.insideCity(city, Utils.getCurrentLocation());
                    if (inside) {
                        if (!myLocationEnabled) {
                            MapUtils.enableLocationSettingsOnMap(mapSurfaceView, true);
                            myLocationEnabled = true;
							findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
                        }
                    } else {
                        disableMyLocationOnMap();
                        Utils.showOutOfMapDialog(this);
                    }

                }
            }
        } else if (v.getId() == R.id.deleteTrackButtContainer || v.getId() == R.id.deleteTrackButt) {
            // The dialog cannot be cancelled by back or by touching outside, so only its yes and
            // no listeners can close it.
            final Dialog d = new Dialog(this, R.style.CustomDialogTheme);
            d.setCancelable(false);
            d.setCanceledOnTouchOutside(false);
            d.setContentView(R.layout.dialog_delete_track);
            d.show();
            d.findViewById(R.id.yes_dialog_button).setOnClickListener(new DeleteTrackListener(this, d));
            d.findViewById(R.id.no_dialog_button).setOnClickListener(new DismissDialogListener(this, d));
        }
    }

    /**
     * Records the bounding box of the current centre and zoom once, then installs a listener that
     * replaces it on every region change; the start and end callbacks do nothing.
     */
    public class BoundingBoxUpdater implements Runnable {
        @Override
        public void run() {
            boundingBox = mapSurfaceView.getBoundingBoxForRegion(new SKCoordinateRegion(mapSurfaceView.getMapCenter(), mapSurfaceView.getZoomLevel()));
            mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                @Override
                public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {
                    boundingBox = mapSurfaceView.getBoundingBoxForRegion(skCoordinateRegion);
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
}
