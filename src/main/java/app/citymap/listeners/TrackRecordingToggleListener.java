/*
 * Starts or stops track recording from the find-me dialog by flipping the activity's
 * trackingActive flag. Stopping opens a save dialog whose yes and no buttons lead to saving or
 * discarding, and restores the camera, find-me and track buttons. Starting happens only if the
 * location check succeeds, and it starts a fresh track.
 */
package app.citymap.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.u31.R;

public class TrackRecordingToggleListener implements View.OnClickListener {
    public final CityOsmMapActivity activity;

    public TrackRecordingToggleListener(CityOsmMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findMeDialog.dismiss();
        if (activity.trackingActive) {
            activity.trackingActive = false;
            // The dialog cannot be cancelled by back or by an outside touch, so the user must
            // choose save or discard.
            final Dialog dialogSaveTrack = new Dialog(activity, R.style.CustomDialogTheme);
            dialogSaveTrack.setCancelable(false);
            dialogSaveTrack.setCanceledOnTouchOutside(false);
            dialogSaveTrack.setContentView(R.layout.dialog_save_track);
            dialogSaveTrack.show();
            dialogSaveTrack.findViewById(R.id.yes_dialog_button)
                    .setOnClickListener(new SaveTrackConfirmListener(activity, dialogSaveTrack));
            dialogSaveTrack.findViewById(R.id.no_dialog_button)
                    .setOnClickListener(new DiscardTrackListener(activity, dialogSaveTrack));
            activity.findViewById(R.id.cameraButt).setVisibility(View.GONE);
            activity.findMeButton.setEnabled(true);
            activity.trackMeButton.setText(activity.getString(R.string.start_track_me));
        } else if (activity.checkLocationAndEnable()) {
            activity.trackingActive = true;
            // Coordinates and distance are reset first, so the length check at save time sees only
            // this recording.
            activity.trackCoordinates.clear();
            activity.trackDistance = 0;
            activity.findViewById(R.id.cameraButt).setVisibility(View.VISIBLE);
            activity.findMeButton.setEnabled(false);
            activity.trackMeButton.setText(activity.getString(R.string.end_track_me));
        }
    }
}
