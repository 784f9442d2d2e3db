/*
 * Keeps the sight screen's position display in step with the pager by calling togglePosition
 * whenever a new page is selected. Scroll events are ignored.
 */
package app.allatix.listeners;

import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;

public class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    private final SfgAllaTixViewActivity activity;

    public PagerPageChangeListener(SfgAllaTixViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        activity.togglePosition();
    }
}
