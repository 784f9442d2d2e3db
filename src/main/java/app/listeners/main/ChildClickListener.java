/*
 * Opens the screen for a tapped row of the main menu's expandable list, choosing the screen by the
 * group's sortOrder, then marks the row as selected. The row's Tour is found in two steps:
 * menuGroups gives the group at groupPosition, and menuItems maps that group to its list of tours.
 */
package app.listeners.main;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import app.adapter.TourListAdapter;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgQuadeLorViewActivity;
import com.calvaza.android.tabs.main.tracks.TrackMapViewActivity;
import com.calvaza.android.util.Utils;

public class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final MainActivity activity;
    public ChildClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onChildClick(
        ExpandableListView parent,
        View v,
        int groupPosition,
        int childPosition,
        long id) {
        // Any exception, such as a position out of range, is printed and swallowed rather than
        // crashing the menu.
        try {
            TourListAdapter.TourGroup group =
                activity.menuGroups.get(groupPosition);
            Tour tour =
                activity.menuItems.get(group).get(childPosition);
            Utils.printMsg(
                "onChildClick()@" + groupPosition + "#childPosition=" + childPosition + "#tour.getIsHeader()=" + tour.getIsHeader()
                    + "#menuHeader=" + group.sortOrder);
            int menuHeader = group.sortOrder;
            // 0: self-guided walks, 1: discovery walks, 2: custom walks, 3: tracks
            if (menuHeader == 0) {
                Intent intent = new Intent(activity, SfgQuadeLorViewActivity.class);
                intent.putExtra("tourId", tour.getTourId());
                activity.startActivity(intent);
            }
            else if (menuHeader == 1 && tour.isDiscoveryWalk()) {
                Intent intent = new Intent(activity, DscQuadeLorViewActivity.class);
                intent.putExtra("tourId", tour.getTourId());
                activity.startActivity(intent);
            }
            else if (menuHeader == 2) {
                if (tour.isCustomTour()) {
                    activity.onCustomTourSelected(tour.getTourId());
                }
                else if (tour.getIsHeader() == 1) {
                    activity.onCustomTourSelected(0);
                }
            }
            else if (menuHeader == 3) {
                if (tour.isTrack()) {
                    Intent intent = new Intent(activity, TrackMapViewActivity.class);
                    intent.putExtra("trackId", tour.getTrackId());
                    activity.startActivity(intent);
                }
            }
            // Runs after every branch, even when no screen opened, so the tapped row is still
            // selected, checked and redrawn.
            activity.menuListView.setSelection(childPosition);
            activity.menuListView.setItemChecked(childPosition, true);
            activity.menuAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false reports the click as not handled, so ExpandableListView also runs its
        // default handling.
        return false;
    }
}
