/*
 * Keeps references to the sight screen and its options menu, so one tap closes the menu and then
 * asks the screen to apply the description text size.
 */
package app.allatix.listeners;

import android.view.View;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

/**
 * Options-menu action that closes the menu and then calls applyDescriptionTextSize(true) on the
 * sight screen.
 */
public class SightTextSizeListener implements View.OnClickListener {
    private final SfgAllaTixViewActivity activity;
    private final CustomActionsMenuDialog dialog;

    public SightTextSizeListener(SfgAllaTixViewActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dismiss comes first, so the menu is already closed when the text is resized.
        dialog.dismiss();
        activity.applyDescriptionTextSize(true);
    }
}
