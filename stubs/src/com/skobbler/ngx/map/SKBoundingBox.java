/* Stand-in for the offline map SDK (com.skobbler.ngx): a latitude/longitude box. */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKBoundingBox {

    private final SKCoordinate topLeft;
    private final SKCoordinate bottomRight;

    /** The corners may come in any order (the app passes min, max): the box is their extent. */
    public SKBoundingBox(SKCoordinate topLeft, SKCoordinate bottomRight) {
        this.topLeft = new SKCoordinate(Math.max(topLeft.getLatitude(), bottomRight.getLatitude()),
                Math.min(topLeft.getLongitude(), bottomRight.getLongitude()));
        this.bottomRight = new SKCoordinate(Math.min(topLeft.getLatitude(), bottomRight.getLatitude()),
                Math.max(topLeft.getLongitude(), bottomRight.getLongitude()));
    }

    public SKCoordinate getTopLeft() {
        return topLeft;
    }

    public SKCoordinate getBottomRight() {
        return bottomRight;
    }
}
