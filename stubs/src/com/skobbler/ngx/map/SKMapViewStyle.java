/* Stand-in for the offline map SDK (com.skobbler.ngx): the map style files, only kept. */
package com.skobbler.ngx.map;

public class SKMapViewStyle {

    private final String resourceFolderPath;
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }
}
