/*
 * Drives the app from its first screen to the main screen, then through tab-bar clicks to settings
 * and to attractions. Each screen is built from the intent the one before it recorded, through
 * follow. The miles choice is made before the attractions screen is built, and a GPS fix then
 * reaches that screen. The test checks that the distance rows use miles, and that the settings
 * screen, still alive, opens the account screen for a user stored as logged in before launch. Two
 * static flags are reset after each test.
 */
package com.calvaza.android.tabs.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;

import app.database.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the "more" tab's distance unit, seen in the attractions list, and its account entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * These fields are static, so a value set while a test runs would otherwise carry into later
     * tests.
     */
    @After
    public void resetFlags() {
        AttractionsActivity.forceRefresh = false;
        AppCompatActivityLocationBase.locationFound = false;
    }

    @Test
    public void milesShowInTheAttractionsListAndALoggedInUserReachesTheAccount() throws Exception {
        // Granted before launch, so the screens that ask for location find the permission already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // logged in at an earlier start
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // Written before launch, because the start reads these stores; the "My account" label
        // checked below depends on this logged-in state.
        prefs.setUserLoggedIn(1);
        prefs.setUserName("walker");
        // followTo walks from the launched first screen to whichever screen the start ends on; the
        // cast fails the test unless that is MainActivity.
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        main.tabBar.findViewById(R.id.moreContainer).performClick();
        SettingsActivity settings = (SettingsActivity) follow(main);

        // Chosen before the attractions screen exists, so that screen reads miles when it builds
        // its rows.
        settings.findViewById(R.id.distanceMilesRadio).performClick();
        settings.tabBar.findViewById(R.id.sightContainer).performClick();
        AttractionsActivity sights = (AttractionsActivity) follow(settings);
        Location here = new Location(LocationManager.GPS_PROVIDER); // at the Town Museum
        here.setLatitude(48.2025);
        here.setLongitude(11.9010);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) sights.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Runs the queued location callbacks, so the list has its distances before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // One entry per adapter row, in row order, each with one decimal and the mile unit.
        assertEquals(List.of("0.2 mi away,", "0.4 mi away,", "0.5 mi away,", "0.1 mi away,", "0.4 mi away,",
                "0.0 mi away,"), distances(sights));

        TextView account = settings.findViewById(R.id.accountButton);
        assertEquals("My account", account.getText().toString());
        account.performClick();
        // follow already took the attractions intent off the settings screen's queue, so the next
        // intent found here is the account one.
        assertEquals(AccountActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call moves one step down the
     * chain; setup() then takes the new screen through its lifecycle up to visible.
     */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * getView is called with a null convertView, so each row is built fresh from the adapter and
     * is not a recycled view.
     */
    private static List<String> distances(AttractionsActivity sights) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = sights.attractionList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, sights.attractionList)
                    .findViewById(R.id.distancefromCurrentLocation)).getText().toString());
        }
        return out;
    }
}
