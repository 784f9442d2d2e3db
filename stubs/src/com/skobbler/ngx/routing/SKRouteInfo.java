/* Stand-in for the offline map SDK (com.skobbler.ngx): a calculated route (id, length, duration). */
package com.skobbler.ngx.routing;

public class SKRouteInfo {

    private final int routeID;
    private final int distance;
    private final int estimatedTime;

    /**
     * @param distance      in metres
     * @param estimatedTime in seconds
     */
    public SKRouteInfo(int routeID, int distance, int estimatedTime) {
        this.routeID = routeID;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public int getRouteID() {
        return routeID;
    }

    /** In metres. */
    public int getDistance() {
        return distance;
    }

    /** In seconds. */
    public int getEstimatedTime() {
        return estimatedTime;
    }
}
