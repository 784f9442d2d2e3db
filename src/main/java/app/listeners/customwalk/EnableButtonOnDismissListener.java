/*
 * Re-enables the location view's options button once the dialog closes; OnDismissListener fires
 * for both dismiss and cancel, so either way of closing restores the button.
 */
package app.listeners.customwalk;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;

public class EnableButtonOnDismissListener implements DialogInterface.OnDismissListener {
    public final CsLocViewActivity activity;
    public EnableButtonOnDismissListener(CsLocViewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.optionsButton.setEnabled(true);
    }
}
