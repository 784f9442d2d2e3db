/*
 * Drives the city map screen as a user would, under Robolectric: each test starts the app from the
 * launcher, opens the map from the walks tab through the CityMapRun helpers, then clicks views and
 * taps pins. The tests cover layer pins, search, pin popups, routing that depends on the full
 * version, help and locate me. Results are read from the activity's own fields (poiAnnotations,
 * popupLayout, mapSurfaceView, searchListView) and from the intents the shadow activity records as
 * started. The private helpers at the end open the sight-category dialog, collect pin names, read
 * the popup or latest alert, and check a button's background.
 */
package com.calvaza.android.tabs.city;

import static com.calvaza.android.tabs.city.CityMapRun.fix;
import static com.calvaza.android.tabs.city.CityMapRun.idle;
import static com.calvaza.android.tabs.city.CityMapRun.openCityMap;
import static com.calvaza.android.tabs.city.CityMapRun.startToWalksTab;
import static com.calvaza.android.tabs.city.CityMapRun.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgQuadeLorViewActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job: the city map tab (layers, search, pin popups, routing, help, locate me). */
@RunWith(RobolectricTestRunner.class)
public class CityMapTabTest {

    @After
    public void reset() {
        // These are static flags that live past a single test. Clearing them means the next test
        // starts with no known location, no test purchase and the free version, whatever the
        // routing or locate-me tests switched on.
        AppCompatActivityLocationBase.locationFound = false;
        IabHelper.setTestPurchase(null);
        Utils.setFullVersionApp(false);
    }

