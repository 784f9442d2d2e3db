package app.citymap.listeners;

import com.calvaza.android.tabs.city.CityMapTrackOwner;
import com.calvaza.android.tabs.main.MainActivity;

/**
 * Clears the recorded track from the owner's map, then sets MainActivity.needsRefresh.
 */
public class ClearTrackRunnable implements Runnable {
    public final CityMapTrackOwner owner;

    public ClearTrackRunnable(CityMapTrackOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.clearTrackOnMap();
        MainActivity.needsRefresh = true;
    }
}
