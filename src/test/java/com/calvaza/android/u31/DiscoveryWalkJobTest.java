/*
 * Opens a discovery walk in the full version and checks its name, text, photo pager and the path
 * drawn on its preview map. It then uses the options dialog and opens the walk's own map. On that
 * map, taps and a GPS fix lead to a route, a gallery opening and a rebuilt surface. Every helper
 * comes from FullMapJobTest, so fixes, taps and polyline strings here follow its rules. Statics
 * for purchase, version, location, city and navigation are reset after the test.
 */
package com.calvaza.android.u31;

import static com.calvaza.android.u31.FullMapJobTest.fix;
import static com.calvaza.android.u31.FullMapJobTest.idle;
import static com.calvaza.android.u31.FullMapJobTest.lines;
import static com.calvaza.android.u31.FullMapJobTest.started;
import static com.calvaza.android.u31.FullMapJobTest.tapMapAt;
import static com.calvaza.android.u31.FullMapJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.tabs.main.discovery.DscMapViewActivity;
import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.navigation.SKNavigationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.BackupManager;

/**
 * Job 7: a discovery walk, its options, and its map with routing to a gallery point.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryWalkJobTest {

    /**
     * Written as lines() renders one polyline: four-decimal "lat,lon " per node, trailing space
     * included, and no "| " because there is one line.
     */
    private static final String PATH = "48.2040,11.8950 48.2055,11.8975 48.2068,11.9002 48.2080,11.9030 ";

    @Before
    public void setUp() {
        Utils.setFullVersionApp(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        IabHelper.setTestPurchase(null);
        Utils.setFullVersionApp(false);
        AppCompatActivityLocationBase.locationFound = false;
        // The city location is static; it is put back to the current city's before the next test.
        GeoUtils.setCurrentCityLocation(Utils.getCurrentCity());
        // The navigation manager is a singleton, so guidance started here would still report
        // navigating in the next test.
        SKNavigationManager.getInstance().stopNavigation();
    }

    @Test
    public void walkShowsItsPhotosAndPathAndItsMapRoutesToAPoint() throws Exception {
        // The full version is needed because in lite the walk's map opens the upgrade screen
        // instead.
        Activity main = FullMapJobTest.startFullVersion();
        // as the walks tab opens a row of its discovery group
        DscQuadeLorViewActivity walk = Robolectric.buildActivity(DscQuadeLorViewActivity.class,
                new Intent(main, DscQuadeLorViewActivity.class).putExtra("tourId", 20)).setup().get();
        idle();
        assertEquals("Hill Lookout Walk", text(walk, R.id.dsc_name));
        assertEquals("A gentle climb north of the old town to three viewpoints over the roofs.", text(walk, R.id.dsc_info));
        assertEquals(3, walk.photoPager.getAdapter().getCount());
        // The index label counts from 1 while the pager starts on page 0.
        assertEquals("1 / 3", text(walk, R.id.tvindex));
        assertEquals(PATH, lines(walk.mapSurfaceView));

        // options: walked, then the larger text
        walk.findViewById(R.id.iv_options).performClick();
        // Each options click opens a new dialog, so the latest one is fetched both times.
        ShadowDialog.getLatestDialog().findViewById(R.id.markedAsWalkedContainer).performClick();
        assertTrue(BackupManager.getInstance(walk).loadDiscoveryTour(20).isWalked());
        walk.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.increaseTextContainer).performClick();
        // getTextSize returns pixels, so 21sp is turned into pixels with the screen's display
        // metrics before comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, walk.getResources().getDisplayMetrics()),
                walk.descriptionText.getTextSize(), 0.01f);
        // The larger text is kept in the "CalvaZaApp" preferences, opened in private mode (0).
        assertTrue(walk.getSharedPreferences("CalvaZaApp", 0).getBoolean("isTextSizeLarge", false));

        walk.findViewById(R.id.mapUpperLayout).performClick();
        DscMapViewActivity map = Robolectric.buildActivity(DscMapViewActivity.class,
                started(walk, DscMapViewActivity.class)).setup().get();
        idle();
        assertEquals(PATH, lines(map.mapSurfaceView));

        // The fix comes before the tap, so the popup can give a distance: from 48.2000 to 48.2068
        // is about 0.0068° × 111 km ≈ 0.76 km, and the small longitude step adds little, so the
        // text shows 0.8 km.
        fix(map, 48.2000, 11.9000);
        tapMapAt(map.mapSurfaceView, 48.2068, 11.9002);
        assertEquals("Old chapel", map.sightNameView.getText().toString());
        assertEquals("0.8 km away", map.sightDistanceView.getText().toString());

        map.findViewById(R.id.getRouteButtonContainer).performClick();
        idle();
        // The route is started in walking mode.
        assertTrue(map.walksRadioButton.isChecked());
        assertTrue(SKNavigationManager.getInstance().isNavigating());
        assertEquals("Voice on", text(map, R.id.navigationVoiceButt));

        // the point's photo, in the walk's gallery
        map.sightImageView.performClick();
        assertEquals(1, started(map, GalleryViewActivity.class).getIntExtra("index", -1));

        // another point tapped while guided, then the map surface is created anew: the route stays
        tapMapAt(map.mapSurfaceView, 48.2080, 11.9030);
        assertEquals("Lookout tower", map.sightNameView.getText().toString());
        // Calling onSurfaceCreated directly stands for the surface being rebuilt; the route
        // annotation must still name the point routed to, not the one tapped last.
        map.onSurfaceCreated(map.mapViewHolder);
        idle();
        assertEquals("Old chapel", map.routeAnnotation.getG_name());
    }
}
