package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class ShowAllSightsListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public ShowAllSightsListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Dismisses the list sort dialog, then refilters the current query with filter mode 0 and
        // sort 4 (by name).
        activity.sortListDialog.dismiss();
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            0,
            4);
    }
}
