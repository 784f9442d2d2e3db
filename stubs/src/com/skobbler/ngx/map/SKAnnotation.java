/* Stand-in for the offline map SDK (com.skobbler.ngx): a map pin (id, position, view). */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

    private int uniqueID;
    private SKCoordinate location;
    private SKAnnotationView annotationView;

    public SKAnnotation() {
    }

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public SKAnnotationView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }
}
