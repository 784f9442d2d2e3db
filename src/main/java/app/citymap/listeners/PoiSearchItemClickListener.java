/*
 * Handles a tap on a search result. It hides and collapses the search box, builds a big marker
 * image for the chosen annotation, adds the annotation to the map, fits the view to it and opens
 * its popup. The activity then records it as both the search annotation and the selected
 * annotation, and flags the search annotation as shown.
 */
package app.citymap.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;

import java.util.Collections;

public class PoiSearchItemClickListener implements AdapterView.OnItemClickListener {
    public final CityOsmMapActivity activity;

    public PoiSearchItemClickListener(CityOsmMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CustomAnnotation poi = (CustomAnnotation) parent.getItemAtPosition(position);
        activity.findViewById(R.id.searchBoxContainer).setVisibility(View.GONE);
        activity.searchView.onActionViewCollapsed();
        Utils.printMsg("showSearchBoxPoi()");
        activity.makeMarkerNormal();
        Utils.printMsg("poi.mId@" + poi.mId);
        Utils.printMsg("poi.mSightName@" + poi.mName);
        Utils.printMsg("poi.mType@" + poi.mType);
        ImageView imageView = MapUtils.createImageViewForAnnotBig(activity);
        // map layer POIs use their category icon, sights and custom points their marker
        if (!poi.matchType("sighttype") && !poi.matchType("Custom")) {
            // The category icon comes from CustomAnnotationAdapter's shared map, so that map must
            // already be built. Unknown types get the tours icon, which MapUtils then enlarges.
            imageView.setAdjustViewBounds(false);
            imageView.setImageDrawable(Utils.getDrawable(activity.getResources(),
                    CustomAnnotationAdapter.getImageMapItem(poi.mType).intValue()));
            MapUtils.makeImageAnnotBig(imageView);
        } else {
            imageView.setImageDrawable(MapUtils.getMarkerDrawable(activity, poi));
        }
        // The image is set on the annotation before the annotation is added to the map in the next
        // step.
        poi.setImageView(imageView);
        // The fit-to-screen step covers only this POI.
        activity.searchAnnotation = poi;
        activity.mapSurfaceView.addAnnotation(poi, SKAnimationSettings.ANIMATION_NONE);
        MapUtils.fitAllPointsInScreen(activity.mapSurfaceView, Collections.singletonList(poi));
        activity.showSightPopup(poi);
        activity.selectedAnnotation = poi;
        activity.searchAnnotShown = true;
    }
}
