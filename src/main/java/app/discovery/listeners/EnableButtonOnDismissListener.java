/*
 * Re-enables the activity's options button whenever the dialog it is attached to is dismissed, so
 * the button is usable again however the dialog was closed.
 */
package app.discovery.listeners;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;

public class EnableButtonOnDismissListener implements DialogInterface.OnDismissListener {
    public final DscQuadeLorViewActivity activity;

    public EnableButtonOnDismissListener(DscQuadeLorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.optionsButton.setEnabled(true);
    }
}
