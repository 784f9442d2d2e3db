/*
 * Runs when the name option is tapped: the dialog closes first, then the adapter is reordered with
 * the activity's nameComparator, the list is rebuilt from its first row, and the choice is saved.
 */
package app.attractions.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.attractions.AttractionsActivity;

/**
 * Sorts sights by name, moves the selection to the first row and records sort option 1.
 */
public class AttractionsSortByNameListener implements View.OnClickListener {
    public final AttractionsActivity activity;
    public final Dialog dialog;

    public AttractionsSortByNameListener(AttractionsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.sightAdapter.sort(activity.nameComparator);
        // Reset before configureListView, so the rebuilt list starts at its top row.
        activity.selectedPosition = 0;
        activity.configureListView();
        // 1 is the name sort; the category listener stores 3.
        activity.sortSettings.setLastSorting(1);
    }
}
