package com.calvaza.android.entity;

import android.net.Uri;

import com.calvaza.android.common.CalvaZaApplication;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

/**
 * Base Sight pseudo abstract-class that holds the information for one pin on map.
 * The {@link Sight} is derived by it and hold other, more specific, info.
 *
 */
public abstract class SightBase {
	/**
	 * Public, and also reachable through getSelected and setSelected.
	 */
	public boolean selected;
	public int sectionPosition = -1;

	public abstract int getBookMarked();

	public abstract String getImageUrl();

	/**
	 * @return the local index
	 */
	public abstract int getLocalIndex();

	public abstract float getLocationLat();

	public abstract float getLocationLon();

	public abstract int getMustSee();

	public abstract String getName();

	public abstract int getSightId();

	public abstract String getTourName();

	public abstract String getType();

	public abstract int getVisited();

	public abstract boolean isBookMarked();

	/**
	 * By default, returns the no-photo icon resource.
	 * 
	 * @return Image1 as a Uri
	 */
	@SuppressWarnings("deprecation")
	public Uri getImage1() {
		// Sight overrides this with its stored image1, which may be null. CsSight does not
		// override it, so it always gets the icon.
		return Utils.getUriFromResource(CalvaZaApplication.appContext,
				R.drawable.img_no_photo_icon);
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * @return true if the sight is stamped
	 */
	public abstract boolean isStamped();

	public boolean matchType(String type) {
		// Throws if getType() is null. A null argument just gives false.
		return this.getType().equalsIgnoreCase(type);
	}

	public abstract void setLocalIndex(int index);

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
