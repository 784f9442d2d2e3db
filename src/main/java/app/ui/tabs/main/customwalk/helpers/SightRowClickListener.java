/*
 * Each row of the attraction-selection list gets its own listener bound to one Sight. On a click
 * it reaches the activity through the adapter, picks the detail screen by the sight's kind and
 * starts it.
 */
package app.ui.tabs.main.customwalk.helpers;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

/**
 * Opens the detail screen of the tapped sight row, as SightItemClickListener does.
 */
public class SightRowClickListener implements View.OnClickListener {
    /**
     * Kept only to reach the owning activity at click time.
     */
    public final CWSelectAttractionsActivity.SightAdapter adapter;
    public final Sight sight;

    public SightRowClickListener(CWSelectAttractionsActivity.SightAdapter adapter, Sight sight) {
        this.adapter = adapter;
        this.sight = sight;
    }

    @Override
    public void onClick(View v) {
        CWSelectAttractionsActivity activity = adapter.getActivity();
        Intent intent;
        // Custom sights open in CsLocViewActivity and all others in SfgAllaTixViewActivity. Both
        // receive the id under the same key.
        if (sight.isCustomSight()) {
            intent = new Intent(activity, CsLocViewActivity.class);
        } else {
            intent = new Intent(activity, SfgAllaTixViewActivity.class);
        }
        intent.putExtra("sightId", sight.getSightId());
        activity.startActivity(intent);
    }
}
