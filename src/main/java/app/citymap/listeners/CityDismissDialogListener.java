/*
 * Dismisses the dialog given to the constructor when clicked. The map activity argument is
 * accepted but not kept.
 */
package app.citymap.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;

public class CityDismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public CityDismissDialogListener(CityOsmMapActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
