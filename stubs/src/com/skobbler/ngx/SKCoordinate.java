/* Stand-in for the offline map SDK (com.skobbler.ngx): a latitude/longitude pair in degrees. */
package com.skobbler.ngx;

public class SKCoordinate {

    // Gson stores these two fields under these names (tracks, backups).
    private double latitude;
    private double longitude;

    public SKCoordinate() {
    }

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** A JSON array, latitude first: the app parses it back. */
    @Override
    public String toString() {
        return "[" + latitude + "," + longitude + "]";
    }
}
