package com.calvaza.android.entity;

/**
 * A user photo, a row of the photoes table. Id 0 stands for the sight's own image, whose
 * photo_file is then the image Uri text.
 */
public class Photo {

	private long id;
	/** File name under Utils.BaseImagesPath. */
	private String photo_file;
	private String description;
	/** Unix seconds. */
	private String date_time;
	private int locationId;
	private int sightId;
	private int guideId;
	private int isBackedUp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhoto_file() {
		return photo_file;
	}

	public void setPhoto_file(String photo_file) {
		this.photo_file = photo_file;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getSightId() {
		return sightId;
	}

	public void setSightId(int sightId) {
		this.sightId = sightId;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}
}
