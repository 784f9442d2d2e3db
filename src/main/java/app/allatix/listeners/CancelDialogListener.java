/*
 * Dialog button handler that cancels the dialog it belongs to and does nothing else.
 */
package app.allatix.listeners;

import android.content.DialogInterface;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(SfgAllaTixViewActivity activity) {


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling also fires the dialog's cancel and dismiss listeners, if any are attached.
        dialog.cancel();
    }
}
