/*
 * Confirmation handler that deletes the photo shown in the pager: it removes the photo from
 * storage, raises refresh flags for other screens, drops it from the activity's lists and moves
 * the pager to a neighbouring page.
 */
package app.listeners.customwalk;

import android.content.DialogInterface;

import app.database.BackupManager;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.tabs.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;

public class DeletePhotoListener implements DialogInterface.OnClickListener {
    public final CsLocViewActivity activity;
    public final Photo photo;

    public DeletePhotoListener(CsLocViewActivity activity, Photo photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled first, so it closes even when there is no photo to delete.
        dialog.cancel();

        if (this.photo == null)
            return;

        BackupManager.getInstance(this.activity).deletePhoto(this.photo);

        CsLocManageActivity.refreshRequested = true;
        QuadeLorViewBaseActivity.forceRefresh = true;

        // The current item is read before the lists change and is taken as the deleted photo's
        // index in photoPaths.
        int deletedPosition = this.activity.viewPager.getCurrentItem();

        this.activity.photoPaths.remove(deletedPosition);
        this.activity.photos.remove(this.photo);

        this.activity.pagerAdapter.notifyDataSetChanged();

        // Steps back one page after a delete. Deleting position 3 shows 2, while deleting position
        // 0 stays at 0, which now holds the next photo.
        int shownPosition = deletedPosition;
        if (shownPosition > 0) {
            shownPosition--;
        }

        this.activity.viewPager.setCurrentItem(shownPosition);
        this.activity.togglePosition();
    }
}
