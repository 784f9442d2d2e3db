/*
 * Stateless dialog handler that only cancels its dialog, so one shared INSTANCE serves as the
 * neutral "Cancel" button of the save prompt.
 */
package app.listeners.customwalk;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
