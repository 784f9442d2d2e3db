package com.calvaza.android.entity;

import android.location.Location;
import android.widget.ImageView;

import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;

/**
 * A map pin for a sight, a custom place, a tour, a POI or a track photo.
 */
public class CustomAnnotation extends SKAnnotation {

	/** The sight id, the tour id for "tourtype", or the location id for POIs. */
	public long mId;
	public String mName;
	/** "sighttype", "Custom", "tourtype" or a POI type; null for track pins. */
	public String mType;
	public String mCategory;
	public String mThumbnailPath;
	public String image;
	public boolean mIsCustomSight;
	public boolean mIsTrackSight;
	public boolean mustSee;
	public boolean stamped;
	public boolean checked;
	/** The tour order drawn on numbered pins. */
	public int numberOnPin;
	public Sight entity;

	public CustomAnnotation(int uniqueId) {
		super(uniqueId);
	}

	public static CustomAnnotation createAnnot(Sight sight) {
		CustomAnnotation annot = new CustomAnnotation(sight.getSightId());
		annot.mId = sight.getSightId();
		annot.mName = sight.getName();
		annot.mIsCustomSight = sight.isCustomSight();
		annot.mType = annot.mIsCustomSight ? "Custom" : "sighttype";
		annot.mCategory = sight.getType();
		annot.mustSee = sight.isMustSee();
		annot.stamped = sight.isStamped();
		annot.mThumbnailPath = sight.getImage1() == null ? null : sight.getImage1().toString();
		annot.setLocation(new SKCoordinate(sight.getLocationLat(), sight.getLocationLon()));
		annot.entity = sight;
		return annot;
	}

	/**
	 * Call tour.setCenterLatLon() first: the pin stands at the tour centre.
	 */
	public static CustomAnnotation createAnnot(Tour tour) {
		CustomAnnotation annot = new CustomAnnotation(tour.getTourId());
		annot.mId = tour.getTourId();
		annot.mName = tour.getTourName();
		annot.mType = "tourtype";
		annot.mThumbnailPath = tour.getImageUri() == null ? null : tour.getImageUri().toString();
		annot.setLocation(new SKCoordinate(Double.parseDouble(tour.getCenterLat()), Double.parseDouble(tour.getCenterLon())));
		return annot;
	}

	/** Case-insensitive; false for a pin without type. */
	public boolean matchType(String type) {
		return mType != null && mType.equalsIgnoreCase(type);
	}

	/** In km; NaN while no location is known. */
	public double getDistanceToCurrentLocationDouble() {
		Location current = Utils.getCurrentLocation();
		if (current == null) {
			return Double.NaN;
		}
		return GeoUtils.distanceKm(current.getLatitude(), current.getLongitude(),
				getLocation().getLatitude(), getLocation().getLongitude());
	}

	/** e.g. "1.2 km". */
	public String getDistanceToCurrentLocation() {
		return Utils.formatDistanceString(getDistanceToCurrentLocationDouble());
	}

	public void setImageView(ImageView imageView) {
		SKAnnotationView annotationView = new SKAnnotationView();
		annotationView.setView(imageView);
		setAnnotationView(annotationView);
	}
}
