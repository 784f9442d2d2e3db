/*
 * Click handler that closes its dialog and then asks the system for coarse and fine location
 * permission on behalf of the given activity.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.util.Utils;

public class PermissionRequestListener implements View.OnClickListener {
    public final AppCompatActivityLocationBase activity;
    public final Dialog dialog;

    public PermissionRequestListener(AppCompatActivityLocationBase activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Utils.printMsg("ActivityCompat.requestPermissions()");
        // Both location permissions are requested in one call. The result comes back to the
        // activity's onRequestPermissionsResult with request code 5, which it can use to recognise
        // this request.
        ActivityCompat.requestPermissions(activity,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 5);
    }
}
