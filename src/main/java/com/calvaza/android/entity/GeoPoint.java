/*
 * Point built from two int coordinates. Its accessors, equals, hashCode and toString are native,
 * and the constructor body is empty.
 */
package com.calvaza.android.entity;

public class GeoPoint {
    public native int getLatitudeE6();

    public native int getLongitudeE6();

    @Override
    public native boolean equals(Object obj);
    public GeoPoint( int latitudeE6, int longitudeE6 ) {}

	@Override
	public native String toString();

	@Override
	public native int hashCode();

}
