/*
 * Drives the city map through recording a GPS track, using the CityMapRun helpers: location fixes
 * are fed in, tracking is toggled through the my-location dialog, and the stop and naming dialogs
 * are answered. The live track is read as the map's polyline with id 1001, which is null while
 * nothing is drawn. Results are checked in two places: the "tracks" table, through a new
 * DatabaseHelper on "iWTData.sqlite" that each helper opens and closes, and the last group of the
 * walks tab list.
 */
package com.calvaza.android.tabs.city;

import static com.calvaza.android.tabs.city.CityMapRun.fix;
import static com.calvaza.android.tabs.city.CityMapRun.line;
import static com.calvaza.android.tabs.city.CityMapRun.openCityMap;
import static com.calvaza.android.tabs.city.CityMapRun.startToWalksTab;
import static com.calvaza.android.tabs.city.CityMapRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.u31.R;
import com.skobbler.ngx.SKCoordinate;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job: record a GPS track on the city map and save it; and the track rules. */
@RunWith(RobolectricTestRunner.class)
public class TrackRecordingTest {

    /** About 4 m and 11 m of latitude. */
    private static final double FOUR_M = 0.000036, ELEVEN_M = 0.0001;

    @After
    public void reset() {
        // Static flags set by the activities during a test are cleared here, so the next test does
        // not start with a found location or a pending refresh.
        AppCompatActivityLocationBase.locationFound = false;
        MainActivity.needsRefresh = false;
    }

    @Test
    public void recordedTrackIsSavedUnderItsNameAndListedInTheWalksTab() throws Exception {
        ActivityController<MainActivity> walks = startToWalksTab();
        CityOsmMapActivity map = openCityMap(walks.get()).get();
        // The walks tab is paused and stopped now so that its restart and resume at the end make
        // it show the list again.
        walks.pause().stop();
        // This fix comes before tracking starts and is not part of the route: the saved route
        // begins at 48.2001, the first fix after Start.
        fix(map, 48.2000, 11.9000);

        toggleTracking(map, "Start tracking");
        // Each step is ELEVEN_M, about 11 m north, which is above the 5 m a fix must move to be
        // added; i = 1..8 gives latitudes 48.2001 to 48.2008.
        for (int i = 1; i <= 8; i++) {
            fix(map, 48.2000 + i * ELEVEN_M, 11.9000);
        }
        assertEquals(8, line(map.mapSurfaceView, 1001).getNodes().size());
        toggleTracking(map, "Stop tracking");
        // Stop asks yes or no first; "yes" leads on to the dialog that asks for the name.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.trackNameEditText)).setText("Morning walk");
        nameDialog.findViewById(R.id.saveDailogButton).performClick();
        // The map removes the track line once the save has gone through, so the test waits for
        // that before reading the database.
        waitUntil(() -> line(map.mapSurfaceView, 1001) == null);

        SQLiteDatabase db = new DatabaseHelper(BackupManager.context, "iWTData.sqlite").openDataBase();
        Cursor row = db.query("tracks", new String[]{"trackName", "trackRoute"}, null, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Morning walk", row.getString(0));
        // The stored route text is turned back into coordinates, to check order and values: first
        // 48.2000 + 1 x 0.0001 = 48.2001, last 48.2000 + 8 x 0.0001 = 48.2008.
        List<SKCoordinate> route = BackupManager.parseTrackRoute(row.getString(1));
        row.close();
        db.close();
        assertEquals(8, route.size());
        assertEquals(48.2001, route.get(0).getLatitude(), 1e-9);
        assertEquals(11.9000, route.get(0).getLongitude(), 1e-9);
        assertEquals(48.2008, route.get(7).getLatitude(), 1e-9);

        map.onBackPressed();
        // Resuming the walks tab after the map closes is what lists the new track by its name.
        walks.restart().resume();
        assertEquals(List.of("Morning walk"), tracksListed(walks.get()));
    }

    @Test
    public void fixesUnder5mApartAreNotAddedAndATrackUnder50mIsRefused() throws Exception {
        CityOsmMapActivity map = openCityMap(startToWalksTab().get()).get();
        // recording starts only with a fix inside the city
        fix(map, 48.2500, 11.9000);
        toggleTracking(map, "Start tracking");
        assertEquals("You are outside the city map.", alertMessage());
        fix(map, 48.2000, 11.9000);
        toggleTracking(map, "Start tracking");

        fix(map, 48.2010, 11.9000);
        // jitter: each fix 4 m from the last, never more than 4 m from the kept point (40 m if counted)
        for (int i = 0; i < 10; i++) {
            // Even i gives 48.2010 + FOUR_M and odd i gives 48.2010, so every fix stays about 4 m
            // from the kept point and none is added.
            fix(map, 48.2010 + (i % 2 == 0 ? FOUR_M : 0), 11.9000);
        }
        // With only the first kept point there is no line yet.
        assertNull(line(map.mapSurfaceView, 1001));
        // 2 x ELEVEN_M is about 22 m from the kept point, so it becomes the second node and the
        // line appears.
        fix(map, 48.2010 + 2 * ELEVEN_M, 11.9000);
        assertEquals(2, line(map.mapSurfaceView, 1001).getNodes().size());

        toggleTracking(map, "Stop tracking");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
        // About 22 m is under the 50 m minimum, so the track is refused, its line is removed and
        // no row is written.
        assertEquals("Can not save your track, it is too short", alertMessage());
        assertNull(line(map.mapSurfaceView, 1001));
        assertEquals(0, trackRows());

        // each recording counts only its own distance: 6 x 11 m is saved as such, then 2 x 11 m is refused
        recordNorthward(map, 48.2020, 6);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.trackNameEditText)).setText("Quayside stroll");
        nameDialog.findViewById(R.id.saveDailogButton).performClick();
        waitUntil(() -> trackRows() == 1);
        // The trackDuration column holds the distance in metres here: 6 x 11.12 = 66.72.
        assertEquals(6 * 11.12, trackDistanceSaved(), 0.1);
        // The previous alert is kept so the next assertion proves that a new refusal was shown and
        // the old one is not being read again.
        AlertDialog refusedBefore = ShadowAlertDialog.getLatestAlertDialog();
        // Only 2 x 11.12 = 22 m; the 66.7 m saved before is not added on, so this recording is
        // refused.
        recordNorthward(map, 48.2030, 2);
        assertNotSame(refusedBefore, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Can not save your track, it is too short", alertMessage());
        assertEquals(1, trackRows());
    }

