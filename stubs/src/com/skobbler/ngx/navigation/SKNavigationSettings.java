/* Stand-in for the offline map SDK (com.skobbler.ngx): navigation settings, only kept. */
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.util.SKDistanceUnitType;

public class SKNavigationSettings {

    public enum SKNavigationType {
        /**
         * This stub offers only REAL, while the SDK's SKNavigationType also has SIMULATION.
         */
        REAL
    }

    public enum SKNavigationMode {
        PEDESTRIAN, CAR, BIKE
    }

    private boolean showRealGPSPositions;
    private SKNavigationType navigationType;
    private boolean ccpAsCurrentPosition;
    private float positionerVerticalAlignment;
    private float positionerHorizontalAlignment;
    private SKNavigationMode navigationMode;
    private SKDistanceUnitType distanceUnit;

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setNavigationType(SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setCcpAsCurrentPosition(boolean ccpAsCurrentPosition) {
        this.ccpAsCurrentPosition = ccpAsCurrentPosition;
    }

    public void setPositionerVerticalAlignment(float positionerVerticalAlignment) {
        this.positionerVerticalAlignment = positionerVerticalAlignment;
    }

    public void setPositionerHorizontalAlignment(float positionerHorizontalAlignment) {
        this.positionerHorizontalAlignment = positionerHorizontalAlignment;
    }

    public void setNavigationMode(SKNavigationMode navigationMode) {
        this.navigationMode = navigationMode;
    }

    public void setDistanceUnit(SKDistanceUnitType distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
