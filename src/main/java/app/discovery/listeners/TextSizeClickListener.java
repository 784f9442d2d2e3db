/*
 * Menu-item click handler that closes the actions dialog and then has the activity apply its
 * description text size, passing true.
 */
package app.discovery.listeners;

import android.view.View;

import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;

public class TextSizeClickListener implements View.OnClickListener {
    public final CustomActionsMenuDialog dialog;
    public final DscQuadeLorViewActivity activity;

    public TextSizeClickListener(DscQuadeLorViewActivity activity, CustomActionsMenuDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // The boolean is passed straight to the activity's method, which decides what it means for
        // the text size.
        this.activity.applyDescriptionTextSize(true);
    }
}
