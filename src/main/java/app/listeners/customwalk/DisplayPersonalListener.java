/*
 * Map filter option that closes the map filter dialog and reapplies the annotation filter in mode
 * 3, using the search box's current text in lower case so the active search is kept.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class DisplayPersonalListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public DisplayPersonalListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.sortMapDialog.dismiss();
        String query = this.activity.searchView.getQuery().toString().toLowerCase();
        CWSelectAttractionsActivity.filterAnnotations(activity, 3, query);
    }
}
