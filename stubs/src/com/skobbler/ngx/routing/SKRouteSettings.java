/* Stand-in for the offline map SDK (com.skobbler.ngx): what to route, read by SKRouteManager. */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKRouteSettings {

    public enum SKRouteMode {
        PEDESTRIAN, CAR_SHORTEST, BICYCLE_SHORTEST
    }

    SKCoordinate startCoordinate;
    SKCoordinate destinationCoordinate;
    List<SKViaPoint> viaPoints;
    private SKRouteMode routeMode;
    private int maximumReturnedRoutes;
    private boolean requestExtendedPoints;
    private boolean routeExposed;
    private boolean requestAdvices;

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public void setViaPoints(List<SKViaPoint> viaPoints) {
        this.viaPoints = viaPoints;
    }

    /**
     * The mode is only kept: calculateRoute ignores it, so car and pedestrian requests get the
     * same result, unlike the SDK, which routes per mode.
     */
    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
        this.maximumReturnedRoutes = maximumReturnedRoutes;
    }

    public void setRequestExtendedPoints(boolean requestExtendedPoints) {
        this.requestExtendedPoints = requestExtendedPoints;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setRequestAdvices(boolean requestAdvices) {
        this.requestAdvices = requestAdvices;
    }
}
