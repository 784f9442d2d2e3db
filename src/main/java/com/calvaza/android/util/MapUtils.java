/*
 * Helpers that set up map views from the SK map library and drive route and navigation features on
 * them. Views are first prepared through initMapSurfaceView and the applySettingsOn* family, which
 * share applySettingsOnMapMode. Routes go through prepareAndShowOfflineRoute or ShowOfflineRoute,
 * which clear the current route and fill an SKRouteSettings via initRouteMode. Navigation,
 * location display and marker drawing follow the same pattern. The static routeMode field is
 * shared state: setRouteMode and getRouteMode keep it in step with the app's shared preferences,
 * and initRouteMode and enableNavigationSettingsOnMap read it to pick car, bicycle or pedestrian
 * behaviour.
 */
package com.calvaza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvaza.android.common.CalvaZaApplication;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.compass.Compass;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapScaleView;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.skobbler.ngx.routing.SKViaPoint;
import com.skobbler.ngx.util.SKDistanceUnitType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    // 1 = pedestrian, 2 = car, 3 = bicycle
    public static int routeMode = 1;

    /**
     * Sums the straight-line distance between each pair of consecutive nodes. For example, nodes
     * 100 m apart and then 50 m apart give 150. A list with zero or one node returns 0. The list
     * must not be null, and the sum is kept in a float before being widened to the returned
     * double.
     */
    public static double getTrackDistance(List<SKCoordinate> nodesList) {
        float distanceInMeters = 0;
        if (nodesList.size() > 1) {
            for (int i = 1; i < nodesList.size(); i++) {
                distanceInMeters += GeoUtils.distanceMt(nodesList.get(i - 1),
                        nodesList.get(i));
            }
        }
        return distanceInMeters;
    }

    /**
     * Draws a dotted polyline with line size 0 and outline size 6, so only the outline is seen: 4
     * pixels solid, then 1 pixel skipped. No identifier is set, so drawRouteTracking's
     * clearOverlay(1001) does not remove it, and repeated calls add one more polyline each time.
     */
    public static void drawRoute(SKMapSurfaceView skMapview, List<SKCoordinate> nodes) {
        System.out.println("MapUtils.drawRoute() in " + skMapview.getContext().getClass().getSimpleName());
        SKPolyline polyLine = new SKPolyline();
        polyLine.setNodes(nodes);
        polyLine.setLineSize(0);
        polyLine.setOutlineSize(6);
        polyLine.setOutlineColor(new float[] { 0.1f, 0.2f, 0.5f, 1.0f });
        polyLine.setOutlineDottedPixelsSolid(4);
        polyLine.setOutlineDottedPixelsSkip(1);
        skMapview.addPolyline(polyLine);
    }

    /**
     * Clears and redraws under the same identifier, 1001, so each call replaces the previously
     * drawn track instead of stacking a new line on top of it.
     */
    public static void drawRouteTracking(SKMapSurfaceView skMapview, ArrayList<SKCoordinate> lstTracking) {
        System.out.println("MapUtils.drawRouteTracking() in " + skMapview.getContext().getClass().getSimpleName());
        skMapview.clearOverlay(1001);

        SKPolyline polyLine = new SKPolyline();
        polyLine.setNodes(lstTracking);
        polyLine.setLineSize(1);
        polyLine.setOutlineSize(2);
        polyLine.setOutlineColor(new float[] { 1.0f, 0.0f, 0.0f, 1.0f });
        polyLine.setIdentifier(1001);
        skMapview.addPolyline(polyLine);

    }

    /**
     * An empty or null list is reported through a debug toast and leaves the map unchanged,
     * because fitBoundsOfSkList has no guard of its own. The nodes are copied because
     * fitBoundsOfSkList takes an ArrayList, not any List.
     */
    public static void fitMapToMarkerList(SKMapSurfaceView skMapview, List<SKCoordinate> nodes) {
        System.out.println("MapUtils.fitMapToMarkerList() in " + skMapview.getContext().getClass().getSimpleName());
        if ((nodes == null) || (nodes.size() < 1)) {
            Utils.showToastDebug("fitMapToMarkerList() / failed");
            return;
        }
        ArrayList<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        coordinates.addAll(nodes);

        fitBoundsOfSkList(skMapview, coordinates);
    }

    // *******************Annotation Marker

    /**
     * Apply settings on map base...
     * 
     * @param skMapview
     */
    public static void applySettingsOnMapBase(SKMapSurfaceView skMapview) {
        // applySettingsOnMapMode runs first for rotation, 2D mode and zoom caps. Zooming and
        // anchored zoom are then switched on. disableNavigationSettingsOnMap calls this to restore
        // a map after navigation.
        System.out.println("MapUtils.applySettingsOnMapBase() in " + skMapview.getContext().getClass().getSimpleName());

        applySettingsOnMapMode(skMapview);

        // Zoom with anchor
        skMapview.getMapSettings().setMapZoomingEnabled(true);
        skMapview.getMapSettings().setZoomWithAnchorEnabled(true);
    }

    /**
     * Apply settings on map view...
     * 
     * @param skMapview
     */
    public static void applySettingsOnMapView(SKMapSurfaceView skMapview, boolean forGpsReshow) {
        // When forGpsReshow is true, current-position display and follow mode are left as they
        // were, so a map that is already tracking the user keeps doing so. When it is false, both
        // are switched off.
        System.out.println("MapUtils.applySettingsOnMapView() in " + skMapview.getContext().getClass().getSimpleName());

        applySettingsOnMapBase(skMapview);

        if (forGpsReshow == false) {
            // Disables current position
            skMapview.getMapSettings().setCurrentPositionShown(false);
            // Disables follow me of current position
            skMapview.getMapSettings().setFollowPositions(false);
        }
    }

    /**
     * Apply settings on map simple
     * 
     * @param skMapview
     */
    public static void applySettingsOnMapSimple(SKMapSurfaceView skMapview) {
        // Applies the shared mode settings and hides the current position. Unlike
        // applySettingsOnMapBase, it does not switch zooming or anchored zoom on itself.
        System.out.println("MapUtils.applySettingsOnMapSimple() in " + skMapview.getContext().getClass().getSimpleName());

        applySettingsOnMapMode(skMapview);

        // Disables current position
        skMapview.getMapSettings().setCurrentPositionShown(false);
    }

    /**
     * Settings shared by the base and simple setups. Zoom is capped between 8 and 20 in the full
     * version, or between 8 and 16 otherwise, as decided by Utils.isFullVersionApp at call time.
     */
    private static void applySettingsOnMapMode(SKMapSurfaceView skMapview) {
        // Disables rotation
        skMapview.getMapSettings().setMapRotationEnabled(false);
        skMapview.getMapSettings().setInertiaRotatingEnabled(false);
        // Force 2D mode
        skMapview.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);

        // Capping min zoom to 8 & max zoom to 20 (16 in the limited version)
        skMapview.getMapSettings().setZoomLimits(8, Utils.isFullVersionApp() ? 20 : 16);
    }

    /**
     * applySettingsOnMapScale
     * 
     * @param mapViewHolder
     */
    public static void applySettingsOnMapScale(SKMapViewHolder mapViewHolder) {
        // The scale view may be absent, in which case nothing is changed. The unit follows the
        // distanceMetric preference, which defaults to true: true gives kilometres and metres,
        // false gives miles and feet.
        System.out.println("MapUtils.applySettingsOnMapScale() in " + mapViewHolder.getContext().getClass().getSimpleName());
        final SKMapScaleView mapScaleView = mapViewHolder.getScaleView();
        if (mapScaleView != null) {
            // Setup a lighter color (since default is black)
            mapScaleView.setLighterColor(Color.argb(255, 255, 200, 200));
            // Disabled fadeout for show off
            mapScaleView.setFadeOutEnabled(false);
            SharedPreferences settings = CalvaZaApplication.appContext.getSharedPreferences("CalvaZaApp", 0);
            settings.edit();
            boolean dmetric = settings.getBoolean("distanceMetric", true);
            mapScaleView.setDistanceUnit(dmetric ? SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
        }
    }

    /**
     * initHeadingModeOnMap
     * 
     * @param skMapview
     */
    public static void initHeadingModeOnMap(SKMapSurfaceView skMapview) {
        // Heading indicator is only shown with a magnetometer
        skMapview.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        // Heading mode is reset to NONE first, so this also serves as the reset after navigation,
        // as used by stopNavigationSettingsOnMap.
        skMapview.showHeadingIndicator(Utils.isMagnetometerPresent);
    }

    /**
     * setImageAnnotSize
     * 
     * @param imgView
     * @param inPixelsSize
     */
    public static void setImageAnnotSize(ImageView imgView, int inPixelsSize) {
        // Setting the minimum and maximum to the same value fixes both sides at inPixelsSize. Max
        // width and height only take effect together with the adjustViewBounds set in
        // createImageViewForAnnot.
        imgView.setMinimumWidth(inPixelsSize);
        imgView.setMaxWidth(inPixelsSize);

        imgView.setMinimumHeight(inPixelsSize);
        imgView.setMaxHeight(inPixelsSize);
    }

    /**
     * Converts a density-scaled size to whole pixels. For example, ScreenDensity 2.0 gives
     * round(67.924) = 68 px.
     */
    public static void makeImageAnnotSmall(ImageView imgView) {
        int size = Math.round(Utils.ScreenDensity * 33.962f);
        setImageAnnotSize(imgView, size);
    }

    /**
     * With ScreenDensity 2.0 the size is round(90.566) = 91 px, about a third larger than the
     * small marker.
     */
    public static void makeImageAnnotBig(ImageView imgView) {
        int size = Math.round(Utils.ScreenDensity * 45.283f);
        setImageAnnotSize(imgView, size);
    }

    /**
     * Wrap-content layout params plus adjustViewBounds let setImageAnnotSize's max width and
     * height limit the view while keeping the image's aspect ratio.
     */
    public static ImageView createImageViewForAnnot(Activity activity) {
        ImageView imgView = new ImageView(activity);
        imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imgView.setAdjustViewBounds(true);
        return imgView;
    }

    /**
     * Returns a new view sized by makeImageAnnotSmall.
     */
    public static ImageView createImageViewForAnnotSmall(Activity activity) {
        ImageView imgView = createImageViewForAnnot(activity);
        makeImageAnnotSmall(imgView);
        return imgView;
    }

    /**
     * Returns a new view sized by makeImageAnnotBig.
     */
    public static ImageView createImageViewForAnnotBig(Activity activity) {
        ImageView imgView = createImageViewForAnnot(activity);
        makeImageAnnotBig(imgView);
        return imgView;
    }

    /**
     * Returns the red marker regardless of any annotation state.
     */
    public static Drawable getMarkerDrawableDefault(Context ctx) {
        return Utils.getDrawable(ctx, R.drawable.marker_red);
    }

    /**
     * Picks the base pin colour for a numbered pin. Tour-type annotations keep red. Otherwise a
     * custom sight is blue even if it is also must-see, a must-see is red, and anything else is
     * green. Checked and stamped states are not taken into account here, unlike getMarkerResId.
     */
    public static int getMarkerResIdNumber(CustomAnnotation annotation) {
        int resid = R.drawable.marker_red;
        Utils.printMsg("obj.mType@" + annotation.mType + "#obj.numberOnPin@" + annotation.numberOnPin  + "#obj.mName@" + annotation.mName);
        if (annotation.matchType("tourtype")) {
            // tour pins stay red
        } else {
            if (annotation.mIsCustomSight) {
                resid = R.drawable.marker_blue;
            } else if (annotation.mustSee) {
                resid = R.drawable.marker_red;
            } else {
                resid = R.drawable.marker_green;
            }
        }  
        return resid;
    }

    /**
     * The order of checks sets precedence. The checked state wins over everything, including a
     * dummy annotation. Then comes dummy, then custom sight, then stamped. For example, a stamped
     * custom sight that is not checked gives marker_blue_stamped, while a checked must-see that is
     * not a custom sight gives marker_red_checked.
     */
    public static int getMarkerResId(CustomAnnotation annotation) {
        if (annotation.checked) {
            return ((annotation.mIsCustomSight) ? R.drawable.marker_blue_checked : (annotation.mustSee ? R.drawable.marker_red_checked : R.drawable.marker_green_checked));
        }

        if (CityOsmMapActivity.isDummyAnnot(annotation)) {
            return R.drawable.marker_dummy;
        }

        if (annotation.mIsCustomSight) {
            return (annotation.stamped ? R.drawable.marker_blue_stamped : R.drawable.marker_blue);
        } else {
            if (annotation.stamped) {
                return (annotation.mustSee ? R.drawable.marker_red_stamped : R.drawable.marker_green_stamped);
            } else {
                return (annotation.mustSee ? R.drawable.marker_red : R.drawable.marker_green);
            }
        }

    }

    /**
     * The pin number is turned into text with String.valueOf, so 7 becomes "7" and 12 becomes
     * "12". Which text offset is used depends on that length.
     */
    public static BitmapDrawable createDrawableForAnnotSmall(Activity activity, CustomAnnotation annotation) {
        return createDrawableForAnnotSmall(activity, getMarkerResIdNumber(annotation), String.valueOf(annotation.numberOnPin));
    }

    /**
     * Uses the same colour choice and number text as the small variant, drawn by the big renderer.
     */
    public static BitmapDrawable createDrawableForAnnotBig(Activity activity, CustomAnnotation annotation) {
        return createDrawableForAnnotBig(activity, getMarkerResIdNumber(annotation), String.valueOf(annotation.numberOnPin));
    }

    /**
     * The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw
     * into a mutable bitmap. Text with two or more characters starts 26 dp left of the centre, and
     * a single character starts 11 dp left of it. Both sit on a baseline 5 dp above the centre.
     * For example, with density 2 and a 100 px wide bitmap, "7" starts at x = 50 - 22 = 28.
     */
    public static BitmapDrawable createDrawableForAnnotSmall(Activity activity, int resid, String number) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resid).copy(Bitmap.Config.ARGB_8888, true);
        float density = Utils.ScreenDensity;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(51 * density);
        Canvas canvas = new Canvas(bitmap);
        if (number.length() > 1) {
            canvas.drawText(number, bitmap.getWidth() / 2f - (26 * density),
                    bitmap.getHeight() / 2f - (5 * density), paint);
        } else {
            canvas.drawText(number, bitmap.getWidth() / 2f - (11 * density),
                    bitmap.getHeight() / 2f - (5 * density), paint);
        }
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    /**
     * Same as the small renderer except that the text size is 53 dp instead of 51; the offsets are
     * unchanged.
     */
    public static BitmapDrawable createDrawableForAnnotBig(Activity activity, int resid, String number) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resid).copy(Bitmap.Config.ARGB_8888, true);
        float density = Utils.ScreenDensity;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(53 * density);
        Canvas canvas = new Canvas(bitmap);
        if (number.length() > 1) {
            canvas.drawText(number, bitmap.getWidth() / 2f - (26 * density),
                    bitmap.getHeight() / 2f - (5 * density), paint);
        } else {
            canvas.drawText(number, bitmap.getWidth() / 2f - (11 * density),
                    bitmap.getHeight() / 2f - (5 * density), paint);
        }
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    // Navigation section
    public static void disableNavigationSettingsOnMap(SKMapSurfaceView skMapview, Context context) {
        // The order matters. Navigation is stopped and heading reset first, then the base map
        // settings are restored. The compass flag is changed only when a magnetometer exists.
        System.out.println("MapUtils.disableNavigationSettingsOnMap() in " + context.getClass().getSimpleName());
        // Disable navigation
        stopNavigationSettingsOnMap(skMapview, context);

        // Restore base map settings
        applySettingsOnMapBase(skMapview);

        // Magnetometer: back to compass heading
        if (Utils.isMagnetometerPresent) {
            // Sets the same flag value that enableLocationSettingsOnMap uses when a magnetometer
            // is present.
            Compass.setHeadingFlag(1);
        }
    }

    /**
     * Builds a new settings object on each call. The advisor configuration and its Languages
     * folder sit under the map path returned by Utils.getMapPath, and English audio-file advice is
     * used.
     */
    public static SKAdvisorSettings getNavigationAdvices() {
        String map_path = Utils.getMapPath();

        SKAdvisorSettings advSettings = new SKAdvisorSettings();

        advSettings.setAdvisorConfigPath(map_path + "Advisor");
        advSettings.setResourcePath(map_path + "Advisor" + File.separator + "Languages");
        advSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
        advSettings.setAdvisorVoice("en");
        advSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.AUDIO_FILES);
        return advSettings;
    }

    /**
     * The Application object must also implement SKMapsInitializationListener, because it is cast
     * to that type. Any failure, including a failed cast, is only printed, so callers get no
     * signal that initialization failed. The style, resources, advisor and preinstalled maps all
     * resolve under the same map path.
     */
    public static void initializeSKMapLibrary(Activity activity) {
        String map_path = Utils.getMapPath();

        SKMapsInitSettings mapInitSettings = new SKMapsInitSettings();
        mapInitSettings.setRequestedMapVersion(20180605);
        mapInitSettings.setCurrentMapViewStyle(new SKMapViewStyle(map_path
                + "daystyle" + File.separator, "daystyle.json"));
        mapInitSettings.setMapResourcesPath(map_path);
        mapInitSettings.setAdvisorSettings(getNavigationAdvices());
        mapInitSettings.setPreinstalledMapsPath(map_path + "PreinstalledMaps");
        mapInitSettings.setConnectivityMode(2);

        mapInitSettings.setMapDetailLevel("full/");

        // Set before initializeSKMaps so the setting is in place when the library starts.
        SKMapSurfaceView.setPreserveGLContext(false);

        try {
            SKMaps.getInstance().initializeSKMaps(activity.getApplication(), (SKMapsInitializationListener) activity.getApplication(), mapInitSettings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the static routeMode. The value 2 selects shortest car routing, 3 selects shortest
     * bicycle routing, and every other value, including unknown ones such as 0 or 4, falls back to
     * pedestrian. Only one route is requested.
     */
    public static void initRouteMode(SKRouteSettings route) {
        // apply route mode info
        if (routeMode == 2) {
            route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_SHORTEST);
        } else if (routeMode == 3) {
            route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST);
        } else {
            route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
        }
        route.setMaximumReturnedRoutes(1);
    }

    /**
     * Calculates and shows a route, only when the current location is inside the city.
     * 
     * @return true if the route calculation was started
     */
    public static boolean prepareAndShowOfflineRoute(SKMapSurfaceView skMapview, SKCoordinate start, SKCoordinate destination, List<SKViaPoint> via,
             City city, boolean apply_zoom_to_route) {
        // The current route is cleared before the city check, so when the user is outside the city
        // the old route disappears and false is returned. The returned flag reflects only that
        // check: if setting up the route throws, the error is printed and true is still returned.
        System.out.println("MapUtils.prepareAndShowOfflineRoute() in " + skMapview.getContext().getClass().getSimpleName());
        boolean can_calc_route = false;
        try {
            // Clearing previous route
            SKRouteManager.getInstance().clearCurrentRoute();

            can_calc_route = isInsideCity(Utils.getCurrentLocation(), city);
            if (can_calc_route) {
                try {
                    if (apply_zoom_to_route) {
                        ArrayList<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
                        coordinates.add(start);
                        coordinates.add(destination);
                        // Zooms to the box spanning start and destination before calculating, so
                        // the view is already framed when the route appears.
                        fitMapToMarkerList(skMapview, coordinates);
                    }
                    // Setting route start and destination coordinates (these are the minimum parameters
                    // required for route calculation)
                    SKRouteSettings route = new SKRouteSettings();
                    route.setStartCoordinate(start);
                    route.setDestinationCoordinate(destination);
                    // apply route mode info
                    MapUtils.initRouteMode(route);
                    // Set this value to true if you need detailed information about the route (e.g. turn by turn instructions)
                    route.setRequestExtendedPoints(false);
                    // Set this value to true if you want the route to be displayed on the map
                    route.setRouteExposed(true);
                    // Check for via points
                    if ((via != null) && !via.isEmpty()) {
                        route.setViaPoints(via);
                    }

                    // Calculate the route
                    SKRouteManager routeManager = SKRouteManager.getInstance();
                    routeManager.setAdvisorSettings(getNavigationAdvices());
                    if (skMapview.getMapSurfaceCreatedListener() != null) {
                        // The map's surface-created listener doubles as the route listener and is
                        // cast to SKRouteListener, so it must implement both. If it is null, the
                        // route manager keeps whatever listener it already had.
                        SKRouteManager.getInstance().setRouteListener(((SKRouteListener)skMapview.getMapSurfaceCreatedListener())); 
                    }
                    routeManager.calculateRoute(route);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return can_calc_route;
    }

    /**
     * The first via point becomes the start and the last becomes the destination. A null list
     * returns at once. An empty list throws on get(0), and that exception is caught and printed
     * below.
     */
    public static void ShowOfflineRoute(SKMapSurfaceView skMapview,
            List<SKViaPoint> via, boolean apply_zoom_to_route) { 
        System.out.println("MapUtils.ShowOfflineRoute() in " + skMapview.getContext().getClass().getSimpleName());
        if (via == null) { return; }
        // Clearing previous route
        try {
            SKRouteManager.getInstance().clearCurrentRoute();

            SKCoordinate start = new SKCoordinate(via.get(0).getPosition().getLatitude(), via.get(0).getPosition().getLongitude());
            SKCoordinate destination = new SKCoordinate(via.get(via.size() - 1).getPosition().getLatitude(), via.get(via.size() - 1).getPosition().getLongitude());

            if (apply_zoom_to_route) {
                ArrayList<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
                for (SKViaPoint p : via) {
                    coordinates.add(p.getPosition());
                }
                // Frames every via position, not just the two ends, so intermediate stops are also
                // visible.
                fitMapToMarkerList(skMapview, coordinates);
            }

            // Setting route start and destination coordinates (these are the minimum parameters
            // required for route calculation)
            SKRouteSettings route = new SKRouteSettings();
            route.setStartCoordinate(start);
            route.setDestinationCoordinate(destination);
            // apply route mode info
            MapUtils.initRouteMode(route);
            // Set this value to true if you need detailed information about the route (e.g. turn by turn instructions)
            route.setRequestExtendedPoints(false);
            // Set this value to true if you want the route to be displayed on the map
            route.setRouteExposed(true);
            // Start and destination are not via points
            if (via.size() > 2) {
                // Removes the ends from the caller's own list, so the caller sees it shortened.
                // For example, [A, B, C, D] gives start A, destination D and via [B, C]. With one
                // or two entries nothing is removed, and the ends stay in the list as via points
                // too.
                via.remove(0);
                via.remove(via.size() - 1);
            }
            route.setViaPoints(via);
            // Offline advisor
            route.setRequestAdvices(true);

            // Calculate the route
            SKRouteManager routeManager = SKRouteManager.getInstance();
            System.out.println("route.startCoordinate@" + start);
            System.out.println("route.destCoordinate@" + destination);
            if (skMapview.getMapSurfaceCreatedListener() != null) {
                SKRouteManager.getInstance().setRouteListener(((SKRouteListener)skMapview.getMapSurfaceCreatedListener())); 
            }
            routeManager.calculateRoute(route);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * insideCity
     * 
     * @param city
     * @param gPoint
     * @return boolean
     */
    public static boolean insideCity(City city, Location gPoint) {
        // Checks the location against the city's bounding box. The bounds are first sorted so the
        // order of lat1/lat2 and lon1/lon2 does not matter, and both edges count as inside. For
        // example, lat1 45.5 and lat2 45.4 give x1 = 45.4 and x2 = 45.5, so latitude 45.45 passes
        // that range. A null location returns false.
        float gcity_lon1 = city.getLon1();
        float gcity_lon2 = city.getLon2();
        float gcity_lat1 = city.getLat1();
        float gcity_lat2 = city.getLat2();
        float x1 = 0.0f;
        float y1 = 0.0f;
        float x2 = 0.0f;
        float y2 = 0.0f;
        double xf = 0.0;
        double yf = 0.0;

        // City bounds may come in either order: y = longitude range, x = latitude range
        if (gcity_lon1 > gcity_lon2) {
            y1 = gcity_lon2;
            y2 = gcity_lon1;
        } else {
            y1 = gcity_lon1;
            y2 = gcity_lon2;
        }

        if (gcity_lat1 > gcity_lat2) {
            x1 = gcity_lat2;
            x2 = gcity_lat1;
        } else {
            x1 = gcity_lat1;
            x2 = gcity_lat2;
        }
        if (gPoint != null) {
            xf = gPoint.getLatitude();
            yf = gPoint.getLongitude();

            if ((xf <= x2) && (xf >= x1)) {
                if ((yf <= y2) && (yf >= y1)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True only when GPS is enabled, a current location exists, and the passed location lies
     * inside the city. The non-null test is made on Utils.getCurrentLocation, which is the value
     * prepareAndShowOfflineRoute passes in.
     */
    private static boolean isInsideCity(Location currentLocation, City city) {
        if (Utils.isGpsEnabled(CalvaZaApplication.appContext)) {
            if ((Utils.getCurrentLocation() != null) && insideCity(city, currentLocation)) {
                return true;
            }

        }
        return false;
    }

    /**
     * commit writes the preference synchronously before the static field is updated, so later
     * readers see the same mode.
     */
    public static void setRouteMode(int mode) {
        SharedPreferences settings = CalvaZaApplication.appContext.getSharedPreferences("CalvaZaApp", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("routeMode", mode);
        editor.commit();
        MapUtils.routeMode = mode;
    }

    /**
     * Defaults to 1 when nothing is stored. It also refreshes the static routeMode, so calling it
     * once at startup brings initRouteMode and navigation in line with the saved choice.
     */
    public static int getRouteMode() {
        SharedPreferences settings = CalvaZaApplication.appContext.getSharedPreferences("CalvaZaApp", 0);
        settings.edit();
        int routemode = settings.getInt("routeMode", 1);
        MapUtils.routeMode = routemode;
        return routemode;
    }

    // Location annotation section
    public static void disableLocationSettingsOnMap(SKMapSurfaceView skMapview) {
        // Resets the compass flag and heading mode and stops showing and following the current
        // position. It is the counterpart of enableLocationSettingsOnMap.
        System.out.println("MapUtils.disableLocationSettingsOnMap() in " + skMapview.getContext().getClass().getSimpleName());
        // Compass mode
        Compass.setHeadingFlag(0);
        skMapview.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        // Disables current position
        skMapview.getMapSettings().setCurrentPositionShown(false);
        // Disables follow me of current position
        skMapview.getMapSettings().setFollowPositions(false);
    }

    /**
     * Same as enableLocationSettingsOnMap with setMapCenter true, so the map is recentred on the
     * user.
     */
    public static void enableLocationSettingsOnMap(SKMapSurfaceView skMapview) {
        enableLocationSettingsOnMap(skMapview, true);
    }

    /**
     * When setMapCenter is true, the current position is reported to the positioner before the
     * region changes. This places the position marker where the map will centre, at zoom level 17
     * with animation. With a magnetometer, the compass heading is also pushed to the map.
     */
    public static void enableLocationSettingsOnMap(SKMapSurfaceView skMapview, boolean setMapCenter) {
        System.out.println("MapUtils.enableLocationSettingsOnMap() in " + skMapview.getContext().getClass().getSimpleName());
        initHeadingModeOnMap(skMapview);
        // Current Position
        skMapview.getMapSettings().setCurrentPositionShown(true);
        // Enables follow me of current position
        skMapview.getMapSettings().setFollowPositions(true);
        // Show a ccp icon
        skMapview.setCurrentPositionIcon(SKMapSurfaceView.SKCurrentPositionIconArrowType.CCP_BLUE_DOT);

        if (setMapCenter == true) {
            SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
            skMapview.changeMapVisibleRegion(new SKCoordinateRegion(GeoUtils.getCurrentSKCoordinate(), 17.0f), true);
        }

        // Magnetometer
        if (Utils.isMagnetometerPresent) {
            Compass.setHeadingFlag(1);
            skMapview.reportNewHeading(Compass.getAzimuth());
        }
    }

    /**
     * Sets up the map for route heading and following, then fills the navigation settings from
     * routeMode and the distanceMetric preference. The map view and listener are given to the
     * navigation manager before startNavigation.
     */
    public static void enableNavigationSettingsOnMap(
            final SKMapSurfaceView skMapview, Context context, SKNavigationListener navListener) {
        System.out.println("MapUtils.enableNavigationSettingsOnMap() in " + skMapview.getContext().getClass().getSimpleName());
        // Compass mode
        skMapview.showHeadingIndicator(false);
        skMapview.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        skMapview.getMapSettings().setFollowPositions(true);

        // Navigation
        SKNavigationSettings navigationSettings = new SKNavigationSettings();
        navigationSettings.setShowRealGPSPositions(false);
        navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
        navigationSettings.setCcpAsCurrentPosition(true);
        navigationSettings.setPositionerVerticalAlignment(0.0f);
        navigationSettings.setPositionerHorizontalAlignment(0.0f);
        if (routeMode == 2) {
            navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.CAR);
        } else if (routeMode == 3) {
            navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.BIKE);
        } else {
            navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.PEDESTRIAN);
        }

        SharedPreferences settings = context.getSharedPreferences("CalvaZaApp", 0);
        settings.edit();
        boolean dmetric = settings.getBoolean("distanceMetric", true);
        navigationSettings.setDistanceUnit(dmetric ? SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);

        final SKNavigationManager navigationManager = SKNavigationManager.getInstance();
        navigationManager.setMapView(skMapview);
        navigationManager.setNavigationListener(navListener);
        navigationManager.startNavigation(navigationSettings);

        // Magnetometer
        if (Utils.isMagnetometerPresent) {
            // After 1500 ms on the main thread, the heading is set from the compass. Car or
            // bicycle (routeMode not 1) keeps ROUTE heading, hides the indicator and animates the
            // bearing over 100 ms. Pedestrian mode instead rotates the map with the indicator
            // shown. Follow mode is switched on again in both cases.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("enableNavigationSettingsOnMap()->postDelayed()");
                    if (routeMode != 1) {
                        Compass.setHeadingFlag(2);
                        skMapview.showHeadingIndicator(false);
                        skMapview.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
                        skMapview.animateToBearing(Compass.getAzimuth(), true, 100);
                    } else {
                        Compass.setHeadingFlag(1);
                        skMapview.showHeadingIndicator(true);
                        skMapview.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
                        skMapview.reportNewHeading(Compass.getAzimuth());

                    }
                    // Enables follow me of current position
                    skMapview.getMapSettings().setFollowPositions(true);
                }
            }, 1500);
        }
    }

    /**
     * Uses each annotation's location as a point for fitBoundsOfSkList. A null or empty list only
     * raises a debug toast.
     */
    public static void fitAllPointsInScreen(SKMapSurfaceView skMapview, List<CustomAnnotation> customAnnotsObjList) {
        System.out.println("MapUtils.fitAllPointsInScreen() in " + skMapview.getContext().getClass().getSimpleName());
        if ((customAnnotsObjList == null) || (customAnnotsObjList.size() < 1)) {
            Utils.showToastDebug("fitAllPointsInScreen() / failed");
            return;
        }
        ArrayList<SKCoordinate> customAnnotsList = new ArrayList<SKCoordinate>();
        for (CustomAnnotation skAnnotation : customAnnotsObjList) {
            customAnnotsList.add(skAnnotation.getLocation());
        }

        fitBoundsOfSkList(skMapview, customAnnotsList);
    }

    /**
     * DiscoveryAnnotation entries are copied into a list of CustomAnnotation so
     * fitAllPointsInScreen can be reused.
     */
    public static void fitAllPointsInScreenDsc(SKMapSurfaceView skMapview, List<DiscoveryAnnotation> discoverAnnotsObjList) {
        System.out.println("MapUtils.fitAllPointsInScreenDsc() in " + skMapview.getContext().getClass().getSimpleName());
        List<CustomAnnotation> customAnnotsObjList = new ArrayList<CustomAnnotation>();
        for (DiscoveryAnnotation da : discoverAnnotsObjList) {
            customAnnotsObjList.add(da);
        }
        fitAllPointsInScreen(skMapview, customAnnotsObjList);
    }

    /**
     * Starts min and max at the opposite world limits so the first coordinate sets all four
     * values. For example, (48.1, 11.5) and (48.2, 11.4) give a box from (48.1, 11.4) to (48.2,
     * 11.5). Callers check for an empty list first.
     */
    public static void fitBoundsOfSkList(SKMapSurfaceView skMapview, ArrayList<SKCoordinate> skList) {
        double minLat = 90.0d;
        double maxLat = -90.0d;

        double minLon = 180.0d;
        double maxLon = -180.0d;
        for (SKCoordinate coordinate : skList) {
            if (coordinate.getLatitude() < minLat) {
                minLat = coordinate.getLatitude();
            }
            if (coordinate.getLatitude() > maxLat) {
                maxLat = coordinate.getLatitude();
            }
            if (coordinate.getLongitude() < minLon) {
                minLon = coordinate.getLongitude();
            }
            if (coordinate.getLongitude() > maxLon) {
                maxLon = coordinate.getLongitude();
            }
        }
        skMapview.fitBoundingBox(new SKBoundingBox(new SKCoordinate(minLat, minLon), new SKCoordinate(maxLat, maxLon)), 80, 80, 80, 80);
    }

    public static SKMapSurfaceView initMapSurfaceView(SKMapViewHolder mapViewHolder) {
        // Gives a fresh map: the first LinearLayout child is hidden, all annotations, custom POIs
        // and overlays are removed, and the current route is cleared before the view is returned.
        System.out.println("MapUtils.initMapSurfaceView() in " + mapViewHolder.getContext().getClass().getSimpleName());
        hideSKLogo(mapViewHolder);
        SKMapSurfaceView skMapview = mapViewHolder.getMapSurfaceView();
        skMapview.deleteAllAnnotationsAndCustomPOIs();
        skMapview.clearAllOverlays();
        SKRouteManager.getInstance().clearCurrentRoute();
        return skMapview;
    }

    /**
     * Hides the first LinearLayout child of the holder (the logo).
     * 
     * @param mapViewHolder
     */
    public static void hideSKLogo(SKMapViewHolder mapViewHolder) {
        // Only the first LinearLayout child is hidden; the loop stops there, and nothing changes
        // if there is none.
        int childCount = mapViewHolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapViewHolder.getChildAt(i);
            if (child instanceof LinearLayout) {
                child.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Resolves getMarkerResId's choice, so checked and stamped states are reflected, unlike
     * getMarkerDrawableDefault.
     */
    public static Drawable getMarkerDrawable(Context ctx, CustomAnnotation annotation) {
        return Utils.getDrawable(ctx, getMarkerResId(annotation));
    }

    /**
     * A null view skips everything, including stopping navigation. Otherwise navigation is stopped
     * and the heading mode reset through initHeadingModeOnMap.
     */
    public static void stopNavigationSettingsOnMap(SKMapSurfaceView skMapview, Context context) {
        System.out.println("MapUtils.stopNavigationSettingsOnMap() in " + context.getClass().getSimpleName());
        if (skMapview != null) {
            SKNavigationManager.getInstance().stopNavigation();
            initHeadingModeOnMap(skMapview);

        }
    }

}
