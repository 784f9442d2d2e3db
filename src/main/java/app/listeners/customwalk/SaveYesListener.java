/*
 * The "Yes" button of the save prompt: it cancels the dialog first and then saves the tour on the
 * custom-walk activity.
 */
package app.listeners.customwalk;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;

public final class SaveYesListener implements DialogInterface.OnClickListener {
    public final CWActivity activity;
    public SaveYesListener(CWActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.saveTour();
    }
}
