/* Stand-in for the offline map SDK (com.skobbler.ngx): route calculation results. */
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode {
        ROUTE_CANNOT_BE_CALCULATED
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer);

    void onOnlineRouteComputationHanging(int status);

    void onAllRoutesCompleted();
}
