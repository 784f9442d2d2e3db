/*
 * Moves to the next step of building a custom walk. If the shared custom tour has fewer than two
 * sights, it shows an OK dialog with the minimum-count message. Otherwise it opens the start-point
 * screen for a result.
 */
package app.listeners.customwalk;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

public final class StartRouteClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public StartRouteClickListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tour comes from a static field on CWActivity, so it must be set up before this
        // click. Request code 0 marks the result from the start-point screen.
        if (CWActivity.customTour.getTourSights().size() < 2)
            Utils.showBasicOkDialog(null, this.activity.getString(R.string.cs_minimum_num_sights), this.activity);
        else
            this.activity.startActivityForResult(new Intent(this.activity, CWSelectStartPointActivity.class), 0);
    }
}
