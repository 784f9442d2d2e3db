/*
 * Click handler that dismisses its dialog and then finishes the activity with finishAndRemoveTask.
 * That call ends the activity's task and removes it from the recent apps list.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.common.AppCompatActivityLocationBase;

public class CloseAppListener implements View.OnClickListener {
    public final AppCompatActivityLocationBase activity;
    public final Dialog dialog;

    public CloseAppListener(AppCompatActivityLocationBase activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the activity finishes, so its window is not left attached
        // to a finished activity.
        dialog.dismiss();
        activity.finishAndRemoveTask();
    }
}
