/* Stand-in for the offline map SDK (com.skobbler.ngx): a route via point. */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKViaPoint {

    private final int index;
    private final SKCoordinate position;

    public SKViaPoint(int index, SKCoordinate position) {
        this.index = index;
        this.position = position;
    }

    public SKCoordinate getPosition() {
        return position;
    }
}
