package app.allatix.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.helpers.CameraActivity;

/**
 * Closes the options menu and takes a photo for the sight; the result comes back to
 * SfgAllaTixViewActivity.onActivityResult with request code 18.
 */
public class AddPhotoClickListener implements View.OnClickListener {
    private final SfgAllaTixViewActivity activity;
    private final Dialog dialog;

    public AddPhotoClickListener(SfgAllaTixViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), 18);
    }
}