    /** Records a track of that many 11 m steps north from the latitude, then stops and answers "Yes". */
    private static void recordNorthward(CityOsmMapActivity map, double latitude, int steps) throws Exception {
        // Starting again only once the last line is gone keeps a new recording from mixing with
        // one that is still being saved or refused.
        waitUntil(() -> line(map.mapSurfaceView, 1001) == null);
        toggleTracking(map, "Start tracking");
        // Runs from 0 to steps inclusive: steps + 1 fixes, so steps gaps of ELEVEN_M.
        for (int i = 0; i <= steps; i++) {
            fix(map, latitude + i * ELEVEN_M, 11.9000);
        }
        toggleTracking(map, "Stop tracking");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
    }

    private static double trackDistanceSaved() {
        SQLiteDatabase db = new DatabaseHelper(BackupManager.context, "iWTData.sqlite").openDataBase();
        // Reads the first row only; the callers keep exactly one saved track in the table.
        Cursor row = db.query("tracks", new String[]{"trackDuration"}, null, null, null, null, null);
        assertTrue(row.moveToFirst());
        double distance = row.getDouble(0);
        row.close();
        db.close();
        return distance;
    }

    /** The my-location button's dialog, then its tracking button (showing the given text). */
    private static void toggleTracking(CityOsmMapActivity map, String buttonText) {
        // The dialog is opened afresh on each call, and the button text is checked before the
        // click so that the recording state is the one expected.
        map.findViewById(R.id.myLocationButt).performClick();
        assertTrue(map.findMeDialog.isShowing());
        assertEquals(buttonText, map.trackMeButton.getText().toString());
        map.trackMeButton.performClick();
    }

    private static String alertMessage() {
        // The message of the newest AlertDialog, read through its Robolectric shadow.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int trackRows() {
        SQLiteDatabase db = new DatabaseHelper(BackupManager.context, "iWTData.sqlite").openDataBase();
        Cursor rows = db.query("tracks", null, null, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        db.close();
        return count;
    }

    static List<String> tracksListed(MainActivity main) {
        // Rows come from getChildView with no view to reuse, so each one is inflated from the
        // adapter's current data.
        ExpandableListAdapter adapter = main.menuListView.getExpandableListAdapter();
        // The last group is taken to be the tracks group; the sortOrder 3 check fails the test if
        // the order of the groups changes.
        int group = main.menuGroups.size() - 1;
        assertEquals(3, main.menuGroups.get(group).sortOrder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            View row = adapter.getChildView(group, i, false, null, main.menuListView);
            TextView name = row.findViewById(R.id.tourname);
            // the row telling that no track exists yet is a plain text
            names.add((name == null ? (TextView) row : name).getText().toString());
        }
        return names;
    }
}
