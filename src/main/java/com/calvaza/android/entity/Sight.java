/*
 * Holds one sight with its location, description, images, flags and the tour it belongs to, and
 * converts to and from CsSight. Besides plain accessors, it reads its photos from a local SQLite
 * database, and it writes bookmark and stamp changes through BackupManager before updating its own
 * fields. Whether a sight is custom is encoded in soundFilePath, and that choice decides how
 * photos are looked up. Equality and hashing use only sightId.
 */
package com.calvaza.android.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds sight (attraction/landmark) information.
 *
 */
public class Sight extends SightBase {

	private String dateTime;
	private float distance;
	private int id;
	private Uri image1;
	private Uri image2;
	private String imageCopyright;
	private int isBackedUp;
	private int liked;
	private int localIndex;
	private float locationLat;
	private float locationLon;
	private int mustSee;
	private String sightName = "";
	private String sightDesc;
	private int sightId;
	private String soundFilePath;
	private int stamped;
	private int bookMarked;
	private int tourId;
	private String tourName;
	private String sightType = "";
	private int visited;

	/**
	 * Starts empty and is replaced each time loadPhotos runs.
	 */
	private List<Photo> photos = new ArrayList<Photo>();

	public Sight() {
		super();
	}

	/**
	 * The copy marks the result as custom by setting soundFilePath to "-1". It sets distance to -1
	 * and uses a fixed image Uri. Both liked and visited come from the CsSight's visited value.
	 * mustSee, tourId, tourName, dateTime and isBackedUp keep their defaults.
	 */
	public Sight(CsSight csSight) {
		super();
		this.sightName = csSight.getName();
		this.sightDesc = csSight.getAdditInfo();
		this.imageCopyright = "";
		this.sightId = csSight.getId();
		this.distance = -1;
		this.localIndex = csSight.getLocalIndex();
		this.liked = csSight.getVisited();
		this.stamped = csSight.getStamped();
		this.visited = csSight.getVisited();
		this.bookMarked = csSight.getBookMarked();
		this.image1 = Uri.parse("/attr/0000.jpg");
		this.locationLon = csSight.getLocationLon();
		this.locationLat = csSight.getLocationLat();
		this.sightType = "";
		this.soundFilePath = "-1";
	}

	/**
	 * Compares only sightId, so two sights with different names but the same sightId are equal. A
	 * CsSight is not a Sight, so it never equals one here.
	 */
	@Override
	public boolean equals(Object object) {
		boolean sameSame = false;

		if (object == null) {
			return false;
		}

		if (!(object instanceof Sight)) {
			return false;
		}

		Sight s = (Sight) object;
		sameSame = this.sightId == s.sightId;

		return sameSame;
	}

	@Override
	public int getBookMarked() {
		return bookMarked;
	}

	public String getDateTime() {
		return dateTime;
	}

	public float getDistance() {
		return distance;
	}

	public int getId() {
		return id;
	}

	@Override
	public String getImageUrl() {
		// Always returns null for this type; images are exposed through getImage1 and getImage2
		// instead.
		return null;
	}

	@Override
	public Uri getImage1() {
		return image1;
	}

	public Uri getImage2() {
		return image2;
	}

	public String getImageCopyright() {
		return imageCopyright;
	}

	public int getIsBackedUp() {
		return isBackedUp;
	}

	public int getLiked() {
		return liked;
	}

	@Override
	public int getLocalIndex() {
		return localIndex;
	}

	@Override
	public float getLocationLat() {
		return locationLat;
	}

	@Override
	public float getLocationLon() {
		return locationLon;
	}

	@Override
	public int getMustSee() {
		return mustSee;
	}

