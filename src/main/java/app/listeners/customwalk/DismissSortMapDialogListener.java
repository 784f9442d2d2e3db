package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

/**
 * Closes the map sort dialog without filtering, unlike DisplayAllSightsListener and the other map
 * filters.
 */
public class DismissSortMapDialogListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public DismissSortMapDialogListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.sortMapDialog.dismiss();
    }
}
