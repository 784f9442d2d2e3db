package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class SortByCategoryListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public SortByCategoryListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Same as the other list sorts but with sort 6 (by type); the filter mode in sortMode stays
        // whatever the activity currently holds.
        activity.sortListDialog.dismiss();
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            activity.sortMode,
            6);
    }
}
