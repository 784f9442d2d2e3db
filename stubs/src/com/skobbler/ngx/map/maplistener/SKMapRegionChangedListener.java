/* Stand-in for the offline map SDK (com.skobbler.ngx): told when the camera moves. */
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKCoordinateRegion;

public interface SKMapRegionChangedListener {

    void onMapRegionChanged(SKCoordinateRegion region);

    void onMapRegionChangeStarted(SKCoordinateRegion region);

    void onMapRegionChangeEnded(SKCoordinateRegion region);
}
