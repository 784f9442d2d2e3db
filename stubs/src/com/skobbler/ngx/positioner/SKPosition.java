/* Stand-in for the offline map SDK (com.skobbler.ngx): a position fix (its coordinate). */
package com.skobbler.ngx.positioner;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {

    private final SKCoordinate coordinate;

    public SKPosition(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public SKPosition(double latitude, double longitude) {
        this.coordinate = new SKCoordinate(latitude, longitude);
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }
}
