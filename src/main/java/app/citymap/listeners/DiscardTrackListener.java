/*
 * Discards a just-recorded track: it clears the track from the map and then closes the save-track
 * dialog it was given.
 */
package app.citymap.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;

public class DiscardTrackListener implements View.OnClickListener {
    public final CityOsmMapActivity activity;
    public final Dialog dialog;

    public DiscardTrackListener(CityOsmMapActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.clearTrackOnMap();
        dialog.dismiss();
    }
}
