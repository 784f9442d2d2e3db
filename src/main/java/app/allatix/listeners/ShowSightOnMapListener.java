/*
 * Options-menu action on the sight screen that closes the menu and then shows the current
 * attraction on the map.
 */
package app.allatix.listeners;

import android.view.View;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

public class ShowSightOnMapListener implements View.OnClickListener {
    private final SfgAllaTixViewActivity activity;
    private final CustomActionsMenuDialog dialog;

    public ShowSightOnMapListener(SfgAllaTixViewActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu is closed first, so it does not stay open over the map.
        dialog.dismiss();
        activity.showAttractionOnMap();
    }
}
