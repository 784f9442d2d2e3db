/*
 * Stand-in for the offline map SDK (com.skobbler.ngx): routing. A route runs straight from the
 * start through the via points to the destination; its length is the sum of the great-circle legs
 * and its duration that length at walking speed.
 */
package com.skobbler.ngx.routing;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.util.SKGeoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SKRouteManager {

    /** 5 km/h, in metres per second. */
    private static final double WALKING_SPEED = 5000.0 / 3600;

    private static final SKRouteManager instance = new SKRouteManager();

    private final Set<Integer> cachedRouteIds = new HashSet<Integer>();
    private SKRouteListener routeListener;
    private SKAdvisorSettings advisorSettings;
    private int lastRouteId;
    private int currentRouteId;

    public static SKRouteManager getInstance() {
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    /**
     * Reports to the listener set now, on the main thread: onRouteCalculationCompleted then
     * onAllRoutesCompleted, or onRouteCalculationFailed with fewer than two points.
     */
    public void calculateRoute(SKRouteSettings settings) {
        final SKRouteListener listener = routeListener;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        List<SKCoordinate> points = new ArrayList<SKCoordinate>();
        if (settings.startCoordinate != null) {
            points.add(settings.startCoordinate);
        }
        if (settings.viaPoints != null) {
            for (SKViaPoint viaPoint : settings.viaPoints) {
                if (viaPoint.getPosition() != null) {
                    points.add(viaPoint.getPosition());
                }
            }
        }
        if (settings.destinationCoordinate != null) {
            points.add(settings.destinationCoordinate);
        }
        if (points.size() < 2) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.ROUTE_CANNOT_BE_CALCULATED);
                    }
                }
            });
            return;
        }
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            distance += SKGeoUtils.calculateAirDistanceBetweenCoordinates(points.get(i - 1), points.get(i));
        }
        // The duration ignores the route mode: every route is timed at walking speed, so 1000 m
        // gives round(1000 / 1.3889) = 720 s, where the SDK times a car or bicycle route by its
        // mode.
        final SKRouteInfo routeInfo = new SKRouteInfo(++lastRouteId, (int) Math.round(distance),
                (int) Math.round(distance / WALKING_SPEED));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRouteCalculationCompleted(routeInfo);
                    listener.onAllRoutesCompleted();
                }
            }
        });
    }

    public void clearCurrentRoute() {
        currentRouteId = 0;
    }

    public void saveRouteToCache(int routeId) {
        cachedRouteIds.add(routeId);
    }

    public void setCurrentRouteByUniqueId(int routeId) {
        currentRouteId = routeId;
    }
}
