package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class SortByNameListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public SortByNameListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Keeps the filter mode held in the activity's sortMode and applies sort 4 (by name) to the
        // current query after closing the list sort dialog.
        activity.sortListDialog.dismiss();
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            activity.sortMode,
            4);
    }
}
