/*
 * Builds a TourListAdapter over one group of two custom walks, reads the tourParams text of each
 * child row, and checks it before and after the distanceMetric preference is switched off. The
 * same adapter instance gives miles after the commit, so the unit is read when each row is built.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.database.PrefsStore;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.u31.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A walk's duration and distance as the walks list shows them, in km or miles (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class TourListAdapterTest {

    @Test
    public void showsDurationAndDistanceInTheChosenUnit() {
        Context context = RuntimeEnvironment.getApplication();
        TourListAdapter.TourGroup group = new TourListAdapter.TourGroup(2, "Custom walks", "", "#000000");
        HashMap<TourListAdapter.TourGroup, List<Tour>> children = new HashMap<>();
        children.put(group, Arrays.asList(walk(2500, 90), walk(800, 45)));
        TourListAdapter adapter = new TourListAdapter(context, Arrays.asList(group), children);

        // 2500 m shows as "2.5 km" and 90 minutes as "1h 30min"; 800 m shows as "0.8 km", and 45
        // minutes stays "45 min" with no hour part.
        assertEquals("3 sights / 1h 30min / 2.5 km", params(adapter, 0));
        assertEquals("3 sights / 45 min / 0.8 km", params(adapter, 1));

        // the settings screen's distance unit switch
        new PrefsStore(context).editor.putBoolean("distanceMetric", false).commit();
        // In miles, 2500 / 1609.344 is about 1.553 and shows as "1.6", and 800 m is about 0.497
        // and shows as "0.5", so the value is rounded to one decimal place.
        assertEquals("3 sights / 1h 30min / 1.6 mi", params(adapter, 0));
        assertEquals("3 sights / 45 min / 0.5 mi", params(adapter, 1));
    }

    /**
     * Each walk gets three empty Sight objects, so the sights count reads 3 on both rows and only
     * the distance and duration differ.
     */
    private static Tour walk(double metres, double minutes) {
        Tour tour = new Tour();
        tour.setTourName("Walk");
        tour.setCustomTour(true);
        tour.setTourSights(Arrays.asList(new Sight(), new Sight(), new Sight()));
        tour.setDistanceInMeters(metres);
        tour.setDurationInMinutes(minutes);
        return tour;
    }

    private static String params(TourListAdapter adapter, int child) {
        // No recycled row is passed, so each call builds a new row with the current preference.
        View row = adapter.getChildView(0, child, false, null, null);
        return ((TextView) row.findViewById(R.id.tourParams)).getText().toString();
    }
}