	@Override
	public String getName() {
		return sightName;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public String getSightDesc() {
		return sightDesc;
	}

	@Override
	public int getSightId() {
		return sightId;
	}

	/**
	 * sightDesc must not be null. Text from the first "Address:" onward is dropped and the rest is
	 * trimmed, e.g. "Old tower. Address: Main St" gives "Old tower.". Text without the marker is
	 * returned unchanged.
	 */
	public String getSightDescAsLite() {
		if (sightDesc.contains("Address:")) {
			int index = sightDesc.indexOf("Address:");
			return sightDesc.substring(0, index).trim();
		} else {
			return sightDesc;
		}
	}

	public String getSoundFilePath() {
		return soundFilePath;
	}

	public int getStamped() {
		return stamped;
	}

	public int getTourId() {
		return tourId;
	}

	@Override
	public String getTourName() {
		return tourName;
	}

	@Override
	public String getType() {
		return sightType;
	}

	@Override
	public int getVisited() {
		return visited;
	}

	@Override
	public int hashCode() {
		// Only sightId counts, as in equals.
		return ((Integer) sightId).hashCode();
	}

	@Override
	public boolean isBookMarked() {
		return getBookMarked() == 1;
	}

	public boolean isCustomSight() {
		// Comparing from the constant side means a null soundFilePath simply gives false.
		return "-1".equals(soundFilePath);
	}

	public boolean isMustSee() {
		return getMustSee() == 1;
	}

	@Override
	public boolean isStamped() {
		return getStamped() == 1 || getVisited() == 1;
	}

	/**
	 * Opens the database for every call and closes the helper, the cursor and the database
	 * afterwards. Rows are matched to the current city id from BackupManager and to this sightId.
	 * Any exception is printed and ends the read, so the result may be empty or partial.
	 */
	public List<Photo> loadPhotos() {
		BackupManager dataManager = BackupManager.getInstance();
		List<Photo> resultPhotos = new ArrayList<Photo>();

		Cursor cursor = null;
		DatabaseHelper myDbHelper = null;
		SQLiteDatabase db = null;

		try {
			myDbHelper = new DatabaseHelper(BackupManager.context, "collection.sqlite");
			db = myDbHelper.openDataBase();

			// custom sights link their photos by location, regular ones by attraction
			if (this.isCustomSight()) {
				// Custom sights match photo rows on locationId, other sights on attrId, with the
				// same city filter in both cases.
				cursor = db.query("photoes", null, "guideId = ? AND locationId = ?",
						new String[]{"" + dataManager.getCurrentCityId(), "" + getSightId()}, null, null, null);
			} else {
				cursor = db.query("photoes", null, "guideId = ? AND attrId = ? ",
						new String[]{"" + dataManager.getCurrentCityId(), "" + getSightId()}, null, null, null);
			}

			if (cursor.getCount() > 0) {
				// The cursor starts before the first row, so moveToNext visits every row exactly
				// once.
				while (cursor.moveToNext()) {
					Photo ph = new Photo();
					ph.setId(dataManager.getColumnLong(cursor, "id"));
					ph.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					ph.setPhoto_file(cursor.getString(cursor
							.getColumnIndex("photo_file")));
					ph.setGuideId(BackupManager.getColumnInt(cursor,
							"guideId"));
					ph.setDate_time(cursor.getString(cursor
							.getColumnIndex("dateTime")));
					ph.setIsBackedUp(BackupManager.getColumnInt(cursor,
							"isBackedUp"));
					ph.setLocationId(BackupManager.getColumnInt(cursor,
							"locationId"));
					resultPhotos.add(ph);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myDbHelper != null) {
				myDbHelper.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		// The cached list is replaced even after a failure, so an error leaves photos empty or
		// partial rather than keeping the old list.
		photos = resultPhotos;
		return resultPhotos;
	}

	/*
	 * persist bookmark operations
	 */
	public void persistBookMarked(boolean bookMarkedValue) {
		// Updates the database first, and records the city's backup status only when that update
		// reports success. The in-memory flag changes only if both steps finish; an exception
		// leaves it as it was, even if the first write already succeeded.
		BackupManager dataManager = BackupManager.getInstance();
		boolean saved;
		try {
			saved = dataManager.updateSightAsBookMarked(sightId, (bookMarkedValue) ? 1 : 0);
			if (saved)
				dataManager.markCityBackedUpStatus((bookMarkedValue) ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		}
		if (saved) // update in memory reference
		{
			this.bookMarked = (bookMarkedValue) ? 1 : 0;
		}

	}

	/**
	 * persist stamped checking operations
	 */
	public void persistStamped(boolean stampedValue) {
		BackupManager dataManager = BackupManager.getInstance();
		boolean saved;
		try {
			saved = dataManager.updateSightAsStamped(sightId, (stampedValue) ? 1 : 0);
			if (saved)
				dataManager.markCityBackedUpStatus((stampedValue) ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		}
		// Stamping sets both stamped and visited, and unstamping clears both, so isStamped follows
		// the stored value either way.
		if (saved) {
			this.stamped = (stampedValue) ? 1 : 0;
			this.visited = (stampedValue) ? 1 : 0;
		}

	}

	public void setBookMarked(int bookMarked) {
		this.bookMarked = bookMarked;
	}

	public void setCustomSight(boolean customSight) {
		// Passing false sets "" and discards any previous sound path.
		soundFilePath = (customSight) ? "-1" : "";
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setId(int newId) {
		this.id = newId;
	}

	public void setImage1(Uri image1) {
		this.image1 = image1;
	}

	public void setImage2(Uri uri) {
		this.image2 = uri;
	}

	public void setImageCopyright(String imageCopyright) {
		this.imageCopyright = imageCopyright;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	@Override
	public void setLocalIndex(int index) {
		localIndex = index;
	}

	public void setLocationLat(float locationLat) {
		this.locationLat = locationLat;
	}

	public void setLocationLon(float locationLon) {
		this.locationLon = locationLon;
	}

	public void setMustSee(int mustSee) {
		this.mustSee = mustSee;
	}

	public void setName(String sightName) {
		this.sightName = sightName;
	}

	public void setSightDesc(String sightDesc) {
		this.sightDesc = sightDesc;
	}

	public void setSightId(int sightId) {
		this.sightId = sightId;
	}

	public void setSoundFilePath(String soundFilePath) {
		this.soundFilePath = soundFilePath;
	}

	public void setStamped(int stamped) {
		this.stamped = stamped;
	}

	/**
	 * A null image1 shows the no-photo drawable. Otherwise the bitmap is read through Utils. Any
	 * exception is printed, and the view may keep its previous image.
	 */
	public void setThumbForImageView(Context ctx, ImageView image) {
		try {
			if (this.getImage1() != null) {
				Bitmap bmp = Utils.getBitmapFromSDCard(this.getImage1());
				image.setImageBitmap(bmp);
			} else {
				image.setImageResource(R.drawable.img_no_photo_icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTourId(int tourId) {
		this.tourId = tourId;
	}

	public void setTourName(String tourName) {
		this.tourName = tourName;
	}

	public void setType(String type) {
		this.sightType = type;
	}

	public void setVisited(int visited) {
		this.visited = visited;
	}
}
