/*
 * Button handler that only dismisses the given dialog, for example a Cancel choice on the track
 * screen.
 */
package app.tracks.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.main.tracks.TrackMapViewActivity;

public class DismissDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public DismissDialogListener(TrackMapViewActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
