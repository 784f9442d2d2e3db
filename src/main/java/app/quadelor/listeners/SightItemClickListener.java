/*
 * Opens the detail screen for a sight tapped in the tour's list. Custom sights open
 * CsLocViewActivity and the others open SfgAllaTixViewActivity; both get the id under "sightId".
 */
package app.quadelor.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

public class SightItemClickListener implements AdapterView.OnItemClickListener {
    private final QuadeLorViewBaseActivity activity;

    public SightItemClickListener(QuadeLorViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List rows are one ahead of sights indexes: tapping row 1 opens sights[0].
        int sightId = activity.sights.get(position - 1).getSightId();
        Intent intent;
        if (activity.sights.get(position - 1).isCustomSight()) {
            intent = new Intent(activity, CsLocViewActivity.class);
            intent.putExtra("sightId", sightId);
        } else {
            intent = new Intent(activity, SfgAllaTixViewActivity.class);
            intent.putExtra("sightId", sightId);
        }
        activity.startActivity(intent);
    }
}