    /**
     * The first part checks each layer's pins. Restaurants give two names, must-see sights two,
     * all sights six, and saved sights none, which shows an alert. Tours give two walks. The
     * second part checks that the buttons and pins are still there after the user comes back.
     */
    @Test
    public void layersShowTheirPinsAndComeBackAfterAnotherTab() throws Exception {
        ActivityController<CityOsmMapActivity> controller = openCityMap(startToWalksTab().get());
        CityOsmMapActivity map = controller.get();

        // The options button shows the row of layer buttons.
        map.findViewById(R.id.ivOPtions).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.poisContainer).getVisibility());
        map.findViewById(R.id.restaurantPoiButt).performClick();
        assertEquals(Set.of("Corner Cafe", "Riverside Restaurant"), names(map.poiAnnotations));
        // Choosing a sight category leaves poiAnnotations holding only that category's pins, so
        // the restaurant names are no longer in it.
        chooseSightCategory(map, R.id.show_msee_sights);
        assertEquals(Set.of("St. Anne's Church", "Stone Bridge"), names(map.poiAnnotations));
        chooseSightCategory(map, R.id.show_all_sights);
        assertEquals(6, map.poiAnnotations.size());
        // No personal places exist yet, so the saved-sights category finds nothing and shows the
        // not-found alert instead of pins.
        chooseSightCategory(map, R.id.show_saved_sights);
        assertEquals(map.getString(R.string.not_found_cs_location), alertMessage());
        map.findViewById(R.id.tb_tour_round).performClick();
        assertEquals(Set.of("Old Town Walk", "Riverside Walk"), names(map.poiAnnotations));

        // to the walks tab and back: the same map instance replays the saved layers
        map.findViewById(R.id.mainMenuContainer).performClick();
        // Pausing, stopping, restarting and resuming the same controller keeps the same activity
        // instance, as when the user switches tabs and returns. This lets the test check that the
        // saved layers are replayed rather than rebuilt by a fresh activity.
        controller.pause().stop();
        controller.restart().resume();
        idle();
        // A layer button that is on has the category_icons_shadow background. getCreatedFromResId
        // gives the drawable resource the background was loaded from.
        assertShadowed(map, R.id.restaurantPoiButt);
        assertShadowed(map, R.id.tb_tour_round);
        // These are the coordinates of the Corner Cafe and Old Town Walk pins. tapAt turns them
        // into a screen point by interpolating between the map's corner coordinates, so both
        // layers must still be drawn for the popups to appear.
        tapAt(map.mapSurfaceView, new SKCoordinate(48.2015, 11.9020));
        assertEquals("Corner Cafe", popupName(map));
        tapAt(map.mapSurfaceView, new SKCoordinate(48.2016, 11.9008));
        assertEquals("Old Town Walk", popupName(map));
    }

    @Test
    public void searchCentresTheMapOnTheChosenPlaceAndItsPopupOpensIt() throws Exception {
        CityOsmMapActivity map = openCityMap(startToWalksTab().get()).get();

        map.findViewById(R.id.searchPoiButt).performClick();
        // Passing false sets the query text without submitting it, which is enough for the result
        // list to fill. The three museums are expected in exactly this order.
        map.searchView.setQuery("Museum", false);
        ListView results = map.searchListView;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            shown.add(((CustomAnnotation) results.getAdapter().getItem(i)).mName);
        }
        assertEquals(List.of("Old Mill Museum", "Town Museum", "Toy Museum"), shown);

        // The click is for position 1, "Town Museum". It should hide the search box, centre the
        // map on that place (48.2025, 11.9010) and open its popup.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        assertEquals(View.GONE, map.findViewById(R.id.searchBoxContainer).getVisibility());
        assertEquals(48.2025, map.mapSurfaceView.getMapCenter().getLatitude(), 1e-6);
        assertEquals(11.9010, map.mapSurfaceView.getMapCenter().getLongitude(), 1e-6);
        assertEquals("Town Museum", popupName(map));

        // The image in a sight's popup opens the sight screen. Town Museum is expected to carry
        // sightId 2.
        map.findViewById(R.id.sightImageView).performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(SfgAllaTixViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("sightId", 0));
    }

    @Test
    public void tappedTourOrPersonalPlacePinOpensItFromItsPopup() throws Exception {
        Activity walksTab = startToWalksTab().get();
        Sight place = new Sight();
        place.setSightId(777);
        place.setName("My Bench");
        place.setLocationLat(48.1990f);
        place.setLocationLon(11.8990f);
        place.setCustomSight(true);
        // The personal place is written straight to the sights database before the map opens, so
        // the map finds it when it loads the saved-sights category.
        SQLiteDatabase db = new DatabaseHelper(BackupManager.context, "iWTData.sqlite").openDataBase();
        BackupManager.getInstance(walksTab).saveSight(place, db);
        db.close();
        CityOsmMapActivity map = openCityMap(walksTab).get();

        map.findViewById(R.id.tb_tour_round).performClick();
        // This coordinate is the Riverside Walk pin. Clicking the route info in a tour's popup
        // opens the tour screen with tourId 11.
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1965, 11.9005));
        assertEquals("Riverside Walk", popupName(map));
        map.findViewById(R.id.routeInfoContainer).performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(SfgQuadeLorViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("tourId", 0));

        chooseSightCategory(map, R.id.show_saved_sights);
        // Float literals give the same coordinate the place was stored with, so the computed
        // screen point lands on its pin. The popup image of a personal place opens
        // CsLocViewActivity rather than the sight screen.
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1990f, 11.8990f));
        assertEquals("My Bench", popupName(map));
        map.findViewById(R.id.sightImageView).performClick();
        opened = shadowOf(map).getNextStartedActivity();
        assertEquals(CsLocViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(777, opened.getIntExtra("sightId", 0));
    }

    @Test
    public void routeToASightNeedsTheFullVersionButRouteToATourDoesNot() throws Exception {
        CityOsmMapActivity map = openCityMap(startToWalksTab().get()).get();
        // A simulated GPS location gives the route a starting point.
        fix(map, 48.2000, 11.9000);

        map.findViewById(R.id.tb_tour_round).performClick();
        tapAt(map.mapSurfaceView, new SKCoordinate(48.2016, 11.9008));
        // Routing to a tour is allowed in the free version, and the voice button shows that
        // navigation started.
        map.findViewById(R.id.getRouteButtonContainer).performClick();
        idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigationVoiceButt).getVisibility());

        chooseSightCategory(map, R.id.show_msee_sights);
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1975, 11.8960));
        assertEquals("Stone Bridge", popupName(map));
        // For a sight in the free version, the route button opens UpgradeActivity and no
        // navigation starts.
        map.findViewById(R.id.getRouteButtonContainer).performClick();
        idle();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, map.findViewById(R.id.navigationVoiceButt).getVisibility());

        // bought: the launcher restores the purchase, then the same sight is routed to
        IabHelper.setTestPurchase(Constants.InAppPurchaseForUpgrade);
        map = openCityMap(startToWalksTab().get()).get();
        fix(map, 48.2000, 11.9000);
        chooseSightCategory(map, R.id.show_msee_sights);
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1975, 11.8960));
        map.findViewById(R.id.getRouteButtonContainer).performClick();
        idle();
        // In the full version no upgrade screen is started, and navigation begins for the same
        // sight.
        assertNull(shadowOf(map).getNextStartedActivity());
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigationVoiceButt).getVisibility());
    }

    @Test
    public void helpOpensAndLocateMeCentresTheMapOnTheFix() throws Exception {
        CityOsmMapActivity map = openCityMap(startToWalksTab().get()).get();

        map.findViewById(R.id.helpButt).performClick();
        Intent help = shadowOf(map).getNextStartedActivity();
        assertEquals(CityOsmHelpDialogActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is built from the started intent, because Robolectric does not launch
        // started activities by itself.
        Activity helpScreen = Robolectric.buildActivity(CityOsmHelpDialogActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.closeButton).performClick();
        assertTrue(helpScreen.isFinishing());

        // The location button shows findMeButton. With no location yet, pressing it shows the
        // alert instead of moving the map.
        map.findViewById(R.id.myLocationButt).performClick();
        map.findMeButton.performClick();
        assertEquals("Your location is not known yet. Please try again in a moment.", alertMessage());

        fix(map, 48.2040, 11.8930);
        map.findViewById(R.id.myLocationButt).performClick();
        map.findMeButton.performClick();
        // After a location arrives, the map centre must match it within 1e-6 degrees, and the
        // location button switches to its findme_on background.
        assertEquals(48.2040, map.mapSurfaceView.getMapCenter().getLatitude(), 1e-6);
        assertEquals(11.8930, map.mapSurfaceView.getMapCenter().getLongitude(), 1e-6);
        assertEquals(R.drawable.findme_on,
                shadowOf(map.findViewById(R.id.myLocationButt).getBackground()).getCreatedFromResId());
    }

    /**
     * The sight-category choices are in a dialog opened by showPoiButt, reached as the latest
     * dialog shown. idle lets the work posted for the new pins run before the caller checks them.
     */
    private static void chooseSightCategory(CityOsmMapActivity map, int buttonId) {
        map.findViewById(R.id.showPoiButt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    private static Set<String> names(List<CustomAnnotation> pins) {
        // A TreeSet makes the comparison ignore pin order and collapses duplicate names, so a
        // layer drawn twice still equals its Set.of.
        Set<String> names = new TreeSet<>();
        for (CustomAnnotation pin : pins) {
            names.add(pin.mName);
        }
        return names;
    }

    private static String popupName(CityOsmMapActivity map) {
        // Checking visibility first makes a hidden popup fail here, rather than returning text
        // left over from an earlier popup.
        assertEquals(View.VISIBLE, map.popupLayout.getVisibility());
        return ((TextView) map.findViewById(R.id.sightNameTextView)).getText().toString();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertShadowed(CityOsmMapActivity map, int buttonId) {
        assertEquals(R.drawable.category_icons_shadow,
                shadowOf(map.findViewById(buttonId).getBackground()).getCreatedFromResId());
    }
}
