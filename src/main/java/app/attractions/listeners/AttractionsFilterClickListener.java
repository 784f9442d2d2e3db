/*
 * Toggles the activity's must-see-only filter from a dialog button. It then filters the sight list
 * again with the current search text and redraws the list from the top.
 */
package app.attractions.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.attractions.AttractionsActivity;

public class AttractionsFilterClickListener implements View.OnClickListener {
    public final AttractionsActivity activity;
    public final Dialog dialog;

    public AttractionsFilterClickListener(AttractionsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.mustSeeOnly = !activity.mustSeeOnly;
        activity.resetFilter();
        activity.sightFilter.filter(activity.searchField.getText()
                .toString());
        // Selection goes back to the first row, because the filtered list may now be shorter than
        // the old position.
        activity.selectedPosition = 0;
        activity.configureListView();
    }
}
