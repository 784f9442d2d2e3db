/* Stand-in for the offline map SDK (com.skobbler.ngx): navigation events (the stand-in sends none). */
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.navigation.SKNavigationState.SKStreetType;

public interface SKNavigationListener {

    void onDestinationReached();

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean speedExceeded);

    void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded);

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onReRoutingStarted();

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceRoadInfo,
            SKStreetType streetType, double longitude, double latitude);

    void onViaPointReached(int index);

    void onTunnelEvent(boolean tunnelEntered);

    /** Not every implementer defines it. */
    default void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged,
            SKNavigationState navigationState) {
    }
}
