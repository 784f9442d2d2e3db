/*
 * Logs the position of the collapsed group through Utils.printMsg and does nothing else; the
 * collapse itself is done by the ExpandableListView.
 */
package app.listeners.main;

import android.widget.ExpandableListView;

import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.util.Utils;

public class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final MainActivity activity;
    public GroupCollapseListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onGroupCollapse(int groupPosition) {
        Utils.printMsg("onGroupCollapse()@" + groupPosition);
    }
}
