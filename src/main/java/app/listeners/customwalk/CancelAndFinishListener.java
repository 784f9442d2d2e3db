/*
 * Handles the "No" choice of the save-changes prompt: it closes the dialog, sets static flags for
 * a reload and a refresh, and finishes the custom-walk activity without saving.
 */
package app.listeners.customwalk;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;

public final class CancelAndFinishListener implements DialogInterface.OnClickListener {
    public final CWActivity activity;
    public CancelAndFinishListener(CWActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // These flags are static, so they outlive the finishing activity; they are set before
        // finish() is called.
        CWActivity.closedByDialog = true;
        CWActivity.needsReload = true;
        QuadeLorViewBaseActivity.forceRefresh = true;
        activity.finish();
    }
}
