/*
 * Dialog button handler that cancels the dialog whichever button was pressed, and does nothing
 * else with the activity.
 */
package app.listeners.customwalk;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(CsLocViewActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
