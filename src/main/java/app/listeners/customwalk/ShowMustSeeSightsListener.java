package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class ShowMustSeeSightsListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public ShowMustSeeSightsListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.sortListDialog.dismiss();
        // Dismisses the list sort dialog, then refilters the current query with filter mode 1 and
        // sort 4 (by name).
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            1,
            4);
    }
}
