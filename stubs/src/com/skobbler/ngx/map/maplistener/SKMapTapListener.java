/* Stand-in for the offline map SDK (com.skobbler.ngx): told of taps on the map outside pins. */
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKScreenPoint;

public interface SKMapTapListener {

    void onSingleTap(SKScreenPoint point);

    void onDoubleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);
}
