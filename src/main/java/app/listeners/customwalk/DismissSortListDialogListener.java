package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public class DismissSortListDialogListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public DismissSortListDialogListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Closes the list sort dialog without calling filterAndSort, so the list is left as it was.
        activity.sortListDialog.dismiss();
    }
}
