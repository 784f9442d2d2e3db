/*
 * Handles taps in the start-point list by moving the tapped sight to index 0 and then refreshing
 * the activity's sight display.
 */
package app.listeners.customwalk;

import android.view.View;
import android.widget.AdapterView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.custom_walk.CWSelectStartPointActivity;

public final class StartPointItemClickListener implements AdapterView.OnItemClickListener {
    public final CWSelectStartPointActivity activity;

    public StartPointItemClickListener(CWSelectStartPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Move the tapped sight to the top so it becomes the start point
        if (position != 0) {
            // Removing the sight and inserting it at 0 shifts the sights that were before it down
            // one. Tapping index 2 of A, B, C gives C, A, B. A tap on index 0 is skipped because
            // that sight is already first.
            Sight item = this.activity.sightAdapter.getItem(position);
            this.activity.sightAdapter.remove(item);
            this.activity.sightAdapter.insert(item, 0);
            this.activity.refreshSights();
        }
    }
}
