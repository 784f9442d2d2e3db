package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class SortByDistanceListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public SortByDistanceListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Closes the list sort dialog, then refilters the current query with sort 5 (by distance),
        // keeping the filter mode held in sortMode.
        activity.sortListDialog.dismiss();
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            activity.sortMode,
            5);
    }
}
