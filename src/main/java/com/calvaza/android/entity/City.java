/*
 * Holds one city guide's data in plain fields with getters and setters: a name, two float
 * latitudes and two float longitudes, an image reference, a centre and zoom, an app title, a
 * server id, a backup time and a selection flag. The centre is kept as two strings and is turned
 * into a map coordinate only by getSKCoordinate, so storing it never fails but converting it can.
 * Java serialization writes every field, which works because each one is a primitive or a String.
 */
package com.calvaza.android.entity;

import com.skobbler.ngx.SKCoordinate;

import java.io.Serializable;

/**
 * A city guide. Local cities come from the city table; server cities are read by Gson, so the
 * field names are the JSON keys.
 */
public class City implements Serializable {

	private int cityId;
	private String cityName;
	private float lat1;
	private float lat2;
	private float lon1;
	private float lon2;
	private String image;
	/**
	 * Kept as text and parsed only in getSKCoordinate, so a centre that is null or not a number is
	 * accepted here and fails there.
	 */
	private String centerLat;
	private String centerLon;
	private int centerZoom;
	private String appTitle;
	/** The server-side id of the city. */
	private int locationId;
	/** The server's last backup time, in unix seconds. */
	private String bk_unix_date;
	/**
	 * Starts false until setSelected is called.
	 */
	private boolean selected;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public float getLat1() {
		return lat1;
	}

	public void setLat1(float lat1) {
		this.lat1 = lat1;
	}

	public float getLat2() {
		return lat2;
	}

	public void setLat2(float lat2) {
		this.lat2 = lat2;
	}

	public float getLon1() {
		return lon1;
	}

	public void setLon1(float lon1) {
		this.lon1 = lon1;
	}

	public float getLon2() {
		return lon2;
	}

	public void setLon2(float lon2) {
		this.lon2 = lon2;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(String centerLat) {
		this.centerLat = centerLat;
	}

	public String getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(String centerLon) {
		this.centerLon = centerLon;
	}

	public int getCenterZoom() {
		return centerZoom;
	}

	public void setCenterZoom(int centerZoom) {
		this.centerZoom = centerZoom;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/**
	 * The field is private and has no setter, so only reflection such as Gson's fills it;
	 * otherwise it stays null, and callers must parse the seconds themselves.
	 */
	public String getBk_unix_date() {
		return bk_unix_date;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The city centre, latitude first.
	 */
	public SKCoordinate getSKCoordinate() {
		// Parses both strings on every call and returns a new coordinate, e.g. "48.5" and "9.25"
		// give latitude 48.5, longitude 9.25; a null string throws NullPointerException and other
		// bad text NumberFormatException.
		return new SKCoordinate(Double.parseDouble(centerLat), Double.parseDouble(centerLon));
	}
}
