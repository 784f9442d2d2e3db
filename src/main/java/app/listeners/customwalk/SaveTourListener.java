/*
 * Saves the tour as soon as the button is clicked, with no confirmation prompt, unlike
 * SaveChangesDialogListener, which asks first.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;

public final class SaveTourListener implements View.OnClickListener {
    public final CWActivity activity;
    public SaveTourListener(CWActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.saveTour();
    }
}
