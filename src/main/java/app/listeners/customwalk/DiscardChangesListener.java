/*
 * Finishes the custom-walk screen with closedByDialog cleared; unlike CancelAndFinishListener, it
 * leaves needsReload and QuadeLorViewBaseActivity.forceRefresh unchanged.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;

public final class DiscardChangesListener implements View.OnClickListener {
    public final CWActivity activity;
    public DiscardChangesListener(CWActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        CWActivity.closedByDialog = false;
        activity.finish();
    }
}
