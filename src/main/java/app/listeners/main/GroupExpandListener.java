/*
 * Logs the position of each expanded group through Utils.printMsg; only logging happens here, and
 * the expansion itself is done by the list.
 */
package app.listeners.main;

import android.widget.ExpandableListView;

import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.util.Utils;

public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final MainActivity activity;
    public GroupExpandListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onGroupExpand(int groupPosition) {
        Utils.printMsg("onGroupExpand()@" + groupPosition);
    }
}
