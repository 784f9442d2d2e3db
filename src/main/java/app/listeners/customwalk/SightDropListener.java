/*
 * Applies a drag-and-drop reorder from the drag-sort list to the sight adapter by moving the
 * dragged sight from its old index to the new one.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.custom_walk.CWSelectStartPointActivity;
import com.mobeta.android.dslv.DragSortListView;

public final class SightDropListener implements DragSortListView.DropListener {
    public final CWSelectStartPointActivity activity;

    public SightDropListener(CWSelectStartPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void drop(int from, int to) {
        // A drop at its own index changes nothing. For from 1 and to 3, the removal shifts later
        // rows up, and the insert places the sight at final index 3.
        if (from != to) {
            Sight item = this.activity.sightAdapter.getItem(from);
            this.activity.sightAdapter.remove(item);
            this.activity.sightAdapter.insert(item, to);
        }
    }
}
