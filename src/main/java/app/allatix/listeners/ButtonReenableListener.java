/*
 * Re-enables the sight screen's options button when a dialog is dismissed, so the button comes
 * back however the dialog closes.
 */
package app.allatix.listeners;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

public class ButtonReenableListener implements DialogInterface.OnDismissListener {
    private final SfgAllaTixViewActivity activity;

    public ButtonReenableListener(SfgAllaTixViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.optionsButton.setEnabled(true);
    }
}
