/*
 * Sets up the sight photo pager: it builds a new adapter bound to the activity, attaches it, shows
 * the first page and refreshes the position display.
 */
package app.allatix.listeners;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

public class PagerInitTask implements Runnable {
    private final SfgAllaTixViewActivity activity;

    public PagerInitTask(SfgAllaTixViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.photoPagerAdapter = activity.new PhotoPagerAdapter();
        activity.viewPager.setAdapter(activity.photoPagerAdapter);
        // Failures while moving to page 0 or refreshing the position are printed and ignored.
        try {
            activity.viewPager.setCurrentItem(0);
            activity.togglePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
