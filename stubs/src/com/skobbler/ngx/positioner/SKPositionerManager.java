/* Stand-in for the offline map SDK (com.skobbler.ngx): the positioner; keeps the last position reported. */
package com.skobbler.ngx.positioner;

public class SKPositionerManager {

    private static final SKPositionerManager instance = new SKPositionerManager();

    private SKPosition currentPosition;

    public static SKPositionerManager getInstance() {
        return instance;
    }

    public void reportNewGPSPosition(SKPosition position) {
        this.currentPosition = position;
    }
}
