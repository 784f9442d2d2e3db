/*
 * Tests the full-screen map of a tour and of a sight in the full version, and the upgrade screen
 * that replaces every such map in lite. The map screens are built from the intents the preview
 * screens record. GPS fixes, taps and sensor events are then fed in, with the main looper idled so
 * their callbacks run. The static helpers serve as the shared toolkit for the other job tests in
 * this package. startFullVersion sets the purchase before launch; fix and tapMapAt use the shadow
 * location manager and real touch events; lines turns the drawn polylines into one comparable
 * string. tearDown resets the statics and stops navigation, since the navigation manager is a
 * singleton.
 */
package com.calvaza.android.u31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgQuadeLorViewActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.navigation.SKNavigationManager;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Job 5: the full-screen map of a tour or a sight, and the full-version gate in front of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullMapJobTest {

    @Before
    public void setUp() {
        // as at a fresh start of the app
        Utils.setFullVersionApp(false);
        // Granted before any screen starts, so the map screens can register for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        IabHelper.setTestPurchase(null);
        Utils.setFullVersionApp(false);
        AppCompatActivityLocationBase.locationFound = false;
        // Put back to the current city's location, because this static may be changed while a test
        // runs.
        GeoUtils.setCurrentCityLocation(Utils.getCurrentCity());
        // Stopped so the next test does not start with guidance already running.
        SKNavigationManager.getInstance().stopNavigation();
    }

    @Test
    public void tourMapShowsTheWalkAndGuidesToATappedSight() throws Exception {
        Activity main = startFullVersion();
        // the tour's map preview, in the tour the walks tab opens
        SfgQuadeLorViewActivity tour = Robolectric.buildActivity(SfgQuadeLorViewActivity.class,
                new Intent(main, SfgQuadeLorViewActivity.class).putExtra("tourId", 10)).setup().get();
        tour.findViewById(R.id.mapUpperLayout).performClick();
        // The map is built only after the orientation sensor is added below, so the sensor is
        // there when the map screen starts.
        Intent intent = started(tour, SfgMapViewActivity.class);

        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        SfgMapViewActivity map = Robolectric.buildActivity(SfgMapViewActivity.class, intent).setup().get();
        idle();
        assertEquals("Old Town Walk", text(map, R.id.tour_name));
        // Five nodes in one polyline, so the string has no "| " separator.
        assertEquals("48.2012,11.8985 48.2019,11.8996 48.2025,11.9010 48.2016,11.9022 48.2008,11.9032 ",
                lines(map.mapSurfaceView));

        // compass
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[] {90f, 0f, 0f}).build());
        // An azimuth of 90 in values[0] turns the needle to -90, against the heading.
        assertEquals(-90f, map.findViewById(R.id.needle).getRotation(), 0f);

        fix(map, 48.2000, 11.9000);
        tapMapAt(map.mapSurfaceView, 48.2025, 11.9010);
        assertEquals("Town Museum", map.sightNameTextView.getText().toString());
        // From the fix, 0.0025° of latitude is about 0.28 km and 0.001° of longitude about 0.07 km
        // at this latitude; together about 0.29 km, shown as 0.3 km.
        assertEquals("0.3 km away", map.sightDistanceTextView.getText().toString());

        // by car: remembered, routed from my location, guided
        map.findViewById(R.id.carRadioButtonContainer).performClick();
        idle();
        // The car choice is stored as 2 under "routeMode".
        assertEquals(2, map.getSharedPreferences("CalvaZaApp", 0).getInt("routeMode", 0));
        assertTrue(map.carRadioButton.isChecked());
        assertTrue(SKNavigationManager.getInstance().isNavigating());
        TextView voice = map.findViewById(R.id.navigationVoiceButt);
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals("Voice on", voice.getText().toString());
        // The map centres on the fix, where the route starts, not on the sight.
        assertEquals(48.2000, map.mapSurfaceView.getMapCenter().getLatitude(), 1e-6);
        assertEquals(11.9000, map.mapSurfaceView.getMapCenter().getLongitude(), 1e-6);

        // While guidance runs, the voice button stops it and its label turns to "Voice off".
        voice.performClick();
        assertFalse(SKNavigationManager.getInstance().isNavigating());
        assertEquals("Voice off", voice.getText().toString());

        map.sightImageView.performClick();
        // The sight's photo opens that sight's own screen, which is asked for by id 2.
        assertEquals(2, started(map, SfgAllaTixViewActivity.class).getIntExtra("sightId", 0));
    }

    @Test
    public void sightDirectionsOpenTheMapGuidingToTheSight() throws Exception {
        Activity main = startFullVersion();
        SfgAllaTixViewActivity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                new Intent(main, SfgAllaTixViewActivity.class).putExtra("sightId", 4)).setup().get();
        // The fix reaches the sight screen before the directions click, so the map it opens can
        // route from there.
        fix(sight, 48.2000, 11.9000);
        sight.findViewById(R.id.mapUpperLayout).performClick();

        SfgMapViewActivity map = Robolectric.buildActivity(SfgMapViewActivity.class,
                started(sight, SfgMapViewActivity.class)).setup().get();
        idle();
        assertEquals("Stone Bridge", map.sightNameTextView.getText().toString());
        // Opened from a sight, the map starts guiding in walking mode.
        assertTrue(map.walksRadioButton.isChecked());
        assertTrue(SKNavigationManager.getInstance().isNavigating());
        assertEquals("Voice on", text(map, R.id.navigationVoiceButt));

        // closing the popup ends the guidance
        map.findViewById(R.id.crossButton).performClick();
        assertFalse(SKNavigationManager.getInstance().isNavigating());
        assertEquals(View.GONE, map.findViewById(R.id.navigationVoiceButt).getVisibility());
    }

    @Test
    public void liteVersionSendsEveryFullMapToTheUpgradeScreen() throws Exception {
        // No purchase is set, so this start stays lite.
        Activity main = StartRun.followTo(StartRun.launch(), 15_000);

        Activity tour = Robolectric.buildActivity(SfgQuadeLorViewActivity.class,
                new Intent(main, SfgQuadeLorViewActivity.class).putExtra("tourId", 10)).setup().get();
        tour.findViewById(R.id.mapUpperLayout).performClick();
        // A missing extra reads as false, so each check needs the screen to mark the upgrade as
        // coming from a locked feature.
        assertTrue(started(tour, UpgradeActivity.class).getBooleanExtra("fromLockedFeature", false));

        Activity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                new Intent(main, SfgAllaTixViewActivity.class).putExtra("sightId", 1)).setup().get();
        sight.findViewById(R.id.mapUpperLayout).performClick();
        assertTrue(started(sight, UpgradeActivity.class).getBooleanExtra("fromLockedFeature", false));

        Activity walk = Robolectric.buildActivity(DscQuadeLorViewActivity.class,
                new Intent(main, DscQuadeLorViewActivity.class).putExtra("tourId", 20)).setup().get();
        walk.findViewById(R.id.mapUpperLayout).performClick();
        assertTrue(started(walk, UpgradeActivity.class).getBooleanExtra("fromLockedFeature", false));
    }

    /** The store reports the upgrade bought; the app restores it at start. */
    static Activity startFullVersion() throws Exception {
        // Must run before launch, because the start is where the purchase is read; the assertion
        // stops a caller early if the full version was not restored.
        IabHelper.setTestPurchase(Constants.InAppPurchaseForUpgrade);
        Activity main = StartRun.followTo(StartRun.launch(), 15_000);
        assertTrue(Utils.isFullVersionApp());
        return main;
    }

    static void idle() {
        // Runs every task queued on the main looper; Robolectric does not run posted work until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Removes the intent from the screen's queue, so a second call sees the next one; if
        // nothing was started the intent is null and the call fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A GPS fix, as the device reports it to the screen in front. */
    static void fix(Activity activity, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Pans the map to the point, then taps the middle of the map. */
    static void tapMapAt(SKMapSurfaceView map, double lat, double lon) {
        // The point is centred at zoom 17 so that a tap in the middle lands on it; false is passed
        // as the second argument.
        map.changeMapVisibleRegion(new SKCoordinateRegion(new SKCoordinate(lat, lon), 17), false);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same spot form a tap; the 500 ms idle then runs the
        // delayed callbacks that handle it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The nodes of the lines drawn on the map, "lat,lon " each, lines separated by "| ". */
    static String lines(SKMapSurfaceView map) {
        StringBuilder nodes = new StringBuilder();
        for (SKPolyline line : map.getPolylines()) {
            if (nodes.length() > 0) {
                nodes.append("| ");
            }
            for (SKCoordinate node : line.getNodes()) {
                // Locale.US keeps the decimal point a "." under any default locale; %.4f rounds
                // each value to four places.
                nodes.append(String.format(Locale.US, "%.4f,%.4f ", node.getLatitude(), node.getLongitude()));
            }
        }
        // A map with no polylines gives "".
        return nodes.toString();
    }
}
