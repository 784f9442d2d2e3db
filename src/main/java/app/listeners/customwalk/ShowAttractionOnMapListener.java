/*
 * Action-menu entry on the location view: it closes the menu dialog, then asks the activity to
 * show this attraction on the map, so the menu is already closed when the map request runs.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

public class ShowAttractionOnMapListener implements View.OnClickListener {
    public final CsLocViewActivity activity;
    public final CustomActionsMenuDialog dialog;
    public ShowAttractionOnMapListener(CsLocViewActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.showAttractionOnMap();
    }
}
