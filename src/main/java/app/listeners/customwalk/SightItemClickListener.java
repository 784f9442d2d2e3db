/*
 * Handles a tap on a row of the personal-place list. The row position picks a sight from
 * activity.sights, and that sight's id goes into the intent.
 */
package app.listeners.customwalk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvaza.android.tabs.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;

/**
 * Opens the tapped personal place in CsLocViewActivity, which reads it from the "sightId" extra.
 */
public class SightItemClickListener implements AdapterView.OnItemClickListener {
    private final CsLocManageActivity activity;

    public SightItemClickListener(CsLocManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, CsLocViewActivity.class);
        // position indexes activity.sights directly, so that list must hold the sights in the
        // order the rows show them; otherwise the wrong place opens or get throws
        // IndexOutOfBoundsException.
        intent.putExtra("sightId", activity.sights.get(position).getSightId());
        activity.startActivity(intent);
    }
}
