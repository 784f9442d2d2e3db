/*
 * Applies mode 1 through the static filterAnnotations; it reads the search view's text on each
 * click, so the filter uses the text typed at that moment.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class DisplayMustSeeListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public DisplayMustSeeListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.sortMapDialog.dismiss();
        CWSelectAttractionsActivity.filterAnnotations(
            activity,
            1,
            activity.searchView.getQuery().toString().toLowerCase());
    }
}
