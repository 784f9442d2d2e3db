/*
 * Confirms a photo deletion on the sight screen. It removes the photo from the backup store and
 * from the pager's two lists, then moves the pager back one page.
 */
package app.allatix.listeners;

import android.content.DialogInterface;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

import app.database.BackupManager;

public class DeletePhotoListener implements DialogInterface.OnClickListener {
    private final SfgAllaTixViewActivity activity;
    private final Photo photo;

    public DeletePhotoListener(SfgAllaTixViewActivity activity, Photo photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // A null photo only closes the dialog; nothing is deleted.
        if (photo == null) {
            return;
        }
        BackupManager.getInstance(activity).deletePhoto(photo);

        int position = activity.viewPager.getCurrentItem();
        // imagePaths is trimmed by the current page index, and photos by the object itself.
        activity.imagePaths.remove(position);
        activity.photos.remove(photo);
        // The adapter is refreshed only after both lists shrink, so it sees the new count.
        activity.photoPagerAdapter.notifyDataSetChanged();
        // Steps back one page and stops at 0: deleting page 3 lands on page 2, and deleting page 0
        // stays on 0.
        activity.viewPager.setCurrentItem((position > 0) ? position - 1 : 0);
        activity.togglePosition();
    }
}
