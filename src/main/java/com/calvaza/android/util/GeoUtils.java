/*
 * Converts between Android Locations and the Skobbler SDK's SKCoordinate and SKPosition, measures
 * distances, and tracks whether the device has moved far enough to matter. The static helpers read
 * or set the shared current location through Utils. An instance keeps its own lastLocation, seeded
 * from that current location when built, which isLocationMoved compares against and advances.
 */
package com.calvaza.android.util;

import android.location.Location;

import com.calvaza.android.entity.City;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.util.SKGeoUtils;

/**
 * GEO Related Util functions.
 */

public class GeoUtils
{

    /**
     * Earth radius in km
     */
    private static final int EARTH_RADIUS_KM = 6371;

    private Location lastLocation;

    /**
     * Threshold in metres, the unit that Location.distanceTo returns.
     */
    private final int movedDistance = 20;

    public GeoUtils()
    {
        super();
        this.initLocation();
    }

    public static double distanceKm(final SKCoordinate origin, final SKCoordinate destination)
    {
        // Divides distanceMt by 1000, so 2500 becomes 2.5.
        return GeoUtils.distanceMt(origin, destination) / 1000;
    }

    public static double distanceMt(final SKCoordinate origin, final SKCoordinate destination)
    {
        return SKGeoUtils.calculateAirDistanceBetweenCoordinates(origin, destination);
    }

    public static SKCoordinate getCurrentSKCoordinate()
    {
        // Yields null when Utils has no current location, since makeSKCoordinate maps null to
        // null.
        return GeoUtils.makeSKCoordinate(Utils.getCurrentLocation());
    }

    public static SKPosition getCurrentSKPosition()
    {
        return new SKPosition(Utils.getCurrentLocation());
    }

    public static Location makeLocation(final SKCoordinate coordinate)
    {
        final Location location = new Location("Z");
        location.setLatitude(coordinate.getLatitude());
        location.setLongitude(coordinate.getLongitude());
        return location;
    }

    public static SKCoordinate makeSKCoordinate(final Location location)
    {
        if (null == location)
        {
            return null;
        }
        return new SKCoordinate(location.getLatitude(), location.getLongitude());
    }

    public static void setCurrentCityLocation(final City city)
    {
        final Location location = new Location("Z");
        // Double.parseDouble throws NumberFormatException when the city's centre text is not a
        // number, and the current location is then left unchanged.
        location.setLatitude(Double.parseDouble(city.getCenterLat()));
        location.setLongitude(Double.parseDouble(city.getCenterLon()));
        Utils.setCurrentLocation(location);
    }

    public void initLocation()
    {
        this.lastLocation = Utils.getCurrentLocation();
    }

    public boolean isLocationMoved(final Location location)
    {
        // A null fix is ignored. Otherwise the first fix, or one more than 20 m from lastLocation,
        // is accepted and becomes the new reference; a fix 15 m away returns false and leaves
        // lastLocation as it is, so slow drift still counts once its total passes 20 m.
        if ((null != location) && ((null == this.lastLocation) || (this.lastLocation.distanceTo(location) > this.movedDistance)))
        {
            Utils.showToastDebug("GeoUtils.isLocationMoved() OK");
            this.lastLocation = location;
            return true;
        }
        return false;
    }

    /**
     * Returns the distance in kilometers between the origin and destination
     * points
     * 
     * @param lat1: Origin Latitude
     * @param lon1: Origin Longitude
     * @param lat2: Destination Latitude
     * @param lon2: Destination Longitude
     * @return the distance in kilometers
     */
    public static double distanceKm(final double lat1, final double lon1, final double lat2, final double lon2)
    {
        // Example: (0,0) to (0,1) gives a sum of cos 1°, acos of which is 0.017453 rad, and times
        // 6371 that is about 111.2 km.
        double dlLon = Math.toRadians(lon2 - lon1);
        final double lat1r = Math.toRadians(lat1);
        final double lat2r = Math.toRadians(lat2);

        final double sinLat1 = Math.sin(lat1r);
        final double cosLat1 = Math.cos(lat1r);
        final double sinLat2 = Math.sin(lat2r);
        final double cosLat2 = Math.cos(lat2r);
        dlLon = Math.cos(dlLon);

        // Spherical law of cosines; rounding can take the cosine of close points just above 1
        return GeoUtils.EARTH_RADIUS_KM * Math.acos(Math.min(1, (sinLat1 * sinLat2) + (cosLat1 * cosLat2 * dlLon)));
    }

    public void initLocation(final Location location)
    {
        if (null == location)
        {
            this.lastLocation = Utils.getCurrentLocation();
        }
        else
        {
            this.lastLocation = location;
        }
    }

}
