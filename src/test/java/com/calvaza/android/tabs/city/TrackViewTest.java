/*
 * Saves a track straight through BackupManager, starts the walks tab again and opens the track
 * from its list, which starts TrackMapViewActivity. The test then checks the drawn route, checks
 * that tapping the photo pin opens the gallery, and deletes the track. After the walks tab
 * resumes, it shows only the empty-list row.
 */
package com.calvaza.android.tabs.city;

import static com.calvaza.android.tabs.city.CityMapRun.follow;
import static com.calvaza.android.tabs.city.CityMapRun.idle;
import static com.calvaza.android.tabs.city.CityMapRun.line;
import static com.calvaza.android.tabs.city.CityMapRun.startToWalksTab;
import static com.calvaza.android.tabs.city.CityMapRun.tapAt;
import static com.calvaza.android.tabs.city.TrackRecordingTest.tracksListed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.tabs.main.tracks.TrackMapViewActivity;
import com.calvaza.android.u31.R;
import com.google.gson.Gson;
import com.skobbler.ngx.SKCoordinate;

import app.database.BackupManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job: view a saved track (route and photo pins) from the walks tab, and delete it. */
@RunWith(RobolectricTestRunner.class)
public class TrackViewTest {

    @Test
    public void savedTrackShowsItsRouteAndPhotoPinsAndDeletedItLeavesTheWalksTab() throws Exception {
        // a track saved as the city map saves one (route as [lon,lat] pairs), then the app is started again
        Tour track = new Tour();
        track.setTrackName("Evening walk");
        track.setDurationInMinutes(120.0);
        // The route is stored as [longitude, latitude] pairs; the viewer must swap them, as the
        // asserts on route.get(0) and route.get(2) show.
        track.setTrackRoute("{\"path\":[[11.9,48.2001],[11.9,48.2005],[11.901,48.2005]]}");
        track.setTrackSights(new Gson().toJson(List.of(new TrackSight("photo_1.jpg", new SKCoordinate(48.2005, 11.9), 0))));
        // A first start of the walks tab provides the context BackupManager needs; the second
        // start below reads the saved track.
        BackupManager.getInstance(startToWalksTab().get()).saveTrack(track, 0);
        ActivityController<MainActivity> walks = startToWalksTab();
        MainActivity main = walks.get();
        assertEquals(List.of("Evening walk"), tracksListed(main));

        ExpandableListView list = main.menuListView;
        int group = main.menuGroups.size() - 1;
        list.expandGroup(group);
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // The group is expanded first, because a child has a flat list position only while its
        // group is open.
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, 0, true, null, list), row, 0);
        ActivityController<TrackMapViewActivity> viewer = follow(main, TrackMapViewActivity.class);
        // Pausing and stopping the walks tab lets its later restart and resume show the list again
        // after the delete.
        walks.pause().stop();
        TrackMapViewActivity trackMap = viewer.get();
        idle();

        // The viewer draws the route as polyline id 0.
        List<SKCoordinate> route = line(trackMap.mapSurfaceView, 0).getNodes();
        assertEquals(3, route.size());
        assertEquals(48.2001, route.get(0).getLatitude(), 1e-9);
        assertEquals(11.901, route.get(2).getLongitude(), 1e-9);
        // Taps the same coordinate the TrackSight was saved at, which is where its photo pin sits.
        tapAt(trackMap.mapSurfaceView, new SKCoordinate(48.2005, 11.9));
        Intent gallery = shadowOf(trackMap).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());

        trackMap.findViewById(R.id.deleteTrackButt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
        // After "yes" the viewer finishes by itself, returning to the walks tab.
        assertTrue(trackMap.isFinishing());
        walks.restart().resume();
        assertEquals(List.of(main.getString(R.string.track_tour_empty_str)), tracksListed(main));
    }
}
