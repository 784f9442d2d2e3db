/* Stand-in for the offline map SDK (com.skobbler.ngx): map view settings, kept; the zoom limits bound the camera. */
package com.skobbler.ngx.map;

public class SKMapSettings {

    public enum SKMapDisplayMode {
        MODE_2D
    }

    public enum SKHeadingMode {
        NONE, ROUTE, ROTATING_MAP
    }

    private boolean mapZoomingEnabled = true;
    private boolean zoomWithAnchorEnabled;
    private boolean currentPositionShown;
    private boolean followPositions;
    private boolean mapRotationEnabled = true;
    private boolean inertiaRotatingEnabled = true;
    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private SKHeadingMode headingMode = SKHeadingMode.NONE;
    float minZoom = 0;
    float maxZoom = 20;

    /**
     * No stub code reads this or the other flags, so they switch no gesture or display on or off,
     * unlike the SDK; only the zoom limits take effect.
     */
    public void setMapZoomingEnabled(boolean mapZoomingEnabled) {
        this.mapZoomingEnabled = mapZoomingEnabled;
    }

    public void setZoomWithAnchorEnabled(boolean zoomWithAnchorEnabled) {
        this.zoomWithAnchorEnabled = zoomWithAnchorEnabled;
    }

    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
    }

    public void setFollowPositions(boolean followPositions) {
        this.followPositions = followPositions;
    }

    public void setMapRotationEnabled(boolean mapRotationEnabled) {
        this.mapRotationEnabled = mapRotationEnabled;
    }

    public void setInertiaRotatingEnabled(boolean inertiaRotatingEnabled) {
        this.inertiaRotatingEnabled = inertiaRotatingEnabled;
    }

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public void setZoomLimits(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }
}
