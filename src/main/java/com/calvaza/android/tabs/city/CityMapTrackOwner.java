package com.calvaza.android.tabs.city;

/**
 * A track-save listener that knows the city map it was made on, so that ClearTrackRunnable can
 * clear the saved track from that map.
 */
public abstract class CityMapTrackOwner implements CityOsmMapActivity.TrackSaveTask.TrackSaveListener {
    public final CityOsmMapActivity activity;

    protected CityMapTrackOwner(CityOsmMapActivity activity) {
        this.activity = activity;
    }
}
