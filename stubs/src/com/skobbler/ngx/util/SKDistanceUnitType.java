/* Stand-in for the offline map SDK (com.skobbler.ngx): distance units. */
package com.skobbler.ngx.util;

public enum SKDistanceUnitType {
    DISTANCE_UNIT_KILOMETER_METERS, DISTANCE_UNIT_MILES_FEET
}
