package com.calvaza.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.calvaza.android.entity.City;
import com.calvaza.android.ui.compass.CustomGeoUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKViaPoint;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Distances the app measures through the map SDK stand-in (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    @After
    public void tearDown() {
        Utils.setCurrentLocation(null);
    }

    @Test
    public void measuresGreatCircleDistancesAndTrackLength() {
        SKCoordinate a = new SKCoordinate(59, 10);
        SKCoordinate b = new SKCoordinate(60, 10);
        SKCoordinate c = new SKCoordinate(60, 11);

        // one degree of latitude is 111.19 km, one degree of longitude at 60 N half of that
        assertEquals(111.195, GeoUtils.distanceKm(a, b), 0.01);
        assertEquals(55.597, GeoUtils.distanceKm(b, c), 0.01);
        // a track is the sum of its legs, in metres
        assertEquals(166792, MapUtils.getTrackDistance(Arrays.asList(a, b, c)), 10);
        assertEquals(0, MapUtils.getTrackDistance(Arrays.asList(a)), 0);
    }

    @Test
    public void samePointIsNoDistanceAndNoLocationNoCoordinate() {
        // at 41.1 N the law of cosines rounds the cosine of a point with itself to just above 1
        assertEquals(0, GeoUtils.distanceKm(41.1, 10, 41.1, 10), 0);
        assertEquals(0, CustomGeoUtils.distanceKm(41.1, 10, 41.1, 10), 0);
        // before the first fix there is no current coordinate
        assertNull(GeoUtils.getCurrentSKCoordinate());
    }

    @Test
    public void routeGoesThroughItsViaPoint() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59);
        here.setLongitude(10);
        Utils.setCurrentLocation(here);
        City city = new City();
        city.setLat1(58);
        city.setLat2(61);
        city.setLon1(9);
        city.setLon2(12);
        final int[] metres = {0};
        SKRouteManager.getInstance().setRouteListener(new SKRouteListener() {
            public void onRouteCalculationCompleted(SKRouteInfo info) { metres[0] = info.getDistance(); }
            public void onRouteCalculationFailed(SKRoutingErrorCode code) { }
            public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer) { }
            public void onOnlineRouteComputationHanging(int status) { }
            public void onAllRoutesCompleted() { }
        });

        assertTrue(MapUtils.prepareAndShowOfflineRoute(new SKMapSurfaceView(context), new SKCoordinate(59, 10),
                new SKCoordinate(59, 11), Arrays.asList(new SKViaPoint(0, new SKCoordinate(60, 10))), city, false));
        shadowOf(Looper.getMainLooper()).idle();
        // 59 N 10 E -> 60 N 10 E (111.2 km) -> 59 N 11 E (124.7 km), not the 57.3 km straight leg
        assertEquals(235888, metres[0], 10);
    }
}
