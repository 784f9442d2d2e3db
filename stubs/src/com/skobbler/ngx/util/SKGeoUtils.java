/* Stand-in for the offline map SDK (com.skobbler.ngx): geographic computations. */
package com.skobbler.ngx.util;

import com.skobbler.ngx.SKCoordinate;

public class SKGeoUtils {

    private static final double EARTH_RADIUS_M = 6371000;

    /** The great-circle (haversine) distance in metres. */
    public static double calculateAirDistanceBetweenCoordinates(SKCoordinate first, SKCoordinate second) {
        double lat1 = Math.toRadians(first.getLatitude());
        double lat2 = Math.toRadians(second.getLatitude());
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(second.getLongitude() - first.getLongitude()) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
