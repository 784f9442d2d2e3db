/*
 * Tests the sights tab against the sample guide: each test launches to the walks tab with fine
 * location granted, opens the tab through the tab bar and reads the list back from its adapter.
 * Positions are fed in through Robolectric's LocationManager shadow, and the main looper is idled
 * so the distance column and the sorting update. Searching and the must-see filter publish off the
 * main thread, so waitForRows polls for the expected row count. The last sort picked is kept in
 * preferences as last_sorting, and the @After method clears static flags that would otherwise
 * carry into the next test.
 */
package com.calvaza.android.tabs.attractions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;
import app.database.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the attractions tab lists, searches, sorts and filters the sample guide's sights. */
@RunWith(RobolectricTestRunner.class)
public class AttractionsTabTest {

    @After
    public void resetFlags() {
        // Both fields are static, so a value left by one test would carry into the next.
        AttractionsActivity.forceRefresh = false;
        AppCompatActivityLocationBase.locationFound = false;
    }

    @Test
    public void sightsTabListsSearchesOpensDetailsAndShowsAStampOnReturn() throws Exception {
        MainActivity main = launchToWalksTab();
        // a personal place (soundFilePath "-1"), written as a restore writes it, stays off the list
        com.calvaza.android.account.entity.Location bench = new com.calvaza.android.account.entity.Location();
        // The bench is written as a custom location the way a restore writes it, and it must not
        // appear among the six sights below.
        bench.setCs_id("1700000000");
        bench.setCs_name("My Bench");
        bench.setCs_lat("48.2000");
        bench.setCs_lon("11.9000");
        BackupManager.getInstance(main).updateCustomLocationsBackup(bench);
        ActivityController<AttractionsActivity> controller = openSightsTab(main);
        AttractionsActivity tab = controller.get();
        // With no position known, the distance column shows __.__ in every row, and the rows are
        // in name order.
        assertEquals(List.of("Market Square|Square|__.__", "Mill Park|Park|__.__", "Old Mill Museum|Museum|__.__",
                "St. Anne's Church|Church|__.__", "Stone Bridge|Bridge|__.__", "Town Museum|Museum|__.__"), rows(tab));

        // Distances show in km to one decimal with a trailing comma, and the museum itself shows
        // 0.0.
        fixAt(tab, 48.2025, 11.9010); // at the Town Museum
        assertEquals(List.of("Market Square|Square|0.2 km away,", "Mill Park|Park|0.7 km away,",
                "Old Mill Museum|Museum|0.8 km away,", "St. Anne's Church|Church|0.2 km away,",
                "Stone Bridge|Bridge|0.7 km away,", "Town Museum|Museum|0.0 km away,"), rows(tab));

        // The search ignores case, so lowercase museum finds both museums; waitForRows lets the
        // filter's background publish land.
        tab.searchField.setText("museum");
        waitForRows(tab, 2);
        assertEquals(List.of("Old Mill Museum|Museum|0.8 km away,", "Town Museum|Museum|0.0 km away,"), rows(tab));

        // Position 1 in the filtered list is Town Museum, and the view argument may be null here.
        tab.attractionList.performItemClick(null, 1, 0);
        Intent details = shadowOf(tab).getNextStartedActivity();
        assertEquals(SfgAllaTixViewActivity.class.getName(), details.getComponent().getClassName());
        // The tab is paused and stopped as when the detail screen covers it, so the restart below
        // replays the return.
        controller.pause().stop();
        SfgAllaTixViewActivity detail = Robolectric.buildActivity(SfgAllaTixViewActivity.class, details).setup().get();
        assertEquals("Town Museum", detail.sight.getName());

        // stamp it there (the user stands at it), then come back to the tab
        detail.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stampThisSightButt).performClick();
        // Coming back runs restart, start and resume, after which the list should show the stamp.
        controller.restart().start().resume();
        List<String> visited = new ArrayList<>();
        ListAdapter adapter = tab.attractionList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView builds a fresh row, so each row reflects the current
            // data.
            if (adapter.getView(i, null, tab.attractionList).findViewById(R.id.sightVisitedImageView).getVisibility() == View.VISIBLE) {
                visited.add(((Sight) adapter.getItem(i)).getName());
            }
        }
        assertEquals(List.of("Town Museum"), visited);
    }

    @Test
    public void sortDialogOrdersByCategoryDistanceAndNameAndTogglesMustSeesOnly() throws Exception {
        AttractionsActivity tab = openSightsTab(launchToWalksTab()).get();
        fixAt(tab, 48.1975, 11.8960); // at the Stone Bridge

        pick(tab, R.id.sortByCategoryName); // Bridge, Church, Museum, Park, Square
        assertEquals(List.of("Stone Bridge", "St. Anne's Church", "Old Mill Museum", "Town Museum", "Mill Park",
                "Market Square"), names(tab));
        // The value saved for each sort is 3 for category, 5 for distance and 1 for name; 1 is
        // also the default getInt falls back on.
        assertEquals(3, tab.sortSettings.prefs.getInt("last_sorting", 1));

        pick(tab, R.id.sortByDistance);
        // From the Stone Bridge position the list runs nearest first.
        assertEquals(List.of("Stone Bridge", "Mill Park", "St. Anne's Church", "Market Square", "Town Museum",
                "Old Mill Museum"), names(tab));
        assertEquals(5, tab.sortSettings.prefs.getInt("last_sorting", 1));

        pick(tab, R.id.sortByAttractionNameButton);
        assertEquals(List.of("Market Square", "Mill Park", "Old Mill Museum", "St. Anne's Church", "Stone Bridge",
                "Town Museum"), names(tab));
        assertEquals(1, tab.sortSettings.prefs.getInt("last_sorting", 1));

        pick(tab, R.id.showMustSeesButton);
        // The must-see filter keeps two sights, and tapping it again lifts the filter back to all
        // six.
        waitForRows(tab, 2);
        assertEquals(List.of("St. Anne's Church", "Stone Bridge"), names(tab));
        pick(tab, R.id.showMustSeesButton);
        waitForRows(tab, 6);
        assertEquals(6, names(tab).size());
    }

    @Test
    public void distanceSortSavedWithNoLocationKnownListsByName() throws Exception {
        MainActivity main = launchToWalksTab();
        // 5 is the distance sort, as the previous test shows; with the current location cleared,
        // the tab falls back to name order.
        new PrefsStore(main).setLastSorting(5);
        Utils.setCurrentLocation(null);
        assertEquals(List.of("Market Square", "Mill Park", "Old Mill Museum", "St. Anne's Church", "Stone Bridge",
                "Town Museum"), names(openSightsTab(main).get()));
    }

    private static MainActivity launchToWalksTab() throws Exception {
        // Granted before the launch, so the app has fine location from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
    }

    /** Taps "Sights" in the walks tab's tab bar. */
    private static ActivityController<AttractionsActivity> openSightsTab(MainActivity main) {
        View sightsTab = main.tabBar.findViewById(R.id.sightContainer);
        // Checks the label so the click goes to the tab shown as Sights.
        assertEquals("Sights", ((TextView) sightsTab.findViewById(R.id.sightTextView)).getText().toString());
        sightsTab.performClick();
        // The intent MainActivity started becomes the tab's activity; returning the controller
        // lets the tests drive its lifecycle.
        return Robolectric.buildActivity(AttractionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void fixAt(AttractionsActivity tab, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // Timestamped with the current time, like a new position.
        here.setTime(System.currentTimeMillis());
        // simulateLocation delivers the position to the registered listeners, and idling the main
        // looper then runs any work they post.
        shadowOf((LocationManager) tab.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sort dialog from the sort button and taps one of its options. */
    private static void pick(AttractionsActivity tab, int option) {
        tab.sortButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        // Picking an option also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The search filter publishes from its own thread. */
    private static void waitForRows(AttractionsActivity tab, int count) throws InterruptedException {
        // Polls for up to 5 seconds, idling at least once; on timeout it returns quietly and the
        // caller's assertion reports the wrong rows.
        long deadline = System.currentTimeMillis() + 5_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (tab.attractionList.getAdapter().getCount() != count && System.currentTimeMillis() < deadline);
    }

    private static List<String> names(AttractionsActivity tab) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tab.attractionList.getAdapter().getCount(); i++) {
            out.add(((Sight) tab.attractionList.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    /** Name, category and distance as each row shows them. */
    private static List<String> rows(AttractionsActivity tab) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = tab.attractionList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convertView inflates a fresh row, and its three texts are joined
            // with | for comparison.
            View row = adapter.getView(i, null, tab.attractionList);
            out.add(((TextView) row.findViewById(R.id.attractionName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.sightCategory)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.distancefromCurrentLocation)).getText());
        }
        return out;
    }
}
