/* Stand-in for the offline map SDK (com.skobbler.ngx): the map scale settings, only kept (nothing is drawn). */
package com.skobbler.ngx.map;

import com.skobbler.ngx.util.SKDistanceUnitType;

public class SKMapScaleView {

    private int lighterColor;
    private boolean fadeOutEnabled;
    private SKDistanceUnitType distanceUnit;

    public void setLighterColor(int lighterColor) {
        this.lighterColor = lighterColor;
    }

    public void setFadeOutEnabled(boolean fadeOutEnabled) {
        this.fadeOutEnabled = fadeOutEnabled;
    }

    public void setDistanceUnit(SKDistanceUnitType distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
