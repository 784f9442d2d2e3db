package com.calvaza.android.tabs.city;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.SKScreenPoint;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the city-map tests do as a user: start the app, open the city map from the walks tab's tab
 * bar, move the device (GPS fixes through the location manager) and tap the map.
 */
final class CityMapRun {

    private CityMapRun() {
    }

    /** Starts the app from the launcher (location allowed) and follows it to the walks tab. */
    static ActivityController<MainActivity> startToWalksTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return follow(StartRun.launch(), MainActivity.class);
    }

    /** Taps the "City Map" tab and waits for the map surface. */
    static ActivityController<CityOsmMapActivity> openCityMap(Activity tabScreen) throws Exception {
        tabScreen.findViewById(R.id.cityMapContainer).performClick();
        ActivityController<CityOsmMapActivity> map = follow(tabScreen, CityOsmMapActivity.class);
        idle();
        return map;
    }

    /** Builds the activity that from started, as StartRun.followTo does, and returns its controller. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
            }
            idle();
            Thread.sleep(50);
        }
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    /** A GPS fix at least a second after the last one, as the location updates ask. */
    static void fix(Context context, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Taps the map where the coordinate is shown. */
    static void tapAt(SKMapSurfaceView map, SKCoordinate where) {
        float[] xy = screenPoint(map, where);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Holds a finger on the map where the coordinate is shown, past the long-press timeout. */
    static void longPressAt(SKMapSurfaceView map, SKCoordinate where) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass first
        float[] xy = screenPoint(map, where);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        idle();
    }

    private static float[] screenPoint(SKMapSurfaceView map, SKCoordinate where) {
        SKCoordinate topLeft = map.pointToCoordinate(new SKScreenPoint(0, 0));
        SKCoordinate bottomRight = map.pointToCoordinate(new SKScreenPoint(map.getWidth(), map.getHeight()));
        float x = (float) ((where.getLongitude() - topLeft.getLongitude())
                / (bottomRight.getLongitude() - topLeft.getLongitude()) * map.getWidth());
        float y = (float) ((where.getLatitude() - topLeft.getLatitude())
                / (bottomRight.getLatitude() - topLeft.getLatitude()) * map.getHeight());
        return new float[] {x, y};
    }

    /** The line drawn on the map under this identifier, or null. */
    static SKPolyline line(SKMapSurfaceView map, int identifier) {
        for (SKPolyline line : map.getPolylines()) {
            if (line.getIdentifier() == identifier) {
                return line;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds (AsyncTasks run on real threads). */
    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }
}
