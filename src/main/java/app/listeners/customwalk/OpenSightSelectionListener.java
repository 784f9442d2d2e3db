/*
 * Starts the attraction selection screen from the naming screen with request code 0; any result it
 * sets is delivered to CWNameActivity's onActivityResult under that code.
 */
package app.listeners.customwalk;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWNameActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

public final class OpenSightSelectionListener implements View.OnClickListener {
    public final CWNameActivity activity;
    public OpenSightSelectionListener(CWNameActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.startActivityForResult(
            new Intent(activity, CWSelectAttractionsActivity.class), 0);
    }
}
