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
        // Keeps the activity's current sortMode and applies filter 4 to the current query after
        // closing the list sort dialog.
        activity.sortListDialog.dismiss();
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            activity.sortMode,
            4);
    }
}
