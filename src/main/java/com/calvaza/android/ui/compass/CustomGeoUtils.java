package com.calvaza.android.ui.compass;

import com.calvaza.android.entity.GeoPoint;

/**
 * GEO Related Util functions.
 */
public class CustomGeoUtils {

    /**
     * Earth radius in km
     */
    private static final int EARTH_RADIUS_KM = 6371;

    public static int MILLION = 1000000;

    /**
     * Returns the distance between 2 point (latitude,longitude)
     *
     * @param lat1: Origin Latitude
     * @param lon1: Origin Longitude
     * @param lat2: Destination Latitude
     * @param lon2: Destination Longitude
     * @return the distance in kilometers between the origin and destination points
     */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dlLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double sinLat1 = Math.sin(lat1);
        double cosLat1 = Math.cos(lat1);
        double sinLat2 = Math.sin(lat2);
        double cosLat2 = Math.cos(lat2);

        // Spherical law of cosines; rounding can take the cosine of close points just above 1
        return EARTH_RADIUS_KM * Math.acos(Math.min(1, sinLat1 * sinLat2 + cosLat1 * cosLat2 * Math.cos(dlLon)));
    }

    /**
     * Returns the distance (in kilometers) between origin and destination geo points
     *
     * @param a: Origin GeoPoint
     * @param b: Destination GeoPoint
     * @return the distance in kilometers between the geo points
     */
    public static double distanceKm(GeoPoint a, GeoPoint b) {
        double lat1 = (double) (a.getLatitudeE6()) / MILLION;
        double lon1 = (double) (a.getLongitudeE6()) / MILLION;
        double lat2 = (double) (b.getLatitudeE6()) / MILLION;
        double lon2 = (double) (b.getLongitudeE6()) / MILLION;
        return distanceKm(lat1, lon1, lat2, lon2);
    }

    /**
     * Returns the bearing angle between origin and destination geo points
     *
     * @param a: Origin GeoPoint
     * @param b: Destination GeoPoint
     * @return the bearing angle [0,360]
     */
    public static double bearing(GeoPoint a, GeoPoint b) {
        double lat1 = (double) (a.getLatitudeE6()) / MILLION;
        double lon1 = (double) (a.getLongitudeE6()) / MILLION;
        double lat2 = (double) (b.getLatitudeE6()) / MILLION;
        double lon2 = (double) (b.getLongitudeE6()) / MILLION;
        return bearing(lat1, lon1, lat2, lon2);
    }

    /**
     * Returns the bearing angle between origin and destination coordinates
     *
     * @param lat1: Origin Latitude
     * @param lon1: Origin Longitude
     * @param lat2: Destination Latitude
     * @param lon2: Destination Longitude
     * @return the bearing angle [0,360]
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {

        double dLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return radToBearing(Math.atan2(y, x));
    }

    public static double radToBearing(double rad) {
        return (Math.toDegrees(rad) + 360) % 360;
    }

}
