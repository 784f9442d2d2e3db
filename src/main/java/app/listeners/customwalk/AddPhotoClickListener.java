package app.listeners.customwalk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.helpers.CameraActivity;

/**
 * Closes the options menu and takes a photo for the personal place; the result comes back to
 * CsLocViewActivity.onActivityResult with request code 18.
 */
public class AddPhotoClickListener implements View.OnClickListener {
    private final CsLocViewActivity activity;
    private final Dialog dialog;

    public AddPhotoClickListener(CsLocViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), 18);
    }
}
