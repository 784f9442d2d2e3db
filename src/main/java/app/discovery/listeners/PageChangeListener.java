/*
 * Keeps the activity's position display in step with the photo pager by asking the activity to
 * update its position each time a page becomes selected.
 */
package app.discovery.listeners;

import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final DscQuadeLorViewActivity activity;

    public PageChangeListener(DscQuadeLorViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll state changes and in-progress scrolling are ignored, because only a completed page
     * selection triggers an update.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {

    }

    @Override
    public void onPageSelected(int position) {
        this.activity.togglePosition();
    }
}
