/*
 * Stand-in for the offline map SDK (com.skobbler.ngx): the layout that holds the map view and the
 * callout. Each onResume() reports the map surface as created to the registered listener.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;

public class SKMapViewHolder extends FrameLayout {

    public enum SKAttributionPosition {
        BOTTOM_MIDDLE
    }

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private final SKMapScaleView scaleView = new SKMapScaleView();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean scaleViewEnabled;
    private int[] scaleViewPosition;
    private SKAttributionPosition attributionPosition;

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context);
        addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        calloutView = new SKCalloutView(context);
        addView(calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        mapSurfaceView.surfaceCreatedListener = listener;
    }

    public void setMapAnnotationListener(SKAnnotationListener listener) {
        mapSurfaceView.annotationListener = listener;
    }

    public void setMapTapListener(SKMapTapListener listener) {
        mapSurfaceView.tapListener = listener;
    }

    public void setMapRegionChangedListener(SKMapRegionChangedListener listener) {
        mapSurfaceView.regionChangedListener = listener;
    }

    /** A surface creation still pending from onResume() is dropped. */
    public void onPause() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Posts onSurfaceCreated(this) to the listener registered by then, on the main thread. */
    public void onResume() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapSurfaceView.surfaceCreatedListener != null) {
                    mapSurfaceView.surfaceCreatedListener.onSurfaceCreated(SKMapViewHolder.this);
                }
            }
        });
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public SKMapScaleView getScaleView() {
        return scaleView;
    }

    public boolean isScaleViewEnabled() {
        return scaleViewEnabled;
    }

    /**
     * Only stores the flag and no scale is drawn, whereas in the SDK enabling it shows the scale
     * view on the map.
     */
    public void setScaleViewEnabled(boolean enabled) {
        this.scaleViewEnabled = enabled;
    }

    /**
     * The margins and layout rules are only kept in an array and nothing is placed with them,
     * unlike the SDK's scale view.
     */
    public void setScaleViewPosition(int marginLeft, int marginBottom, int firstRule, int secondRule) {
        this.scaleViewPosition = new int[] { marginLeft, marginBottom, firstRule, secondRule };
    }

    public void setAttributionsLayout(Context context, SKAttributionPosition position) {
        this.attributionPosition = position;
    }
}
