/* Stand-in for the offline map SDK (com.skobbler.ngx): told when the map surface is ready. */
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKMapViewHolder;

public interface SKMapSurfaceCreatedListener {

    void onSurfaceCreated(SKMapViewHolder mapHolder);
}
