/*
 * Toggles a map annotation's sight in or out of the shared custom tour when its check box changes,
 * caps the tour at 15 sights, and then redraws that annotation's marker.
 */
package app.listeners.customwalk;

import android.widget.CompoundButton;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

public final class AnnotationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CWSelectAttractionsActivity activity;
    public final CustomAnnotation annotation;
    public AnnotationCheckedListener(CWSelectAttractionsActivity activity, CustomAnnotation annotation) {
        this.activity = activity;
        this.annotation = annotation;
    }
    @Override
    public final void onCheckedChanged(
        CompoundButton checkBox,
        boolean b) {
        // The branch depends on the entity's own selected flag, not on the new check state passed
        // in, so that flag and the tour list must stay in step.
        if (annotation.entity.getSelected() == true) {
            annotation.entity.setSelected(false);
            CWActivity.customTour.getTourSights().remove(annotation.entity);
        }
        else if (CWActivity.customTour.getTourSights().size() < 15) {
            annotation.entity.setSelected(true);
            CWActivity.customTour.addTourSight(annotation.entity);
        }
        else {
            checkBox.setChecked(false);
            Utils.showBasicOkDialog(
                null,
                activity.getString(R.string.cs_tour_limit_of_sights),
                activity);
        }
        // Runs in all three branches, so the marker is redrawn even when the limit was hit.
        activity.applyMarkerImage(annotation);
        activity.mapSurfaceView.updateAnnotation(annotation);
    }
}
