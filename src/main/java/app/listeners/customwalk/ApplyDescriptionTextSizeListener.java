/*
 * Click handler for one entry of a CustomActionsMenuDialog shown over a CsLocViewActivity; it
 * keeps both objects so that the entry can close the menu and then act on the screen behind it.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

public class ApplyDescriptionTextSizeListener implements View.OnClickListener {
    public final CsLocViewActivity activity;
    public final CustomActionsMenuDialog dialog;
    public ApplyDescriptionTextSizeListener(CsLocViewActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        // Dismisses the actions menu dialog before calling applyDescriptionTextSize(true) on the
        // location view.
        dialog.dismiss();
        activity.applyDescriptionTextSize(true);
    }
}
