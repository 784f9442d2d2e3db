/*
 * Opens WalkHelpActivity from the custom-walk screen with an explicit intent; it uses plain
 * startActivity, so no result comes back and the custom-walk screen stays beneath it.
 */
package app.listeners.customwalk;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.WalkHelpActivity;

public final class OpenHelpListener implements View.OnClickListener {
    public final CWActivity activity;
    public OpenHelpListener(CWActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.startActivity(
            new Intent(activity, WalkHelpActivity.class));
    }
}
