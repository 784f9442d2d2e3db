/*
 * Asks, on each click, whether to save the custom walk, building a fresh three-button dialog and
 * handing each button to its own listener.
 */
package app.listeners.customwalk;

import android.app.AlertDialog;
import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.u31.R;

public final class SaveChangesDialogListener implements View.OnClickListener {
    public final CWActivity activity;
    public SaveChangesDialogListener(CWActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(
                activity,
                R.style.DialogTheme);
        // The dialog is not cancelable, so Back or a tap outside cannot close it. Yes saves the
        // tour, No finishes without saving and flags a reload, and Cancel only closes the prompt
        // and stays on the screen.
        builder.setTitle(null).setMessage("Do you want to save your changes ?").setCancelable(false).setPositiveButton("Yes", new SaveYesListener(activity)).setNegativeButton("No", new CancelAndFinishListener(activity)).setNeutralButton("Cancel", CancelClickListener.INSTANCE);
        builder.create().show();
    }
}
