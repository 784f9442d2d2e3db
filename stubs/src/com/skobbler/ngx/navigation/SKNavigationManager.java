/* Stand-in for the offline map SDK (com.skobbler.ngx): turn-by-turn guidance; keeps what it is given and guides nowhere. */
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.map.SKMapSurfaceView;

public class SKNavigationManager {

    private static final SKNavigationManager instance = new SKNavigationManager();

    private SKMapSurfaceView mapView;
    private SKNavigationListener navigationListener;
    private SKNavigationSettings navigationSettings;
    private boolean navigating;

    public static SKNavigationManager getInstance() {
        return instance;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void startNavigation(SKNavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
        this.navigating = true;
    }

    public void stopNavigation() {
        this.navigating = false;
    }

    /** For tests: whether guidance was started and not stopped since. */
    public boolean isNavigating() {
        return navigating;
    }
}
