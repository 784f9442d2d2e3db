/*
 * Sorts the sights by distance from the user when its dialog button is clicked. It also closes the
 * dialog, redraws the list from the first row and stores 5 as the last sorting.
 */
package app.attractions.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.util.Utils;

public class AttractionsSortByDistanceListener implements View.OnClickListener {
    public final AttractionsActivity activity;
    public final Dialog dialog;

    public AttractionsSortByDistanceListener(AttractionsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With no known location the order stays as it was, but 5 is still stored as the last
        // sorting below.
        if (Utils.getCurrentLocation() != null) {
            activity.sightAdapter.sort(activity.distanceComparator);
        }
        activity.selectedPosition = 0;
        activity.configureListView();
        activity.sortSettings.setLastSorting(5);
    }
}
