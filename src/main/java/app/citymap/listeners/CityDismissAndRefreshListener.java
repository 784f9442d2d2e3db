/*
 * Closes the activity's find-me dialog, then asks the activity to check location and enable it.
 * The boolean that check returns is not used here.
 */
package app.citymap.listeners;

import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;

public class CityDismissAndRefreshListener implements View.OnClickListener {
    public final CityOsmMapActivity activity;

    public CityDismissAndRefreshListener(CityOsmMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findMeDialog.dismiss();
        activity.checkLocationAndEnable();
    }
}
