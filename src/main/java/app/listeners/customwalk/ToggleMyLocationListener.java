/*
 * Button handler that flips the map's my-location feature, disabling it when the activity reports
 * it on and enabling it otherwise.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public final class ToggleMyLocationListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public ToggleMyLocationListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View pView) {
        // The activity's myLocationEnabled flag picks the branch, and this listener never changes
        // that flag itself.
        if (this.activity.myLocationEnabled)
            this.activity.disableMyLocationOnMap();
        else
            this.activity.enableMyLocation();
    }
}
