/*
 * Menu-item click handler that closes the actions dialog and then asks the activity to show the
 * tour on its map.
 */
package app.discovery.listeners;

import android.view.View;

import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

public class ShowTourOnMapListener implements View.OnClickListener {
    public final CustomActionsMenuDialog dialog;
    public final DscQuadeLorViewActivity activity;

    public ShowTourOnMapListener(DscQuadeLorViewActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the activity switches to the map, so it is not left open
        // over the map.
        this.dialog.dismiss();
        this.activity.showTourOnMap();
    }
}
