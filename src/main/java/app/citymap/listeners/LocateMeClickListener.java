/*
 * Closes its dialog and then tries to mark the user's position on the city map. If GPS is on and a
 * known position lies inside the current city, it resets the selected marker and adds a
 * placeholder annotation at that position. Otherwise it shows the no-GPS, location-unknown or
 * outside-map dialog, whichever applies.
 */
package app.citymap.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.positioner.SKPosition;

public class LocateMeClickListener implements View.OnClickListener {
    public final CityOsmMapActivity activity;
    public final Dialog dialog;

    public LocateMeClickListener(CityOsmMapActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (Utils.isGpsEnabled(activity)) {
            if (!AppCompatActivityLocationBase.locationFound) {
                Utils.showLocationUnknownDialog(v.getContext());
            }
            else if (Utils.getCurrentLocation() != null) {
                if (MapUtils.insideCity(Utils.getCurrentCity(), Utils.getCurrentLocation())) {
                    activity.makeMarkerNormal();
                    activity.addDummyAnnotation(new SKPosition(Utils.getCurrentLocation())
                            .getCoordinate());
                }
                else {
                    Utils.showOutOfMapDialog(v.getContext());
                }
            }
        }
        else {
            Utils.showNoGpsDialog(activity);
        }
    }
}
