/*
 * Toggles the start-point list between edit and normal mode by changing the mode flag, the button
 * label and drag support together, then redrawing the list.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectStartPointActivity;

public final class EditModeToggleListener implements View.OnClickListener {
    public final CWSelectStartPointActivity activity;

    public EditModeToggleListener(CWSelectStartPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Leaving edit mode turns drag reordering off and labels the button "Edit". Entering edit
        // mode turns drag on and labels it "Done".
        if (activity.editMode) {
            this.activity.editMode = false;
            this.activity.editButton.setText("Edit");
            this.activity.listView.setDragEnabled(false);
            // The adapter is notified after editMode changes, so the rows are rebuilt in the new
            // mode.
            this.activity.sightAdapter.notifyDataSetChanged();
        } else {
            this.activity.editMode = true;
            this.activity.editButton.setText("Done");
            this.activity.listView.setDragEnabled(true);
            this.activity.sightAdapter.notifyDataSetChanged();
        }
    }
}
