/* Stand-in for the offline map SDK (com.skobbler.ngx): library settings, only kept. */
package com.skobbler.ngx;

import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

/**
 * Nothing reads these fields, so paths, map version and connectivity mode change nothing here,
 * whereas the SDK initialises with them.
 */
public class SKMapsInitSettings {

    private int requestedMapVersion;
    private SKMapViewStyle currentMapViewStyle;
    private String mapResourcesPath;
    private SKAdvisorSettings advisorSettings;
    private String preinstalledMapsPath;
    private int connectivityMode;
    private String mapDetailLevel;

    public void setRequestedMapVersion(int requestedMapVersion) {
        this.requestedMapVersion = requestedMapVersion;
    }

    public void setCurrentMapViewStyle(SKMapViewStyle currentMapViewStyle) {
        this.currentMapViewStyle = currentMapViewStyle;
    }

    public void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }

    public void setConnectivityMode(int connectivityMode) {
        this.connectivityMode = connectivityMode;
    }

    public void setMapDetailLevel(String mapDetailLevel) {
        this.mapDetailLevel = mapDetailLevel;
    }
}
