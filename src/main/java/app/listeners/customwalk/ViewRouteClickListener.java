/*
 * Opens the walk-route view screen from the start-point screen. It launches the screen for a
 * result with request code 0, so the start-point activity receives what that screen returns.
 */
package app.listeners.customwalk;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.tabs.main.custom_walk.CWViewWalkRouteActivity;

public final class ViewRouteClickListener implements View.OnClickListener {
    public final CWSelectStartPointActivity activity;

    public ViewRouteClickListener(CWSelectStartPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityForResult(new Intent(this.activity, CWViewWalkRouteActivity.class), 0);
    }
}
