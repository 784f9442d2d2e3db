/*
 * Sorts the sights by category when its dialog button is clicked. It also closes the dialog,
 * redraws the list from the first row and stores 3 as the last sorting.
 */
package app.attractions.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.attractions.AttractionsActivity;

import java.util.Collections;

public class AttractionsSortByCategoryListener implements View.OnClickListener {
    public final AttractionsActivity activity;
    public final Dialog dialog;

    public AttractionsSortByCategoryListener(AttractionsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The name sort runs first. If the adapter holds this same list, its stable sort then
        // leaves sights of one category in name order.
        Collections.sort(activity.sights, activity.nameComparator);
        activity.sightAdapter.sort(activity.categoryComparator);
        activity.selectedPosition = 0;
        activity.configureListView();
        activity.sortSettings.setLastSorting(3);
    }
}
