/* Stand-in for the offline map SDK (com.skobbler.ngx): told when a pin is tapped. */
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKAnnotation;

public interface SKAnnotationListener {

    void onAnnotationSelected(SKAnnotation annotation);
}
