/*
 * List-row counterpart of AnnotationCheckedListener: it toggles a sight in the shared custom tour
 * from its check box, keeps the same 15-sight cap, and redraws the map marker of the adapter item
 * at the captured position.
 */
package app.listeners.customwalk;

import android.widget.CompoundButton;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

public final class SightCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CWSelectAttractionsActivity.SightAdapter adapter;
    public final Sight sight;
    /**
     * Fixed when the listener is built; the marker redraw uses adapter.getItem(position), so that
     * position must still hold the same item when the box changes.
     */
    public final int position;
    public SightCheckedListener(CWSelectAttractionsActivity.SightAdapter adapter, Sight sight, int position) {
        this.adapter = adapter;
        this.sight = sight;
        this.position = position;
    }
    @Override
    public final void onCheckedChanged(
        CompoundButton checkBox,
        boolean z) {
        // As in the map version, the branch depends on the sight's selected flag rather than on
        // the boolean passed in.
        if (sight.getSelected() == true) {
            sight.setSelected(false);
            CWActivity.customTour.getTourSights().remove(sight);
            adapter.getActivity().applyMarkerImage(
                adapter.getItem(position));
            adapter.getActivity().mapSurfaceView.updateAnnotation(
                adapter.getItem(position));
        }
        else if (CWActivity.customTour.getTourSights().size() < 15) {
            sight.setSelected(true);
            CWActivity.customTour.addTourSight(sight);
            adapter.getActivity().applyMarkerImage(
                adapter.getItem(position));
            adapter.getActivity().mapSurfaceView.updateAnnotation(
                adapter.getItem(position));
        }
        else {
            // At the cap the box is unchecked again and a dialog explains the limit; the tour does
            // not change, so no marker is redrawn on this path.
            checkBox.setChecked(false);
            String error = adapter.getActivity().getString(R.string.cs_tour_limit_of_sights);
            Utils.showBasicOkDialog(
                null,
                error,
                adapter.getActivity());
        }
    }
}
