/*
 * Delete button of the track confirmation dialog. It closes the dialog and, when a tour is loaded,
 * deletes that tour's rows from the "tracks" table. It then marks the main screen for refresh and
 * leaves the track view.
 */
package app.tracks.listeners;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.tracks.TrackMapViewActivity;

import app.database.BackupManager;
import app.database.DatabaseHelper;

public class DeleteTrackListener implements View.OnClickListener {
    private final TrackMapViewActivity activity;
    private final Dialog dialog;

    public DeleteTrackListener(TrackMapViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With no tour loaded, the tap only closes the dialog.
        if (activity.tour != null) {
            // Called only for its side effects, since the result is unused; BackupManager.context is
            // read just after.
            BackupManager.getInstance(activity);
            SQLiteDatabase database = null;
            DatabaseHelper helper = null;
            try {
                helper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                database = helper.openDataBase();
                // This writable handle replaces the one from openDataBase and is the one used for
                // the delete.
                database = helper.getWritableDatabase();
                // The track id is turned into a string so it can be passed as the bound "?"
                // argument.
                database.delete("tracks", "trackId = ?", new String[]{"" + activity.tour.getTrackId()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            // Runs even if the delete threw, so the main screen still refreshes and this screen
            // still closes.
            MainActivity.needsRefresh = true;
            activity.onBackPressed();
        }
    }
}
