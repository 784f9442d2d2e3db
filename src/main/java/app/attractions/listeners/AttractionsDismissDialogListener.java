/*
 * Closes the attractions dialog it is given when the view is clicked. The activity passed to the
 * constructor is not stored.
 */
package app.attractions.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.attractions.AttractionsActivity;

public class AttractionsDismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public AttractionsDismissDialogListener(AttractionsActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
