/*
 * Dismisses the map activity's find-me dialog on click. The dialog is read from the activity at
 * click time, not stored here.
 */
package app.citymap.listeners;

import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;

public class CityPopupDismissListener implements View.OnClickListener {
    public final CityOsmMapActivity activity;

    public CityPopupDismissListener(CityOsmMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findMeDialog.dismiss();
    }
}
