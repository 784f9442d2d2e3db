/*
 * Re-enables the tour screen's options button when a dialog is dismissed, so the button comes back
 * however the dialog closes.
 */
package app.quadelor.listeners;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;

public class ButtonReenableListener implements DialogInterface.OnDismissListener {
    private final QuadeLorViewBaseActivity activity;

    public ButtonReenableListener(QuadeLorViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.optionsButton.setEnabled(true);
    }
}
