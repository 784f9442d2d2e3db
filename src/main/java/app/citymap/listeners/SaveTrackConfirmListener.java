/*
 * Handles the confirm button of the save-track dialog. After closing the dialog it either asks for
 * a track name, or, for a track that is too short, clears it from the map and shows an alert.
 */
package app.citymap.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.util.Utils;

public class SaveTrackConfirmListener implements View.OnClickListener {
    public final CityOsmMapActivity activity;
    public final Dialog dialog;

    public SaveTrackConfirmListener(CityOsmMapActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // tracks without points or shorter than 50 are discarded
        if (activity.trackCoordinates.size() < 1 || activity.trackDistance < 50.0) {
            activity.clearTrackOnMap();
            Utils.showAlertDialog(activity, "Can not save your track, it is too short");
        }
        else {
            // Here the track is kept for the naming step, unlike the short-track branch, which
            // clears the map first.
            activity.showSetTrackNameDialog();
        }
    }
}
