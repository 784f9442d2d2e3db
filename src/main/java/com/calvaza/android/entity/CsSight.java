/*
 * Represents a user-created sight as a SightBase, so it can stand wherever the shared sight API is
 * used, with its own fields for name, extra info, coordinates and integer flags. One constructor
 * copies the shared values out of a Sight, and Sight has a matching constructor that copies them
 * back, so the two types convert into each other. The flags are ints where 1 means set, which is
 * what isBookMarked and isStamped test.
 */
package com.calvaza.android.entity;

public class CsSight extends SightBase {
	private int Id;
	private String name = "";
	/**
	 * Defaults to "Custom", and neither constructor changes it, so only setType gives another
	 * value.
	 */
	private String type = "Custom";
	private String geometry = "";
	private String additInfo = "";
	private String date_time;
	private int isBackedUp;
	private int localIndex;
	private float longitude;
	private float latitude;
	private int visited;
	private String imageUrl;
	private int stamped;
	private int bookMarked;
	private int isLocationBackedUp;
	private int isStampedBackedUp;

	public CsSight() {
		super();
	}

	/**
	 * Copies only the fields the two types share. Visited comes from the Sight's liked value, not
	 * its visited value, and type, geometry, imageUrl and the location and stamp backup flags keep
	 * their defaults.
	 */
	public CsSight(Sight sight) {
		super();
		this.Id = sight.getSightId();
		this.name = sight.getName();
		this.additInfo = sight.getSightDesc();
		this.localIndex = sight.getLocalIndex();
		this.visited = sight.getLiked();
		this.stamped = sight.getStamped();
		this.bookMarked = sight.getBookMarked();
		this.latitude = sight.getLocationLat();
		this.longitude = sight.getLocationLon();
		this.isBackedUp = sight.getIsBackedUp();
		this.date_time = sight.getDateTime();
	}

	public String getAdditInfo() {
		return additInfo;
	}

	@Override
	public int getBookMarked() {
		return bookMarked;
	}

	public String getDate_time() {
		return date_time;
	}

	public String getGeometry() {
		return geometry;
	}

	public int getId() {
		return Id;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public int getIsBackedUp() {
		return isBackedUp;
	}

	public float getLatitude() {
		return latitude;
	}

	@Override
	public int getLocalIndex() {
		return localIndex;
	}

	@Override
	public float getLocationLat() {
		// The SightBase coordinate accessors route to the latitude and longitude fields, so
		// setLatitude and setLongitude also change what getLocationLat and getLocationLon return.
		return getLatitude();
	}

	@Override
	public float getLocationLon() {
		return getLongitude();
	}

	public float getLongitude() {
		return longitude;
	}

	@Override
	public int getMustSee() {
		// Always reports 1, whatever the fields hold.
		return 1;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getSightId() {
		// The shared sight id is the Id field.
		return getId();
	}

	public int getStamped() {
		return stamped;
	}

	@Override
	public String getTourName() {
		return "";
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int getVisited() {
		return visited;
	}

	@Override
	public boolean isBookMarked() {
		return getBookMarked() == 1;
	}

	@Override
	public boolean isStamped() {
		// Either flag set to 1 counts, e.g. stamped 0 with visited 1 still gives true.
		return getStamped() == 1 || getVisited() == 1;
	}

	public void setAdditInfo(String additInfo) {
		// A null argument is ignored and the previous value, "" by default, is kept. Any other
		// value is stored trimmed.
		if (additInfo != null) {
			this.additInfo = additInfo.trim();
		}
	}

	public void setBookMarked(int bookMarked) {
		this.bookMarked = bookMarked;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public void setGeometry(String geometry) {
		this.geometry = geometry;
	}

	public void setId(int id) {
		Id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLocalIndex(int index) {
		localIndex = index;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setName(String newName) {
		// The argument must not be null, because trim is called on it with no check.
		this.name = newName.trim();
	}

	public void setStamped(int stamped) {
		this.stamped = stamped;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVisited(int visited) {
		this.visited = visited;
	}
}
