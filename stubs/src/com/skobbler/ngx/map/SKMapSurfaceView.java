/*
 * Stand-in for the offline map SDK (com.skobbler.ngx): the map view. It draws only a plain
 * background. It keeps the camera (centre and zoom, Web Mercator with 256 px tiles), the pins and
 * the line overlays, and turns taps into the listener calls.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends View {

    public enum SKCurrentPositionIconArrowType {
        CCP_BLUE_DOT
    }

    private static final double TILE_SIZE = 256;
    /** A tap selects the nearest pin within this distance, in dp. */
    private static final float PIN_TOUCH_RADIUS_DP = 24;

    private static boolean preserveGLContext;

    // Set through the holder.
    SKMapSurfaceCreatedListener surfaceCreatedListener;
    SKAnnotationListener annotationListener;
    SKMapTapListener tapListener;
    SKMapRegionChangedListener regionChangedListener;

    private final SKMapSettings mapSettings = new SKMapSettings();
    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<Integer, SKAnnotation>();
    private final Map<Integer, SKPolyline> overlays = new LinkedHashMap<Integer, SKPolyline>();
    private final GestureDetector gestureDetector;
    private SKCoordinate center = new SKCoordinate();
    private float zoomLevel;
    private float heading;
    private float bearing;
    private boolean headingIndicatorShown;
    private SKCurrentPositionIconArrowType currentPositionIcon;

    public SKMapSurfaceView(Context context) {
        this(context, null);
    }

    public SKMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SKAnnotation annotation = annotationAt(e.getX(), e.getY());
                if (annotation != null) {
                    if (annotationListener != null) {
                        annotationListener.onAnnotationSelected(annotation);
                    }
                } else if (tapListener != null) {
                    tapListener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
                }
            }
        });
    }

    /**
     * This view has no GL surface or context, so the flag is only stored and never read, while in
     * the SDK it keeps the GL context when the map pauses.
     */
    public static void setPreserveGLContext(boolean preserve) {
        preserveGLContext = preserve;
    }

    /**
     * This view never calls the surface-created listener itself, unlike the SDK, which calls it
     * once the map surface is ready.
     */
    public SKMapSurfaceCreatedListener getMapSurfaceCreatedListener() {
        return surfaceCreatedListener;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    // Pins, by unique id; the very instance added is kept. A null pin is ignored.

    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        if (annotation != null) {
            annotations.put(annotation.getUniqueID(), annotation);
        }
    }

    public void updateAnnotation(SKAnnotation annotation) {
        if (annotations.containsKey(annotation.getUniqueID())) {
            annotations.put(annotation.getUniqueID(), annotation);
        }
    }

    public void deleteAnnotation(int uniqueId) {
        annotations.remove(uniqueId);
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
    }

    /** For tests: the pins, in the order added. */
    public List<SKAnnotation> getAnnotations() {
        return new ArrayList<SKAnnotation>(annotations.values());
    }

    // Line overlays, by identifier.

    public void addPolyline(SKPolyline polyline) {
        overlays.put(polyline.getIdentifier(), polyline);
    }

    public void clearOverlay(int identifier) {
        overlays.remove(identifier);
    }

    public void clearAllOverlays() {
        overlays.clear();
    }

    /** For tests: the line overlays, in the order added. */
    public List<SKPolyline> getPolylines() {
        return new ArrayList<SKPolyline>(overlays.values());
    }

    // Camera

    public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
        // The animate flag is ignored, and the move is immediate, as in animateToLocation.
        moveCamera(region.getCenter(), region.getZoomLevel());
    }

    /**
     * durationMs is ignored: the camera jumps at once and keeps its zoom, and the region listener
     * gets start, change and end in one synchronous call instead of over an animation.
     */
    public void animateToLocation(SKCoordinate location, int durationMs) {
        moveCamera(location, zoomLevel);
    }

    /** Centres the box and takes the largest zoom at which it fits inside the padding. */
    public void fitBoundingBox(SKBoundingBox box, int padLeft, int padTop, int padRight, int padBottom) {
        double left = lonToX(box.getTopLeft().getLongitude(), TILE_SIZE);
        double right = lonToX(box.getBottomRight().getLongitude(), TILE_SIZE);
        double top = latToY(box.getTopLeft().getLatitude(), TILE_SIZE);
        double bottom = latToY(box.getBottomRight().getLatitude(), TILE_SIZE);
        double width = Math.max(1, viewWidth() - padLeft - padRight);
        double height = Math.max(1, viewHeight() - padTop - padBottom);
        // A box of no extent gives an infinite zoom, which the zoom limits cap.
        double zoom = Math.min(log2(width / (right - left)), log2(height / (bottom - top)));
        moveCamera(new SKCoordinate(yToLat((top + bottom) / 2, TILE_SIZE), xToLon((left + right) / 2, TILE_SIZE)),
                (float) zoom);
    }

    /** The box this view shows at the region's centre and zoom. */
    public SKBoundingBox getBoundingBoxForRegion(SKCoordinateRegion region) {
        double world = TILE_SIZE * Math.pow(2, region.getZoomLevel());
        double x = lonToX(region.getCenter().getLongitude(), world);
        double y = latToY(region.getCenter().getLatitude(), world);
        double halfWidth = viewWidth() / 2.0;
        double halfHeight = viewHeight() / 2.0;
        return new SKBoundingBox(
                new SKCoordinate(yToLat(y - halfHeight, world), xToLon(x - halfWidth, world)),
                new SKCoordinate(yToLat(y + halfHeight, world), xToLon(x + halfWidth, world)));
    }

    public SKCoordinate getMapCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public SKCoordinate pointToCoordinate(SKScreenPoint point) {
        double world = TILE_SIZE * Math.pow(2, zoomLevel);
        double x = lonToX(center.getLongitude(), world) + point.getX() - viewWidth() / 2.0;
        double y = latToY(center.getLatitude(), world) + point.getY() - viewHeight() / 2.0;
        return new SKCoordinate(yToLat(y, world), xToLon(x, world));
    }

    // Heading and position icon: kept only.

    public void reportNewHeading(float heading) {
        this.heading = heading;
    }

    public void showHeadingIndicator(boolean show) {
        this.headingIndicatorShown = show;
    }

    /**
     * Only stored: nothing rotates, and pointToCoordinate and tap hit-testing treat the map as
     * north-up whatever bearing is set, where the SDK turns the map.
     */
    public void animateToBearing(float bearing, boolean animate, int durationMs) {
        this.bearing = bearing;
    }

    public void setCurrentPositionIcon(SKCurrentPositionIconArrowType icon) {
        this.currentPositionIcon = icon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags and pinches neither pan nor zoom the camera here, unlike the SDK's map; only
        // single taps, double taps and long presses reach the listeners, and the camera moves only
        // through the methods above.
        return gestureDetector.onTouchEvent(event);
    }

    private void moveCamera(SKCoordinate newCenter, float newZoom) {
        center = new SKCoordinate(newCenter.getLatitude(), newCenter.getLongitude());
        zoomLevel = Math.max(mapSettings.minZoom, Math.min(mapSettings.maxZoom, newZoom));
        if (regionChangedListener != null) {
            SKCoordinateRegion region = new SKCoordinateRegion(center, zoomLevel);
            regionChangedListener.onMapRegionChangeStarted(region);
            regionChangedListener.onMapRegionChanged(region);
            regionChangedListener.onMapRegionChangeEnded(region);
        }
    }

    private SKAnnotation annotationAt(float px, float py) {
        double world = TILE_SIZE * Math.pow(2, zoomLevel);
        double originX = lonToX(center.getLongitude(), world) - viewWidth() / 2.0;
        double originY = latToY(center.getLatitude(), world) - viewHeight() / 2.0;
        double best = PIN_TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
        SKAnnotation nearest = null;
        for (SKAnnotation annotation : annotations.values()) {
            SKCoordinate location = annotation.getLocation();
            if (location == null) {
                continue;
            }
            double distance = Math.hypot(lonToX(location.getLongitude(), world) - originX - px,
                    latToY(location.getLatitude(), world) - originY - py);
            if (distance <= best) {
                best = distance;
                nearest = annotation;
            }
        }
        return nearest;
    }

    /** Before layout the view is taken to fill the screen. */
    private int viewWidth() {
        return Math.max(1, getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
    }

    private int viewHeight() {
        return Math.max(1, getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static double lonToX(double lon, double world) {
        return (lon + 180) / 360 * world;
    }

    private static double latToY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static double xToLon(double x, double world) {
        return x / world * 360 - 180;
    }

    private static double yToLat(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
