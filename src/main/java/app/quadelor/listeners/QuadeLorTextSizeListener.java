/*
 * Keeps references to the tour screen and its options menu, so one tap closes the menu and then
 * asks the screen to apply the description text size.
 */
package app.quadelor.listeners;

import android.view.View;

import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

/**
 * Options-menu action that closes the menu and then calls applyDescriptionTextSize(true) on the
 * tour screen.
 */
public class QuadeLorTextSizeListener implements View.OnClickListener {
    private final QuadeLorViewBaseActivity activity;
    private final CustomActionsMenuDialog dialog;

    public QuadeLorTextSizeListener(QuadeLorViewBaseActivity activity, CustomActionsMenuDialog dialog) {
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
