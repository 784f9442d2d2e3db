/*
 * Builds a new image pager adapter and installs it on the activity's photo pager, then selects the
 * first page and updates the activity's position display.
 */
package app.discovery.listeners;

import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;

public class InitPagerRunnable implements Runnable {
    public final DscQuadeLorViewActivity activity;

    public InitPagerRunnable(DscQuadeLorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The adapter is an inner class of the activity, so it is created through the activity
        // instance and stored back on it.
        this.activity.pagerAdapter = activity.new ImagePagerAdapter();
        this.activity.photoPager.setAdapter(this.activity.pagerAdapter);

        // If selecting the first page or updating the position fails, the error is only printed
        // and the installed adapter stays in place.
        try {
            activity.photoPager.setCurrentItem(0);

            activity.togglePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
