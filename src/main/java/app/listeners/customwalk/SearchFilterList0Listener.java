package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class SearchFilterList0Listener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public SearchFilterList0Listener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Dismisses the list sort dialog, then refilters the current query with sort mode 0 and
        // filter 4.
        activity.sortListDialog.dismiss();
        activity.sightAdapter.filterAndSort(
            activity.searchView.getQuery().toString().toLowerCase(),
            0,
            4);
    }
}
