package com.calvaza.android.util;

import static org.junit.Assert.assertEquals;

import com.skobbler.ngx.SKCoordinate;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Distances the app measures through the map SDK stand-in (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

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
}
