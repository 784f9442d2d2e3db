/*
 * Robolectric tests that drive the custom walk screens of the sample guide through their real
 * activities: creating a walk with the wizard, editing it, viewing it and deleting it, plus the
 * sight-count limits and duplicate handling. Each test starts at MainActivity, taps a row of the
 * walks group to get an intent, and opens the next screen with open(), which sets the activity up
 * and drains the main looper. Results between screens are handed back by hand with receiveResult,
 * since separately built activities get no results of their own. Wizard progress lives in static
 * fields of CWActivity and other classes, which resetStatics clears after every test. Checks read
 * both the screens (rows, map pins, dialog messages) and storage, through BackupManager and a raw
 * tour_sights query.
 */
package com.calvaza.android.tabs.main.custom_walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CsSight;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.mobeta.android.dslv.DragSortListView;
import com.skobbler.ngx.map.SKAnnotation;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 14: create, edit, view and delete a custom walk from the walks tab, on the sample guide.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWalkJobsTest {

    /**
     * The Robolectric application, used as the context for BackupManager, the database helper and
     * the location service.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a user who allowed the location
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Static fields outlive a single test, so the wizard's in-progress tour, the edit and reload
     * flags and the current location and city are put back to their defaults here; otherwise one
     * test's walk or flags could carry into the next.
     */
    @After
    public void resetStatics() {
        CWActivity.customTour = null;
        CWActivity.editMode = false;
        CWActivity.editedTour = null;
        CWActivity.closedByDialog = false;
        CWActivity.needsReload = false;
        MainActivity.needsRefresh = false;
        QuadeLorViewBaseActivity.forceRefresh = false;
        AppCompatActivityLocationBase.locationFound = false;
        Utils.setCurrentLocation(null);
        Utils.setCurrentCity(null, null);
    }

    @Test
    public void createdWalkIsSavedAndListedInMyWalks() throws Exception {
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tab.get();
        // Row 0 of the walks group is the create row, which starts the naming step of the wizard.
        CWNameActivity name = open(CWNameActivity.class, tapMyWalksRow(main, 0));

        // help, from the wizard's header
        name.findViewById(R.id.cwHelp).performClick();
        WalkHelpActivity help = open(WalkHelpActivity.class, started(name, WalkHelpActivity.class));
        help.findViewById(R.id.closeButton).performClick();
        // Closing help finishes only the help screen; the naming step stays open underneath.
        assertTrue(help.isFinishing());

        ((TextView) name.findViewById(R.id.cwNameField)).setText("Evening Walk");
        name.findViewById(R.id.cwNext).performClick();
        Intent selectIntent = started(name, CWSelectAttractionsActivity.class);
        CWSelectAttractionsActivity select = open(CWSelectAttractionsActivity.class, selectIntent);

        // map view: all sights, then the filter dialog's must-see
        assertEquals(6, pinNames(select).size());
        select.findViewById(R.id.sortButton).performClick();
        select.displayMustSeeRadio.performClick();
        assertEquals(List.of("St. Anne's Church", "Stone Bridge"), pinNames(select));

        // list view: search, then sort by distance from where the user stands (by the old mill)
        select.toggleButton.performClick();
        select.searchView.setQuery("museum", false);
        // The search filters off the main thread, so the test polls until the two museum rows
        // arrive.
        waitFor(() -> rowNames(select).size() == 2);
        assertEquals(List.of("Old Mill Museum", "Town Museum"), rowNames(select));
        // List positions count the section header rows, so position 3 of the filtered list is Town
        // Museum, the second hit; it becomes the first sight of the walk, as the start point rows
        // show.
        check(select, 3);
        select.searchView.setQuery("", false);
        waitFor(() -> rowNames(select).size() == 6);
        // The fix is placed by the old mill before sorting, so Old Mill Museum sorts first and
        // Town Museum last.
        fix(48.1958, 11.9050);
        select.findViewById(R.id.sortButton).performClick();
        select.sortByDistanceRadio.performClick();
        assertEquals(List.of("Old Mill Museum", "Mill Park", "Market Square", "Stone Bridge", "St. Anne's Church",
                "Town Museum"), rowNames(select));
        // After the distance sort, positions 2 and 3 are Old Mill Museum and Mill Park, checked in
        // that order after Town Museum.
        check(select, 2);
        check(select, 3);

        // start point: back goes one step back only; then Mill Park is dragged to the start
        select.findViewById(R.id.cwNext).performClick();
        Intent startIntent = started(select, CWSelectStartPointActivity.class);
        CWSelectStartPointActivity start = open(CWSelectStartPointActivity.class, startIntent);
        start.findViewById(R.id.cwBack).performClick();
        assertTrue(start.isFinishing());
        // The canceled result is delivered by hand; the selection step must survive it, showing
        // that back leaves only one step.
        shadowOf(select).receiveResult(startIntent, Activity.RESULT_CANCELED, null);
        assertFalse(select.isFinishing());
        select.findViewById(R.id.cwNext).performClick();
        startIntent = started(select, CWSelectStartPointActivity.class);
        start = open(CWSelectStartPointActivity.class, startIntent);
        // Start point rows follow the order in which the sights were checked.
        assertEquals(List.of("1. Town Museum", "2. Old Mill Museum", "3. Mill Park"), startRows(start));
        // Edit mode is switched on before the drag; the drop below is then applied to the list.
        start.editButton.performClick();
        // the drop at the end of a drag
        ((DragSortListView) start.findViewById(R.id.cwSightList)).moveItem(2, 0);
        idle();
        assertEquals(List.of("1. Mill Park", "2. Town Museum", "3. Old Mill Museum"), startRows(start));

        // route: through the three sights in that order, then saved
        start.findViewById(R.id.cwNext).performClick();
        Intent routeIntent = started(start, CWViewWalkRouteActivity.class);
        CWViewWalkRouteActivity route = open(CWViewWalkRouteActivity.class, routeIntent);
        // Distance and duration are for the route through the three sights in their dragged order.
        assertEquals("Walk Distance: 1.5 km / 0.9 miles\nWalk Duration: 1.1 hour(s)", route.routeDetailsTextView.getText().toString());
        route.findViewById(R.id.cwSave).performClick();
        assertTrue(route.isFinishing());
        // each step closes as the one after it returns
        shadowOf(start).receiveResult(routeIntent, Activity.RESULT_CANCELED, null);
        shadowOf(select).receiveResult(startIntent, Activity.RESULT_CANCELED, null);
        shadowOf(name).receiveResult(selectIntent, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing() && select.isFinishing() && name.isFinishing());

        // The wizard's save is read back from storage; only custom tours are kept by
        // customWalks().
        Tour saved = customWalks().get(0);
        assertEquals("Evening Walk", saved.getTourName());
        assertEquals(List.of("Mill Park", "Town Museum", "Old Mill Museum"), names(saved.getTourSights()));
        // Distance is stored in meters; dividing by 1000 and allowing 0.05 matches the 1.5 km
        // shown on the route screen.
        assertEquals(1.5, saved.getDistanceInMeters() / 1000, 0.05);

        // Pausing and resuming the tab lets it reload its menu, where the new walk now shows.
        tab.pause().resume();
        assertEquals(List.of("Evening Walk"), myWalks(main));
    }

    @Test
    public void editedWalkIsSavedOrDroppedAsTheDialogSays() throws Exception {
        // Sight ids 4, 5 and 6 are Stone Bridge, Mill Park and Old Mill Museum, in that walk
        // order.
        Tour walk = savedWalk("Riverside Loop", 4, 5, 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<CsQuadeLorViewActivity> viewScreen =
                Robolectric.buildActivity(CsQuadeLorViewActivity.class, tapMyWalksRow(main, 1)).setup();
        CsQuadeLorViewActivity view = viewScreen.get();

        // drop: Mill Park unchecked, back, "No"
        CWSelectAttractionsActivity select = editToSightSelection(view);
        // Checked rows come in the list's own order, not the walk's, so Mill Park is first here
        // though it is second in the walk.
        assertEquals(List.of("Mill Park", "Old Mill Museum", "Stone Bridge"), checkedRows(select));
        // Position 3 is Mill Park's row; the tap unchecks it.
        check(select, 3);
        select.findViewById(R.id.cwBack).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to save your changes ?", shadowOf(ask).getMessage().toString());
        // The neutral answer dismisses the question and keeps the selection step open with the
        // change still pending.
        answer(ask, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(select.isFinishing());
        select.findViewById(R.id.cwBack).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(select.isFinishing());
        // After "No" the stored walk still has all three sights in their first order.
        assertEquals(List.of("Stone Bridge", "Mill Park", "Old Mill Museum"), names(storedWalk(walk).getTourSights()));
        // Resuming the view screen reloads the walk from storage, so its adapter count reflects
        // what was kept.
        viewScreen.pause().resume();
        assertEquals(3, view.sightAdapter.getCount());

        // save: Mill Park unchecked, back, "Yes"
        select = editToSightSelection(view);
        assertEquals(List.of("Mill Park", "Old Mill Museum", "Stone Bridge"), checkedRows(select));
        check(select, 3);
        select.findViewById(R.id.cwBack).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(select.isFinishing());
        // After "Yes" Mill Park is gone from the stored walk and the other two keep their order.
        assertEquals(List.of("Stone Bridge", "Old Mill Museum"), names(storedWalk(walk).getTourSights()));
        viewScreen.pause().resume();
        assertEquals(2, view.sightAdapter.getCount());
    }

    @Test
    public void walkShowsItsSightsAndRouteAndIsDeleted() throws Exception {
        Tour walk = savedWalk("Riverside Loop", 4, 5, 6);
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tab.get();
        assertEquals(List.of("Riverside Loop"), myWalks(main));

        CsQuadeLorViewActivity view = open(CsQuadeLorViewActivity.class, tapMyWalksRow(main, 1));
        assertEquals("Riverside Loop", view.tourNameView.getText().toString());
        List<String> sights = new ArrayList<>();
        for (int i = 0; i < view.sightAdapter.getCount(); i++) {
            View row = view.sightAdapter.getView(i, null, view.articleListView);
            // Each row shows its position in the walk next to the sight's name.
            sights.add(((TextView) row.findViewById(R.id.sightIndex)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvSightName)).getText());
        }
        assertEquals(List.of("1 Stone Bridge", "2 Mill Park", "3 Old Mill Museum"), sights);
        // numbered pins, and the route's length kept with the walk
        List<String> pins = new ArrayList<>();
        for (SKAnnotation pin : view.mapSurfaceView.getAnnotations()) {
            // Each pin carries the same number as its list row.
            pins.add(((CustomAnnotation) pin).numberOnPin + " " + ((CustomAnnotation) pin).mName);
        }
        assertEquals(List.of("1 Stone Bridge", "2 Mill Park", "3 Old Mill Museum"), pins);
        // savedWalk stored no route, yet a 0.7 km length is in storage once the view screen has
        // opened.
        assertEquals(0.7, storedWalk(walk).getDistanceInMeters() / 1000, 0.05);
        // The summary shows the sight count, duration and the same 0.7 km.
        assertEquals("3 sights / 56 min / 0.7 km", view.tourDistanceView.getText().toString());

        view.optionsButton.performClick();
        // Delete is reached through the options dialog and then a confirming alert.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButtContainer).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete the tour \"Riverside Loop\" ?", shadowOf(ask).getMessage().toString());
        answer(ask, DialogInterface.BUTTON_POSITIVE);

        // A confirmed delete closes the view screen and removes both the tour and its sight rows.
        assertTrue(view.isFinishing());
        assertNull(BackupManager.getInstance(app).getTour(walk.getTourId()));
        assertEquals(0, tourSightRows(walk.getTourId()));
        tab.pause().resume();
        assertEquals(List.of(), myWalks(main));
    }

    @Test
    public void aWalkTakesTwoToFifteenSights() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CWNameActivity name = open(CWNameActivity.class, tapMyWalksRow(main, 0));
        ((TextView) name.findViewById(R.id.cwNameField)).setText("Long Walk");
        name.findViewById(R.id.cwNext).performClick();
        CWSelectAttractionsActivity select = open(CWSelectAttractionsActivity.class,
                started(name, CWSelectAttractionsActivity.class));
        select.toggleButton.performClick();

        // one sight: no route
        check(select, 2);
        select.findViewById(R.id.cwNext).performClick();
        assertEquals("Select at least two sights for a route.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal opens no next step, only the alert.
        assertNull(shadowOf(select).getNextStartedActivity());

        // as if 13 more were already chosen: the 15th is taken, the 16th refused
        for (int id = 1001; id <= 1013; id++) {
            Sight other = new Sight();
            other.setSightId(id);
            CWActivity.customTour.addTourSight(other);
        }
        assertTrue(check(select, 3));
        assertEquals(15, CWActivity.customTour.getTourSights().size());
        // The 16th pick is refused: the box ends unchecked and the tour size stays at 15.
        assertFalse(check(select, 4));
        assertEquals("A custom walk can have at most 15 sights.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(15, CWActivity.customTour.getTourSights().size());

        // With 15 sights, Next opens the start point step.
        select.findViewById(R.id.cwNext).performClick();
        started(select, CWSelectStartPointActivity.class);
    }

    @Test
    public void aSightAddedTwiceIsStoredOnce() throws Exception {
        // Sight 4 is passed twice, and savedWalk adds it twice, yet storage keeps Stone Bridge
        // once.
        Tour walk = savedWalk("Loop", 4, 5, 6, 4);
        assertEquals(List.of("Stone Bridge", "Mill Park", "Old Mill Museum"), names(storedWalk(walk).getTourSights()));
        // the same sight, also as made from a personal place's record, is one member of a set
        Sight bridge = walk.getTourSights().get(0);
        // A Sight rebuilt from a CsSight of the bridge is equal to the bridge, so a set holds it
        // once.
        assertEquals(1, new HashSet<>(List.of(bridge, new Sight(new CsSight(bridge)))).size());
    }

    // --- walks tab

    /** Taps a row of "My walks" (0 is the "create" row) and returns what it starts. */
    private static Intent tapMyWalksRow(MainActivity main, int row) {
        ExpandableListView list = main.menuListView;
        int group = myWalksGroup(main);
        // Child rows have flat positions only while their group is expanded, so the group is
        // opened first with a click on its header.
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        }
        // The child's packed position is turned into a flat list position before the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, row)), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The custom walks "My walks" lists, after its "create" row. */
    private static List<String> myWalks(MainActivity main) {
        int group = myWalksGroup(main);
        List<String> names = new ArrayList<>();
        // Index 0 is the create row, so counting starts at 1.
        for (int i = 1; i < main.menuAdapter.getChildrenCount(group); i++) {
            View row = main.menuAdapter.getChildView(group, i, false, null, main.menuListView);
            names.add(((TextView) row.findViewById(R.id.tourname)).getText().toString());
        }
        return names;
    }

    private static int myWalksGroup(MainActivity main) {
        for (int i = 0; i < main.menuGroups.size(); i++) {
            // The walks group is found by its sort order 2, not by its place in the list.
            if (main.menuGroups.get(i).sortOrder == 2) {
                return i;
            }
        }
        throw new AssertionError("no custom walks group");
    }

    // --- wizard

    private static CWSelectAttractionsActivity editToSightSelection(CsQuadeLorViewActivity view) {
        // Edit is reached through the options dialog; it reopens the naming step with the walk's
        // name filled in.
        view.optionsButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editButtContainer).performClick();
        CWNameActivity name = open(CWNameActivity.class, started(view, CWNameActivity.class));
        assertEquals("Riverside Loop", ((TextView) name.findViewById(R.id.cwNameField)).getText().toString());
        name.findViewById(R.id.cwNext).performClick();
        CWSelectAttractionsActivity select = open(CWSelectAttractionsActivity.class,
                started(name, CWSelectAttractionsActivity.class));
        select.toggleButton.performClick();
        return select;
    }

    private static List<String> pinNames(CWSelectAttractionsActivity select) {
        List<String> names = new ArrayList<>();
        for (SKAnnotation pin : select.mapSurfaceView.getAnnotations()) {
            names.add(((CustomAnnotation) pin).mName);
        }
        return names;
    }

    /** The sight rows of the list (the two section headers left out). */
    private static List<String> rowNames(CWSelectAttractionsActivity select) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = select.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Section header rows have no name view, so the null check leaves them out.
            TextView name = adapter.getView(i, null, select.listView).findViewById(R.id.attractionName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> checkedRows(CWSelectAttractionsActivity select) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = select.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, select.listView);
            CheckBox box = row.findViewById(R.id.checkBox1);
            // Header rows have no check box; only sight rows with a checked box are counted.
            if (box != null && box.isChecked()) {
                names.add(((TextView) row.findViewById(R.id.attractionName)).getText().toString());
            }
        }
        return names;
    }

    /** Taps the check box of a list row; true if it stays checked. */
    private static boolean check(CWSelectAttractionsActivity select, int position) {
        // A fresh row from getView is enough, since the click runs the listener bound to that
        // position; a refused pick leaves the box unchecked, which the return reports.
        CheckBox box = select.listView.getAdapter().getView(position, null, select.listView).findViewById(R.id.checkBox1);
        box.performClick();
        return box.isChecked();
    }

    private static List<String> startRows(CWSelectStartPointActivity start) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < start.sightAdapter.getCount(); i++) {
            View row = start.sightAdapter.getView(i, null, start.listView);
            rows.add(((TextView) row.findViewById(R.id.cwSightName)).getText().toString());
        }
        return rows;
    }

    // --- data

    /** A custom walk stored as the wizard stores it, route not yet worked out. */
    private Tour savedWalk(String name, int... sightIds) {
        BackupManager data = BackupManager.getInstance(app);
        // the city, as the app's start sets it
        City city = data.loadCity();
        Utils.setCurrentCity(city, app);
        GeoUtils.setCurrentCityLocation(city);
        Tour walk = new Tour();
        walk.setCustomTour(true);
        walk.setTourName(name);
        // Every id in the list is matched against all sights, so an id given twice adds the same
        // sight twice.
        for (int id : sightIds) {
            for (Sight sight : data.getAllSights()) {
                if (sight.getSightId() == id) {
                    walk.addTourSight(sight);
                }
            }
        }
        // The walk's center is set from its sights before saving.
        walk.setCenterLatLon();
        assertTrue(data.saveTour(walk));
        return walk;
    }

    private List<Tour> customWalks() {
        List<Tour> walks = new ArrayList<>();
        for (Tour tour : BackupManager.getInstance(app).getTours()) {
            if (tour.isCustomTour()) {
                walks.add(tour);
            }
        }
        return walks;
    }

    private Tour storedWalk(Tour walk) {
        return BackupManager.getInstance(app).getTour(walk.getTourId());
    }

    private int tourSightRows(int tourId) {
        // The tour_sights table is queried directly to confirm that no sight rows outlive a
        // deleted tour.
        DatabaseHelper db = new DatabaseHelper(app, "iWTData.sqlite");
        SQLiteDatabase database = db.openDataBase();
        try (Cursor cursor = database.rawQuery("SELECT * FROM tour_sights WHERE tourId = ?",
                new String[] { String.valueOf(tourId) })) {
            // The cursor closes through try-with-resources, and the helper closes in finally, even
            // when the count fails.
            return cursor.getCount();
        } finally {
            db.close();
        }
    }

    private static List<String> names(List<Sight> sights) {
        List<String> names = new ArrayList<>();
        for (Sight sight : sights) {
            names.add(sight.getName());
        }
        return names;
    }

    // --- screens, looper, location

    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Takes the next started intent off the shadow's queue and checks it targets the expected
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume; idle() then runs work it
        // posted while doing so.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a button of the dialog; its listener runs from the main looper. */
    private static void answer(AlertDialog dialog, int button) {
        // The click only posts the button's listener; idle() runs it, so the dialog's effect is
        // visible on return.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds (the list search filters on a worker thread). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 5 seconds; the sleep gives the filter thread time to post
        // its result, and idle() delivers it.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to registered listeners; idle() runs any work
        // they post.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }
}
