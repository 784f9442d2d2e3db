/*
 * Options-menu action on the tour screen that closes the menu and then shows the tour on the map.
 */
package app.quadelor.listeners;

import android.view.View;

import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

public class ShowTourOnMapListener implements View.OnClickListener {
    private final QuadeLorViewBaseActivity activity;
    private final CustomActionsMenuDialog dialog;

    public ShowTourOnMapListener(QuadeLorViewBaseActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu is closed first, so it does not stay open over the map.
        dialog.dismiss();
        activity.showTourOnMap();
    }
}
