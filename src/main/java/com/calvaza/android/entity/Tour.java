/*
 * Holds one tour's data as plain fields set by callers, together with its ordered list of sights,
 * and adds a few derived or database-backed operations. getRoute reads the tour's main route row
 * from the local SQLite file on first use and caches it in tourRoute, so later calls, and
 * setRoute, decide what it returns. persistLiked and persistWalked write a flag to the tours or
 * ctw_tours table chosen by isDiscoveryWalk, then mirror it into the in-memory field. The sight
 * list feeds setCenterLatLon, getTourSightsViaPoints and getUniqueTourSights, so it should be
 * filled before those are called.
 */
package com.calvaza.android.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKViaPoint;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Tour {
	
	/**
	 * Separate from tourId; every database query in this class keys on tourId, not on this value.
	 */
	private int id;
	private int tourId;
	/**
	 * Cache for getRoute; null means the route has not been loaded or set yet.
	 */
	private Route tourRoute;
	private String tourDescription = "";
	/**
	 * Starts as an empty list so addTourSight works before setTourSights; setTourSights replaces
	 * it with the caller's list.
	 */
	private List<Sight> tourSights = new LinkedList<Sight>();
	/**
	 * Written by setCenterLatLon as the text of a float, for example "6.0".
	 */
	private String centerLon = "";
	private String centerLat = "";
	/**
	 * persistWalked writes the same 0 or 1 to the isBackedUp column as to taken, but does not
	 * change this field.
	 */
	private int isBackedUp;
	private String tourName = "";
	private Uri imageuri;
	private Bitmap image;
	private int isHeader;
	private int itemsCount;
	private List<String> images;
	private String image1;
	private String image2;
	private boolean voted = false;
	private boolean walked = false;
	private String dateTime;
	private Date visitedDate;
	private List<SKCoordinate> path;
	private boolean isTrack;
	private int trackId;
	private String trackName;
	private String trackRoute = "";
	private String trackSights = "";
	private String trackImageName;
	private String tourImagePath;
	private double distanceInMeters;
	private double durationInMinutes;
	private boolean isDiscoveryWalks;
	private boolean customTour;
	private String strGuideId;
	

	/**
	 * Appends, so a sight added twice appears twice here and in the via points.
	 */
	public void addTourSight(Sight sight){
		tourSights.add(sight);
	}
	
	public String getCenterLat() {
		return centerLat;
	}

	public String getCenterLon() {
		return centerLon;
	}

	public String getDateTime() {
		return dateTime;
	}

	public double getDistanceInMeters() {
		return distanceInMeters;
	}

	public double getDurationInMinutes() {
		return durationInMinutes;
	}
	
	public int getId() {
		return id;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public Uri getImageUri(){
		return imageuri;
	}
	
	public List<String> getImages() {
		return images;
	}

	public int getIsBackedUp() {
		return isBackedUp;
	}

	public int getIsHeader() {
		return isHeader;
	}

	public int getItemsCount() {
		return itemsCount;
	}

	public List<SKCoordinate> getPath() {
		return path;
	}

	/**
	 * Returns the cached route when one is set; otherwise it queries once and caches the result,
	 * even an empty Route when no row matches, so a tour with no stored route is not queried again
	 * until setRoute replaces it.
	 */
	public Route getRoute(Activity activity) {
		
		// lazily loads the tour's main route from the local database
		if (tourRoute == null) {
			BackupManager bdm = BackupManager.getInstance(activity);
			int id = this.getTourId();
			Route route = new Route();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
				db = dbHelper.openDataBase();
				// Only the row with sightId 0 and direction 0 is the tour's own route; tourId is
				// bound as a text argument.
				cursor = db.query("routes", null, "tourId = ? AND sightId= 0 AND direction = 0",
						new String[]{id + ""}, null, null, null);
				if (cursor.getCount() > 0) {
					// If several rows match, each one overwrites the same Route object, so the
					// last row read wins.
					while (cursor.moveToNext()) {
						route.setId(BackupManager.getColumnInt(cursor, "Id"));
						route.setDistance(BackupManager.getColumnDouble(cursor, "distance"));
						route.setDuration(BackupManager.getColumnDouble(cursor, "duration"));
						route.setStartPoint(cursor.getString(cursor.getColumnIndex("startPoint")));
						route.setEndPoint(cursor.getString(cursor.getColumnIndex("endPoint")));
						route.setRoutePoints(bdm.parseCoordinates(cursor.getString(cursor.getColumnIndex("routePoints"))));
						// No turn instructions are read here, so the route gets an empty list
						// rather than null.
						route.setInstructions(new ArrayList<>());
					}
				}
				dbHelper.close();
			} finally { // close just opened cursor, helper and db
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
				if (db != null) {
					db.close();
				}
			}
			tourRoute = route;
		}
		
		return tourRoute;
	}
	
	/**
	 * Goes through getRoute, so the first call may open the database.
	 */
	public List<SKCoordinate> getRoutePoints(Activity activity){
		return getRoute(activity).getRoutePoints();
	}
	
	public String getStrGuideId() {
		return strGuideId;
	}

	public String getTourDescription() {
		return tourDescription;
	}

	public int getTourId() {
		return tourId;
	}

	public String getTourImagePath() {
		return tourImagePath;
	}

	public String getTourName() {
		return tourName;
	}

	/**
	 * Returns the live list, so changes made by the caller change this tour's sights.
	 */
	public List<Sight> getTourSights() {
		return tourSights;
	}
	
	/**
	 * Builds one via point per sight in list order, numbered from 0, with repeats kept; for three
	 * sights the ids are 0, 1 and 2. Each coordinate is built from the sight's latitude, then its
	 * longitude.
	 */
	public ArrayList<SKViaPoint> getTourSightsViaPoints(){
		int index=0;
		ArrayList<SKViaPoint> viaPointsList = new ArrayList<SKViaPoint>();
		
		for(Sight sight:this.getTourSights().toArray(new Sight[0])){
			SKCoordinate coord = new SKCoordinate(sight.getLocationLat(),sight.getLocationLon());
			viaPointsList.add(new SKViaPoint(index, coord));
			index++;
		}
		return viaPointsList;
	}

	public int getTrackId() {
		return trackId;
	}

	public String getTrackImageName() {
		return trackImageName;
	}

	public String getTrackName() {
		return trackName;
	}

	public String getTrackRoute() {
		return trackRoute;
	}

	public String getTrackSights() {
		return trackSights;
	}
	
	/**
	 * Returns a new list; the stored sights are not changed.
	 */
	public List<Sight> getUniqueTourSights(){
		return removeDuplicates(this.tourSights);
	}

	public Date getVisitedDate() {
		return visitedDate;
	}

	public boolean getVoted() {
		return voted;
	}

	public boolean isCustomTour() {
		return customTour;
	}
	
	public boolean isDiscoveryWalk() {
		return isDiscoveryWalks;
	}

	public boolean isTrack() {
		return isTrack;
	}
	
	public boolean isWalked() {
		return walked;
	}
	
	/**
	 * Stores the like flag in ctw_tours for discovery walks and in tours otherwise, matched by
	 * tourId. Any exception is printed and swallowed, and voted then stays unchanged; the number
	 * of rows updated is not checked, so an update that matches no row still sets voted.
	 */
	public void persistLiked(boolean liked) {
		boolean success = false;
		BackupManager bdm = BackupManager.getInstance();
		String dbName = "iWTData.sqlite";
		SQLiteDatabase db = null; 
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(BackupManager.context, dbName);
			db = dbHelper.openDataBase();
			int votedInt = liked ? 1 : 0; 
            int id = this.getTourId();
            ContentValues values = new ContentValues();
            if(isDiscoveryWalk()) {
                values.put("voted", votedInt);
                db.update("ctw_tours", values, "tourId = ?", new String[]{id + ""});
            } else {
                values.put("voted", votedInt);
                db.update("tours", values, "tourId = ?", new String[]{id + ""});
            }
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally { // close just opened helper and db
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		if (success) {
			setVoted(liked);
		}
		
	}
	
	/**
	 * Stores the walked flag by tourId. For discovery walks only the taken column of ctw_tours
	 * changes; for other tours the row also gets isBackedUp equal to taken and a fresh dateTime
	 * from BackupManager.getUnixTime, and the city's backed-up status is marked with the same
	 * value. Failures are printed and leave walked unchanged.
	 */
	public void persistWalked(boolean taken) {
        BackupManager bdm = BackupManager.getInstance();
        boolean success = false;
        String dbName = "iWTData.sqlite";
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(BackupManager.context, dbName);
            db = dbHelper.openDataBase();
            int takenInt = taken ? 1 : 0;
            int id = this.getTourId();
            ContentValues values = new ContentValues();
            if (isDiscoveryWalk()) {
                values.put("taken", takenInt);
                db.update("ctw_tours", values, "tourId = ?", new String[]{id + ""});
            } else {
                values.put("taken", takenInt);
                values.put("isBackedUp", takenInt);
                values.put("dateTime", BackupManager.getUnixTime());
                db.update("tours", values, "tourId = ?", new String[]{id + ""});
                // Runs after the row update, so if it throws, the tour row is already written but
                // walked is not set.
                bdm.markCityBackedUpStatus(takenInt);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally { // close just opened helper and db
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }

        if (success) {
            setWalked(taken);
        }

	}
	
	/**
	 * Two sights match only when getSightId() is equal; others compare by where their sightId
	 * first appears, so the output keeps the input order and the first of each sightId.
	 */
	public List<Sight> removeDuplicates(List<Sight> listWithDuplicates){
	      // Orders sights by the index of their first equal element in the input, found with
	      // indexOf and so by Sight's equals; two elements with the same index compare as 0, so
	      // the TreeSet keeps only the first one added. Each comparison scans the list from the
	      // start.
	      Set<Sight> sightsSet = new TreeSet<Sight>(new Comparator<Sight>() {

	          @Override
	          public int compare(Sight obj1, Sight obj2) {
	              return Integer.compare(listWithDuplicates.indexOf(obj1), listWithDuplicates.indexOf(obj2));
	          }
	      });

	      // For a list A, B, A the set holds the first A and B, giving A, B.
	      sightsSet.addAll(listWithDuplicates);
	    return new ArrayList<Sight>(sightsSet);
	  }
	
	public void setCenterLat(String centerLat) {
		this.centerLat = centerLat;
	}

	/**
	 * Sets the center to the midpoint of the bounding box of all sights. For latitudes 10 and 20
	 * and longitudes 4 and 8, the center is "15.0", "6.0". With no sights the start bounds are
	 * kept, giving 90 + (-180 / 2) = 0 and 180 + (-360 / 2) = 0, so "0.0" for both.
	 */
	public void setCenterLatLon() {
        List<Sight> sights = this.getTourSights();
        // The start values are the opposite limits of the valid ranges, so the first sight sets
        // both the minimum and the maximum.
        float lon1 = 180;
        float lon2 = -180;
        float lat1 = 90;
        float lat2 = -90;
        Sight sight;

        for (int i = 0; i < sights.size(); i++) {
            sight = sights.get(i);
            if (sight.getLocationLon() < lon1)
                lon1 = sight.getLocationLon();
            if (sight.getLocationLon() > lon2)
                lon2 = sight.getLocationLon();
            if (sight.getLocationLat() < lat1)
                lat1 = sight.getLocationLat();
            if (sight.getLocationLat() > lat2)
                lat2 = sight.getLocationLat();
        }

        // The result is cast to float before formatting, so the string has float precision.
        setCenterLat(String.valueOf((float) (lat1 + ((lat2 - lat1) / 2.0))));
        setCenterLon(String.valueOf((float) (lon1 + ((lon2 - lon1) / 2.0))));
    }
	
	public void setCenterLon(String centerLon) {
		this.centerLon = centerLon;
	}

	public void setCustomTour(boolean isCustomTour) {
		this.customTour = isCustomTour;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDiscoveryWalk(boolean isDiscoveryWalks) {
		this.isDiscoveryWalks = isDiscoveryWalks;
	}

	/**
	 * The Double is unboxed, so passing null throws NullPointerException; the same holds for
	 * setDurationInMinutes.
	 */
	public void setDistanceInMeters(Double distanceInMeters) {
		this.distanceInMeters = distanceInMeters;
	}

	public void setDurationInMinutes(Double durationInMinutes) {
		this.durationInMinutes = durationInMinutes;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}
	
	public void setImageUri(Uri imageuri) {
		this.imageuri = imageuri;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
	
	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public void setIsHeader(int isHeader) {
		this.isHeader = isHeader;
	}

	public void setItemsCount(int itemsCount) {
		this.itemsCount = itemsCount;
	}

	public void setPath(List<SKCoordinate> path) {
		this.path = path;
	}

	public void setRoute(Route route) {
		this.tourRoute = route;
	}

	public void setStrGuideId(String strGuideId) {
		this.strGuideId = strGuideId;
	}

	public void setTourDescription(String tourDescription) {
		this.tourDescription = tourDescription;
	}
	
	public void setTourId(int tourId) {
		this.tourId = tourId;
	}

	public void setTourImagePath(String tourImagePath) {
		this.tourImagePath = tourImagePath;
	}

	public void setTourName(String tourName) {
		this.tourName = tourName;
	}

	public void setTourSights(List<Sight> tourSights) {
		this.tourSights = tourSights;
	}

	public void setTrack(boolean isTrack) {
		this.isTrack = isTrack;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setTrackImageName(String trackImageName) {
		this.trackImageName = trackImageName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setTrackRoute(String trackRoute) {
		this.trackRoute = trackRoute;
	}

	public void setTrackSights(String trackSights) {
		this.trackSights = trackSights;
	}
	
	public void setVisitedDate(Date visitedDate) {
		this.visitedDate = visitedDate;
	}
	
	public void setVoted(boolean voted) {
		this.voted = voted;
	}
	
	public void setWalked(boolean walked) {
		this.walked = walked;
	}
}
