/*
 * Reads and writes a city guide's sights, tours, tracks and photos in local SQLite, and moves them
 * through backup and restore. Local edits such as saveTour, saveTrack, addPhoto and the stamp and
 * bookmark setters write isBackedUp, and some of them also call markCityBackedUpStatus so that
 * getBackUpItems reports the city. After that, the *ReadyForBackup queries and backupPhotos gather
 * the pending rows, uploadZippedData posts the zip, and resetItemsForBackUp plus
 * updateCityBackupTime clear the flags. Restore runs the other way: getFilteredBackupItems drops
 * backups already applied, retrieveItems unzips a download and replays each json.txt section
 * through the update*Backup methods, and updateRetrievedItemStatusInCaseOfRestoreItem records the
 * applied backup time. Guide ids are the stored city Id with a 1 appended (loadCity), and
 * getSelectedCity and saveCityInfo turn them back by dropping the last character.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.AttractionInfo;
import com.calvaza.android.account.entity.BackUpItems;
import com.calvaza.android.account.entity.Location;
import com.calvaza.android.account.entity.PostBookmark;
import com.calvaza.android.account.entity.PostCustomSightTour;
import com.calvaza.android.account.entity.PostPersonalPhoto;
import com.calvaza.android.account.entity.PostStampVisit;
import com.calvaza.android.account.entity.PostTakenVisit;
import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.account.entity.Share;
import com.calvaza.android.account.entity.TrackImages;
import com.calvaza.android.common.CalvaZaApplication;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CsSight;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Decompress;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.BackUpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

/**
 * Singleton over four SQLite files: iWTData.sqlite (city, sights, tours, tour_sights, tracks,
 * ctw_*), collection.sqlite (photoes), catalog.sqlite (catalog, city, auto_backup) and
 * upgrade.sqlite (upgrade, verified). Every method that builds its own DatabaseHelper opens and
 * closes its own connection. Methods that take an SQLiteDatabase use the caller's connection and
 * leave closing it to the caller. Across these tables, isBackedUp = 1 marks a row as changed and
 * waiting; the *ReadyForBackup queries select on 1, and resetItemsForBackUp, resetSightBackupStatus
 * and updateCityBackupTime set it back to 0.
 */
public class BackupManager {

    /**
     * The one shared instance, created lazily by getInstance(); every caller in this class reaches
     * the same object through it.
     */
    public static BackupManager instance;
    /**
     * Context handed to every DatabaseHelper built here. In this class it is set only by
     * getInstance(Context), so at least one call to that overload must come before any method that
     * opens a database.
     */
    public static Context context;

    public static List<City> cities;
    /**
     * Running total of track image sizes. readyToBackupTracks resets it to 0 and adds one track at
     * a time, passing each intermediate total to updateTrackSize.
     */
    public double backedUpTrackSize = 0d;

    /**
     * Backup staging folder, Utils.BaseBackupPath; assigned by createBackupDir together with
     * backupImagesFolder and photoFolder.
     */
    public File backupFolder;
    public File backupFile;
    /**
     * The user's photos (Utils.BaseImagesPath); set by createBackupDir.
     */
    public File photoFolder;

    public static File backupRoot;
    /**
     * The images staged for the backup zip (Utils.BaseBackupPath/images); set by createBackupDir.
     */
    public static File backupImagesFolder;

    /**
     * Scratch sections of BackupTask, reset at the start of each backup.
     */
    public JSONObject customToursJson;
    public JSONObject customLocationsJson;
    public JSONObject takenToursJson;
    public JSONObject stampVisitsJson;
    public JSONObject bookmarksJson;
    public JSONObject photosJson;
    public JSONObject tracksJson;

    public LinkedList<JSONObject> customToursList;
    public LinkedList<JSONObject> customLocationsList;
    public LinkedList<JSONObject> takenToursList;
    public LinkedList<JSONObject> stampVisitsList;
    public LinkedList<JSONObject> bookmarksList;
    public LinkedList<JSONObject> photosList;
    public LinkedList<JSONObject> tracksList;


    /**
     * Replaces the static context before returning the singleton. A later call with another
     * context therefore redirects every database the shared instance opens afterwards, for all of
     * its users.
     */
    public static BackupManager getInstance(Context ctx) {
        context = ctx;
        return getInstance();
    }

    /**
     * On the first call the instance is created. If construction throws, the exception is printed,
     * null is returned, and the next call tries again.
     */
    public static BackupManager getInstance() {
        try {
            if (instance == null) {
                instance = new BackupManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Walks directory depth-first and writes each regular file as its own zip entry; folders
     * produce no entries of their own, only the files inside them. Each file is streamed whole
     * with IOUtils.copy, and the caller owns zipStream and must finish and close it.
     */
    public static void zipDirectory(File directory, ZipOutputStream zipStream, String name) throws IOException {
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                zipDirectory(file, zipStream, name);
            } else {
                // entry name keeps the last six characters of the parent folder before the file name
                String entryName = file.getAbsolutePath()
                        .substring(file.getAbsolutePath().lastIndexOf(File.separator) - 7 + 1);
                // Worked case: for .../backup/images/a.jpg the last separator sits at index i, the
                // substring starts at i - 6, and the entry is images/a.jpg. A parent folder
                // shorter than six characters pulls in the separator and the tail of the folder
                // above it.
                zipStream.putNextEntry(new ZipEntry(entryName));
                // try-with-resources closes each input stream even when the copy throws; the
                // IOException then propagates to the caller of zipDirectory.
                try (FileInputStream input = new FileInputStream(file)) {
                    IOUtils.copy(input, zipStream);
                }
                zipStream.closeEntry();
            }
        }
    }

    /**
     * Guide id of the first city row, as built by loadCity (stored Id with 1 appended). When the
     * city table is empty, loadCity returns null and this call throws NullPointerException.
     */
    public final int getCurrentCityId() {
        return loadCity().getCityId();
    }

    /**
     * Sums the size column of the current city's pending photos, in whatever unit size was stored:
     * addPhoto writes its fileSize argument, while readyToBackupPhotos writes File.length bytes.
     * Any exception returns 0, the same as having no pending photos.
     */
    public final double getBackedUpPhotosSize() {
        double size = 0;
        SQLiteDatabase dataBase = null;
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;

        try {
            String selected = "guideId = ?  AND isBackedUp = ? ";
            // The city comes from Utils.getCurrentCity(), whereas backupPhotos filters on
            // loadCity's id; the two sources must name the same guide for this sum to cover the
            // photos that backupPhotos returns.
            String[] selectArgs = {Utils.getCurrentCity().getCityId() + "", "1"};

            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("photoes", null, selected, selectArgs, null, null, null);
            int totalCount = cursor.getCount();
            // Each size is read through getColumnInt, so a fractional value is truncated before it
            // is added: a stored 2.9 adds 2.
            if (totalCount > 0) {
                while (cursor.moveToNext()) {
                    size += getColumnInt(cursor, "size");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The cleanup runs on every path, including the early return 0 above: cursor first,
            // then the helper, then the database it opened.
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return size;
    }

    /**
     * Reads column as a long. When the column is absent or the read throws, it returns 0 instead
     * of propagating the exception.
     */
    public final long getColumnLong(Cursor c, String column) {
        long value = 0;
        try {
            value = c.getLong(c.getColumnIndex(column));
        } catch (Exception e) {
        }
        return value;

    }

    /**
     * Same contract as getColumnLong for int columns: 0 replaces any failure, so a missing column
     * and a stored 0 look the same to the caller.
     */
    public static int getColumnInt(Cursor c, String column) {
        int value = 0;
        try {
            value = c.getInt(c.getColumnIndex(column));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Double variant of the 0-on-failure readers; used for the tour and track distance and
     * duration columns.
     */
    public static double getColumnDouble(Cursor c, String column) {
        double value = 0;
        try {
            value = c.getDouble(c.getColumnIndex(column));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Float variant; coordinates read through it keep only float precision, roughly seven
     * significant digits.
     */
    public static float getColumnFloat(Cursor c, String column) {
        float value = 0;
        try {
            value = c.getFloat(c.getColumnIndex(column));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Loads the first sights row whose sightId equals csId on a fresh connection. Returns null
     * when nothing matches or the query throws. For a built-in sight, cursorToSight opens a second
     * connection to the same file while this one is still open.
     */
    public Sight getSight(int csId) {
        Sight allaTix = null;
        Utils.printMsg("getSight#" + csId);
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            String selectQuery = "sightId = ? ";
            String[] selectionArgs = new String[]{"" + csId};

            cursor = dataBase.query("sights", null, selectQuery, selectionArgs, null, null, null);
            // Only the first match is used; any further rows with the same sightId are ignored.
            if (cursor.moveToFirst()) {
                allaTix = cursorToSight(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return allaTix;
    }

    /**
     * Maps the row under the cursor to a Sight without moving the cursor, so the caller must
     * position it first. Numeric columns go through the 0-on-failure readers, but string columns
     * call getString directly, so a missing string column throws to the caller.
     */
    public final Sight cursorToSight(Cursor cursor) {
        Sight sight = new Sight();
        sight.setId(getColumnInt(cursor, "Id"));
        sight.setSightId(getColumnInt(cursor, "sightId"));
        // Text columns are taken as stored, null included; nothing here substitutes defaults for
        // them.
        sight.setName(cursor.getString(cursor.getColumnIndex("sightName")));
        sight.setSightDesc(cursor.getString(cursor.getColumnIndex("sightDescription")));
        sight.setLocationLat(getColumnFloat(cursor, "locationLat"));
        sight.setLocationLon(getColumnFloat(cursor, "locationLon"));
        sight.setImageCopyright(cursor.getString(cursor.getColumnIndex("imageCopyright")));
        sight.setSoundFilePath(cursor.getString(cursor.getColumnIndex("soundFilePath")));
        sight.setMustSee(getColumnInt(cursor, "mustSee"));
        sight.setStamped(getColumnInt(cursor, "stamped"));
        sight.setVisited(getColumnInt(cursor, "visited"));
        sight.setBookMarked(getColumnInt(cursor, "bookmarked"));
        sight.setIsBackedUp(getColumnInt(cursor, "isBackedUp"));
        sight.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
        // Only a voted value of exactly 1 counts as liked; 0, 2 or -1 all become 0, so liked is
        // always 0 or 1.
        int liked = getColumnInt(cursor, "voted");
        sight.setLiked(liked == 1 ? 1 : 0);

        // Custom sights skip the type lookup, and setType is not called for them at all.
        if (!sight.isCustomSight()) {
            String sightType = cursor.getString(cursor.getColumnIndex("sightType"));
            DatabaseHelper dataBaseHelper = null;
            SQLiteDatabase database = null;
            Cursor typeCursor = null;
            String type = "";
            try {
                // A new connection is opened for each built-in sight, so list queries such as
                // getAllSights open and close one extra connection per row.
                dataBaseHelper = new DatabaseHelper(context, "iWTData.sqlite");
                database = dataBaseHelper.openDataBase();

                typeCursor = database.rawQuery("SELECT typeName FROM sights_type WHERE typeId = ?",
                        new String[]{sightType});
                int count = typeCursor.getCount();

                // With several matches, the loop keeps the last typeName. With none, or when the
                // lookup throws, type stays the empty string.
                if (count > 0) {
                    while (typeCursor.moveToNext()) {
                        type = typeCursor.getString(typeCursor.getColumnIndex("typeName"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (typeCursor != null) {
                    typeCursor.close();
                }
                if (dataBaseHelper != null) {
                    dataBaseHelper.close();
                }
                if (database != null) {
                    database.close();
                }

            }
            // The type is applied after the lookup's finally block, so a failed lookup still
            // yields a Sight whose type is the empty string.
            sight.setType(type);
        }

        // Tour context is not part of a sights row, so the name is cleared; tour-specific data
        // such as localIndex is filled in by getTourByCursor.
        sight.setTourName("");

        String img1 = cursor.getString(cursor.getColumnIndex("image1"));
        // A null or empty path leaves image1 unset instead of holding an empty Uri. saveSight
        // tolerates that unset value through its own try/catch.
        if (img1 != null && !"".equals(img1))
            sight.setImage1(Uri.parse(img1));

        String img2 = cursor.getString(cursor.getColumnIndex("image2"));
        if (img2 != null && !"".equals(img2))
            sight.setImage2(Uri.parse(img2));

        return sight;
    }

    /**
     * Returns every tours row, built-in and custom alike, each with its ordered sights. If an
     * exception occurs partway, the tours built so far are returned.
     */
    public List<Tour> getTours() {
        List<Tour> tourList = new ArrayList<Tour>();

        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("tours", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Passes the open connection so that getTourByCursor can read tour_sights and
                    // sights on it instead of opening another.
                    tourList.add(getTourByCursor(cursor, dbHelper, dataBase));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return tourList;
    }

    /**
     * Builds a Tour from the current tours row and fills its sights from tour_sights, ordered by
     * localIndex and resolved through loadSightById on the caller's dataBase, which must still be
     * open. Sight ids that have no sights row are skipped, so the list can be shorter than the
     * tour's tour_sights rows.
     */
    public Tour getTourByCursor(Cursor cursor, DatabaseHelper dbHelper, SQLiteDatabase dataBase) {
        Tour tour = new Tour();
        tour.setId(getColumnInt(cursor, "Id"));
        tour.setTourId(getColumnInt(cursor, "tourId"));
        tour.setTourName(cursor.getString(cursor.getColumnIndex("tourName")));

        int tourId = getColumnInt(cursor, "tourId");
        List<Sight> sightList = new ArrayList<Sight>();

        Cursor tourSightsCursor = null;
        try {

            // load the tour's sights
            tourSightsCursor = dataBase.query("tour_sights", null, "tourId = ? ", new String[]{"" + tourId}, null, null,
                    "localIndex");

            // An error while reading sights is caught here, so the tour is still returned with the
            // sights gathered up to that point.
            if (tourSightsCursor.getCount() > 0) {
                while (tourSightsCursor.moveToNext()) {
                    int sightId = getColumnInt(tourSightsCursor, "sightId");

                    Sight info = loadSightById(dataBase, sightId);
                    if (info != null) {
                        // The position comes from this tour's tour_sights row and overrides
                        // whatever localIndex the sights row supplied.
                        info.setLocalIndex(getColumnInt(tourSightsCursor, "localIndex"));
                        sightList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tourSightsCursor != null) {
                tourSightsCursor.close();
            }

        }

        tour.setTourSights(sightList);
        // The image column is read twice: tourImagePath always receives it, while imageUri below
        // is set only for built-in tours with a non-null image.
        tour.setTourImagePath(cursor.getString(cursor.getColumnIndex("image")));
        tour.setTourDescription(cursor.getString(cursor.getColumnIndex("tourDescription")));
        tour.setDurationInMinutes(getColumnDouble(cursor, "durationInMinutes"));
        tour.setDistanceInMeters(getColumnDouble(cursor, "distanceInMeters"));
        tour.setCenterLon(cursor.getString(cursor.getColumnIndex("centerLon")));
        tour.setCenterLat(cursor.getString(cursor.getColumnIndex("centerLat")));
        // taken and voted become true only for exactly 1; any other stored value, including 2,
        // means false.
        tour.setWalked(getColumnInt(cursor, "taken") == 1 ? true : false);
        tour.setVoted(getColumnInt(cursor, "voted") == 1 ? true : false);

        boolean customTour = false;
        if (getColumnInt(cursor, "customTour") == 1) {
            customTour = true;
        }

        tour.setCustomTour(customTour);
        // Custom tours never get an imageUri. updateTourBackup writes 0 into their image column,
        // which would otherwise parse as a meaningless Uri.
        if (!customTour) {
            String imag = cursor.getString(cursor.getColumnIndex("image"));
            if (imag != null)
                tour.setImageUri(Uri.parse(imag));
        }

        tour.setIsBackedUp(getColumnInt(cursor, "isBackedUp"));
        tour.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
        tour.setStrGuideId(cursor.getString(cursor.getColumnIndex("guideId")));
        return tour;
    }

    /**
     * Reads the ctw_gallery rows for tourId into annotations placed at g_lat and g_lon. uniqueID
     * is the row Id plus 9999, so Id 5 yields 10004, while setId keeps the plain Id. A failure
     * stops the loop and returns what was read.
     */
    public List<DiscoveryAnnotation> getDiscoveryWalkGallery(int tourId) {
        List<DiscoveryAnnotation> gallery = new ArrayList<DiscoveryAnnotation>();
        Cursor cursor = null;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("ctw_gallery", null, "tourId = ? ", new String[]{"" + tourId}, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = getColumnInt(cursor, "Id");
                    DiscoveryAnnotation annotation = new DiscoveryAnnotation(id);
                    annotation.setUniqueID(id + 9999);
                    annotation.setId(getColumnInt(cursor, "Id"));
                    annotation.setTourId(getColumnInt(cursor, "tourId"));
                    annotation.setG_name(cursor.getString(cursor.getColumnIndex("g_name")));
                    annotation.setG_direction(getColumnInt(cursor, "g_direction"));
                    annotation.setG_flag(cursor.getString(cursor.getColumnIndex("g_flag")));
                    annotation.setG_lat(getColumnFloat(cursor, "g_lat"));
                    annotation.setG_lon(getColumnFloat(cursor, "g_lon"));
                    annotation.setG_img_file(cursor.getString(cursor.getColumnIndex("g_img_file")));
                    annotation.setG_img_author(cursor.getString(cursor.getColumnIndex("g_img_author")));
                    // The coordinate is built from the float values just stored on the annotation,
                    // so it carries their float precision.
                    SKCoordinate loc = new SKCoordinate(annotation.getG_lat(), annotation.getG_lon());
                    annotation.setLocation(loc);
                    annotation.setImageuri(Uri.parse(cursor.getString(cursor.getColumnIndex("g_img_file"))));
                    gallery.add(annotation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }

        }

        return gallery;

    }

    /**
     * Maps a ctw_tours row to a Tour marked as a discovery walk and decodes its json_data path.
     * The blob must be an object whose path array holds two-element arrays; each pair [a, b]
     * becomes SKCoordinate(a, b) in the stored order, unlike parseTrackRoute, which swaps the two
     * values.
     */
    public Tour getDiscoveryTourByCursor(Cursor cursor) {
        Tour tour = new Tour();
        tour.setId(getColumnInt(cursor, "Id"));
        tour.setTourId(getColumnInt(cursor, "tourId"));
        tour.setTourName(cursor.getString(cursor.getColumnIndex("tourName")));
        tour.setTourDescription(cursor.getString(cursor.getColumnIndex("tourDescription")));
        tour.setDistanceInMeters(getColumnDouble(cursor, "distanceInMeters"));
        tour.setImage1(cursor.getString(cursor.getColumnIndex("image1")));
        tour.setImage2(cursor.getString(cursor.getColumnIndex("image2")));
        tour.setCenterLon(cursor.getString(cursor.getColumnIndex("centerLon")));
        tour.setCenterLat(cursor.getString(cursor.getColumnIndex("centerLat")));
        tour.setWalked((getColumnInt(cursor, "taken") == 1 ? true : false));
        tour.setVoted((getColumnInt(cursor, "voted") == 1 ? true : false));
        tour.setDiscoveryWalk(true);
        Uri tourImageUri = Uri.parse(cursor.getString(cursor.getColumnIndex("image1")));
        tour.setImageUri(tourImageUri);

        // json_data carries the walk's geometry; it is decoded below into the tour path.
        String jsonGeoLocationBlob = cursor.getString(cursor.getColumnIndex("json_data"));

        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        org.json.JSONObject jo;
        try {
            jo = new org.json.JSONObject(jsonGeoLocationBlob);

            JSONArray array = jo.getJSONArray("path");
            for (int i = 0; i < array.length(); i++) {

                JSONArray pos = array.getJSONArray(i);

                // Both values are read as strings and parsed with Double.parseDouble, so numeric
                // and quoted numeric JSON values are both accepted.
                SKCoordinate coordinate = new SKCoordinate(Double.parseDouble(pos.getString(0)),
                        Double.parseDouble(pos.getString(1)));

                coordinates.add(coordinate);
            }
        } catch (JSONException e1) {

        }
        // Only JSONException is caught above, so coordinates parsed before a malformed entry stay
        // in the path, and an unparseable blob leaves the path empty.
        tour.setPath(coordinates);
        return tour;
    }

    /**
     * Returns the first ctw_tours row whose tourId equals csId, or null when nothing matches or
     * reading fails.
     */
    public Tour loadDiscoveryTour(int csId) {

        Tour tour = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        DatabaseHelper dbHelper = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            String query = "tourId = ?";
            String[] selectionArgs = new String[]{"" + csId};
            // The id is bound as text, which SQLite compares against the tourId column using its
            // own type-affinity rules.
            cursor = dataBase.query("ctw_tours", null, query, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    tour = getDiscoveryTourByCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return tour;
    }

    /**
     * Returns the lngName for languageId. When several rows match, the last one is returned; when
     * none match or the query throws, the result is the empty string.
     */
    public String loadLanguagesById(int languageId) {
        String languageName = "";
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("languages", new String[]{"lngName"}, "lngId = ? ",
                    new String[]{"" + languageId}, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    languageName = cursor.getString(cursor.getColumnIndex("lngName"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return languageName;
    }

    /**
     * Returns the city's pending tracks, matched by city.getCityId() as guideId. For each row
     * it also calls Utils.backUpTrackImages with the trackSights text, even when that text is
     * null.
     */
    public List<Tour> getTracksReadyForBackup(City city) {
        // Only this city's tracks are read, because guideId is matched against city.getCityId(),
        // the appended-1 guide id. A failure partway through returns the tracks built so far.
        List<Tour> tourList = new ArrayList<Tour>();
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            String selection = "guideId = ? AND isBackedUp = ?";

            String[] selectionArgs = new String[]{city.getCityId() + "", Integer.toString(Constants.READY_TO_BACKUP)};
            cursor = dataBase.query("tracks", null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Tour track = new Tour();
                    track.setTrackId(getColumnInt(cursor, "trackId"));
                    track.setTrackName(cursor.getString(cursor.getColumnIndex("trackName")));
                    // The trackDuration column feeds distanceInMeters. updateTrackBackup fills
                    // that column with MapUtils.getTrackDistance of the route, while saveTrack
                    // fills it from getDurationInMinutes.
                    track.setDistanceInMeters(getColumnDouble(cursor, "trackDuration"));
                    track.setStrGuideId(cursor.getString(cursor.getColumnIndex("guideId")));
                    track.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
                    track.setIsBackedUp(getColumnInt(cursor, "isBackedUp"));

                    // A null route leaves the path unset. A present route goes through
                    // parseTrackRoute, which returns whatever parsed before any JSON error.
                    String trackRoute = cursor.getString(cursor.getColumnIndex("trackRoute"));
                    if (trackRoute != null)
                        track.setPath(parseTrackRoute(trackRoute));

                    String trackSights = cursor.getString(cursor.getColumnIndex("trackSights"));
                    if (trackSights != null)
                        track.setTrackSights(trackSights);
                    Utils.backUpTrackImages(trackSights);

                    track.setTrack(true);
                    tourList.add(track);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return tourList;
    }

    /**
     * Expects text of the form {"path": [...]}, where each element is a two-value array or that
     * array's string form. Each pair is swapped into SKCoordinate(second, first), so [10, 20]
     * becomes SKCoordinate(20, 10). On JSONException, the coordinates parsed so far are returned.
     */
    public static List<SKCoordinate> parseTrackRoute(String srcString) {

        org.json.JSONObject jo = null;
        JSONArray array = null;
        List<SKCoordinate> mCoordinates = new ArrayList<SKCoordinate>();
        try {
            jo = new org.json.JSONObject(srcString);
            array = jo.getJSONArray("path");

            for (int i = 0; i < array.length(); i++) {
                String coordinate = array.getString(i);

                // array.getString(i) returns an inner array's JSON text, which is parsed again
                // here, so both nested arrays and quoted array strings are accepted.
                JSONArray arr = new JSONArray(coordinate);
                SKCoordinate skCoordinate = new SKCoordinate(Double.parseDouble(arr.getString(1)),
                        Double.parseDouble(arr.getString(0)));
                mCoordinates.add(skCoordinate);
            }

        } catch (JSONException e1) {
            Utils.printMsg("JSONException = " + e1.getMessage());
        }

        return mCoordinates;

    }

    /**
     * Parses "a,b;c,d" text, passing the second number of each pair first: "1.5,2.5" gives
     * SKCoordinate(2.5, 1.5). Values pass through float, and a pair without a comma throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public final List<SKCoordinate> parseCoordinates(String points) {
        String[] pairs = points.split(";");
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        for (String pair : pairs) {
            String[] values = pair.split(",");
            coordinates.add(new SKCoordinate(Float.parseFloat(values[1]), Float.parseFloat(values[0])));
        }
        return coordinates;
    }

    /**
     * During restore, links one attraction to tour csId at position index in tour_sights. For flag
     * 2, the sight is first read back through getSight; if it is absent, the method returns
     * without linking. Other flags link the id as given.
     */
    public void updatingTourSightBackup(int csId, AttractionInfo attrInfo, int index) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            // insert sight
            if (attrInfo.getFlag() == 2) {
                // getSight reads this same sights table, so the Sight carries its row id, and
                // saveSight then rewrites that existing row by id, resetting its isBackedUp to 0.
                Sight sight = getSight(attrInfo.getId());
                if (sight != null)
                    saveSight(sight, dataBase);
                else
                    return;
            }
            // insert tour sight
            ContentValues tourAllaTix = new ContentValues();
            tourAllaTix.put("tourId", csId);
            tourAllaTix.put("sightId", attrInfo.getId());
            tourAllaTix.put("localIndex", index);
            // insert tour sight row
            dataBase.insert("tour_sights", "", tourAllaTix);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Applies a restored taken-tour record by updating the tours row that has this tourId. update
     * never inserts, so a record for a tour absent locally changes nothing.
     */
    public void updateTakenVisitBackup(final PostTakenVisit takenVisitInfo) {
        String query = "SELECT * FROM tours WHERE guideId = '" + takenVisitInfo.getPack_id() + "'";
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        try {

            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("guideId", takenVisitInfo.getPack_id());
            values.put("tourId", takenVisitInfo.getTour_cs_id());
            values.put("tourName", takenVisitInfo.getUt_name());
            values.put("tourDescription", takenVisitInfo.getUt_description());

            values.put("centerLat", takenVisitInfo.getUt_lat());
            values.put("centerLon", takenVisitInfo.getUt_lon());
            values.put("taken", takenVisitInfo.getTaken_flag());

            // A tour_cs_flag of 2 stores customTour 1; every other flag stores 0.
            if (takenVisitInfo.getTour_cs_flag() == 2) {
                values.put("customTour", 1);
            } else {
                values.put("customTour", 0);
            }
            // dateTime takes the server's unix_time instead of the current time, so restored rows
            // keep the timestamps carried in the backup.
            values.put("dateTime", takenVisitInfo.getUnix_time());
            cursor = dataBase.rawQuery(query, null);
            dataBase.update("tours", values, "tourId = ?", new String[]{takenVisitInfo.getTour_cs_id() + ""});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }

    }

    /**
     * Upsert on sightId: update first, and insert only when no row changed.
     */
    public void updateStampVisitedBackup(PostStampVisit stampVisitInfo) {
        // The sight fields always come from the backup record; only the stamp-related columns
        // depend on the flag below.
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {

            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("sightId", stampVisitInfo.getAttr_cs_id());
            values.put("sightName", stampVisitInfo.getUs_name());
            values.put("sightDescription", stampVisitInfo.getUs_description());
            values.put("locationLat", stampVisitInfo.getUs_lat());
            values.put("locationLon", stampVisitInfo.getUs_lon());

            // Only a positive stamp_flag writes visited and stamped as 1. Zero or a negative value
            // leaves both columns untouched on update and absent from the insert.
            if (stampVisitInfo.getStamp_flag() > 0) {
                values.put("visited", 1);
                values.put("stamped", 1);
            }
            values.put("dateTime", stampVisitInfo.getUnix_time());
            int updatedRows = dataBase.update("sights", values, "sightId = ?",
                    new String[]{stampVisitInfo.getAttr_cs_id() + ""});

            if (updatedRows == 0)
                dataBase.insert("sights", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Applies a restored bookmark to the existing sights row with attr_cs_id. Unlike
     * updateStampVisitedBackup it never inserts, so a bookmark for a sight that is absent locally
     * is dropped.
     */
    public void updateBookmarkBackup(PostBookmark bookmarkInfo) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {

            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("sightId", bookmarkInfo.getAttr_cs_id());
            values.put("sightName", bookmarkInfo.getUs_name());
            values.put("sightDescription", bookmarkInfo.getUs_description());

            values.put("locationLat", bookmarkInfo.getUs_lat());
            values.put("locationLon", bookmarkInfo.getUs_lon());
            // Only a positive bk_flag sets bookmarked, so restoring with flag 0 never clears an
            // existing bookmark.
            if (bookmarkInfo.getBk_flag() > 0) {
                values.put("bookmarked", 1);
            }
            values.put("dateTime", bookmarkInfo.getUnix_time());

            dataBase.update("sights", values, "sightId = ?", new String[]{bookmarkInfo.getAttr_cs_id() + ""});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }


    /**
     * Writes a restored custom location as a sights row, using the same columns that cursorToSight
     * reads back. The stamp flag is translated from the backup's form to the column's 0 or 1.
     */
    public void updateCustomLocationsBackup(Location customLocationInfo) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {

            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();

            values.put("sightId", customLocationInfo.getCs_id());
            values.put("sightName", customLocationInfo.getCs_name());
            values.put("sightDescription", customLocationInfo.getCs_description());
            values.put("locationLat", customLocationInfo.getCs_lat());
            values.put("locationLon", customLocationInfo.getCs_lon());
            // The backup sends stamp_flag 2 for a stamped location; the column holds 1.
            values.put("stamped", "2".equals(customLocationInfo.getStamp_flag()) ? 1 : 0);
            // A soundFilePath of -1 marks a custom location: getCsSights,
            // getCustomLocationsReadyForBackup and deleteCsSight all select on it.
            values.put("soundFilePath", "-1");
            values.put("dateTime", customLocationInfo.getUnix_time());
            // Setting isBackedUp to 0 keeps restored locations out of the next backup until they
            // are edited locally.
            values.put("isBackedUp", 0);

            // replace is SQLite INSERT OR REPLACE: a row clashing on a unique or primary key is
            // deleted before the new one goes in, and otherwise this is a plain insert.
            dataBase.replace("sights", "", values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Returns every pending stamped sight across all guides, since the sights query has no guideId
     * filter.
     */
    public List<Sight> getStampedSightsReadyForBackup() {
        List<Sight> sightList = new ArrayList<Sight>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("sights", null, "isBackedUp = ? AND stamped = ? ",
                    new String[]{Integer.toString(Constants.READY_TO_BACKUP), "1"}, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount > 0) {
                while (cursor.moveToNext()) {
                    Sight sight = cursorToSight(cursor);
                    sightList.add(sight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return sightList;
    }

    /**
     * Returns every custom location (soundFilePath -1), whether pending or not, as plain Sight
     * objects.
     */
    public List<Sight> getCsSights() {
        List<Sight> sightList = new ArrayList<Sight>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();


            // The condition is literal SQL text, so the empty array supplies no bind arguments.
            cursor = dataBase.query("sights", null, "soundFilePath = '-1' ", new String[]{},
                    null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount > 0) {
                while (cursor.moveToNext()) {
                    Sight sight = cursorToSight(cursor);
                    sightList.add(sight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return sightList;
    }

    /**
     * Returns pending sights with bookmarked 1. A sight that is both stamped and bookmarked is
     * also returned by getStampedSightsReadyForBackup.
     */
    public List<Sight> getBookmarkReadyForBackup() {
        List<Sight> sightList = new ArrayList<Sight>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("sights", null, "isBackedUp = ? AND bookmarked = ? ",
                    new String[]{Integer.toString(Constants.READY_TO_BACKUP), "1"}, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount > 0) {
                while (cursor.moveToNext()) {
                    Sight sight = cursorToSight(cursor);
                    sightList.add(sight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return sightList;
    }

    /**
     * With updatedStatus true, only pending custom tours are returned; otherwise all custom tours
     * are. Each comes with its sights, read by getTourByCursor on this same connection.
     */
    public List<Tour> getCustomToursReadyForBackup(boolean updatedStatus) {
        List<Tour> tourList = new ArrayList<Tour>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            if (updatedStatus) {
                cursor = dataBase.query("tours", null, "customTour = ? AND isBackedUp = ? ",
                        new String[]{"1", Integer.toString(Constants.READY_TO_BACKUP)}, null, null, null);
            } else {
                cursor = dataBase.query("tours", null, "customTour = ? ", new String[]{"1"}, null, null, null);

            }
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Tour tour = getTourByCursor(cursor, dbHelper, dataBase);
                    tourList.add(tour);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return tourList;
    }

    /**
     * Returns custom locations wrapped as CsSight. isForBackup true keeps only pending rows; false
     * returns them all, as getCsSights does.
     */
    public List<CsSight> getCustomLocationsReadyForBackup(boolean isForBackup) {
        List<CsSight> sightList = new ArrayList<CsSight>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            if (isForBackup) {
                cursor = dataBase.query("sights", null, "soundFilePath = '-1' AND isBackedUp = ? ",
                        new String[]{Integer.toString(Constants.READY_TO_BACKUP)}, null, null, null);
            } else {
                cursor = dataBase.query("sights", null, "soundFilePath = '-1' ", new String[]{}, null, null, null);
            }

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Sight sight = cursorToSight(cursor);
                    sightList.add(new CsSight(sight));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return sightList;
    }

    /**
     * Returns pending tours with taken 1. A custom tour that has also been taken is returned both
     * here and by getCustomToursReadyForBackup.
     */
    public List<Tour> getTakenToursReadyForBackup() {
        List<Tour> tourList = new ArrayList<Tour>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("tours", null, "taken = ? AND isBackedUp = ? ",
                    new String[]{"1", Integer.toString(Constants.READY_TO_BACKUP)}, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Tour tour = getTourByCursor(cursor, dbHelper, dataBase);
                    tourList.add(tour);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return tourList;
    }

    /**
     * Returns every sights row, built-in and custom. cursorToSight opens one type-lookup
     * connection for each built-in sight.
     */
    public List<Sight> getAllSights() {
        List<Sight> sightList = new ArrayList<Sight>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("sights", null, null, new String[]{}, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount > 0) {
                while (cursor.moveToNext()) {
                    Sight sight = cursorToSight(cursor);
                    sightList.add(sight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }

        return sightList;
    }

    public void setDownloadedSharedItem(final Share shareInfo) {
        SQLiteDatabase dataBase = null;
        try {

            dataBase = new DatabaseHelper(context, "catalog.sqlite").openDataBase();

            new ContentValues();
            // storing a shared item always fails here
            throw new NullPointerException();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Stores a custom tour and replaces its sight list. A tour with id > 0 updates its row by id
     * and deletes its old tour_sights; a new tour gets the current unix seconds as tourId and is
     * inserted. Either way, insertTourSights writes the sights and the city is flagged. Returns
     * false when the insert fails or anything throws.
     */
    public boolean saveTour(Tour tour) {

        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            int tourId = tour.getTourId();
            ContentValues values = new ContentValues();
            values.put("tourName", tour.getTourName());
            values.put("tourDescription", tour.getTourDescription());
            values.put("durationInMinutes", tour.getDurationInMinutes());
            values.put("distanceInMeters", tour.getDistanceInMeters());
            values.put("centerLon", tour.getCenterLon());
            values.put("centerLat", tour.getCenterLat());
            values.put("customTour", 1);
            values.put("isBackedUp", 1);
            // guideId comes from Utils.getCurrentCity, so the tour belongs to whichever city is
            // current at save time.
            values.put("guideId", Utils.getCurrentCity().getCityId());

            // Time in seconds
            values.put("dateTime", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

            // rowId is assigned only on the insert path; the update path never reads it.
            long rowId;
            if (tour.getId() > 0) {
                // The row update keys on id, but the link delete keys on tourId, so the Tour's
                // tourId must match the stored row for its old links to be removed.
                dataBase.update("tours", values, "id = ?", new String[]{tour.getId() + ""});

                dataBase.delete("tour_sights", "tourId = ?", new String[]{String.valueOf(tourId)});
            } else {
                // The new tourId is the current unix time in seconds, cast to int, and the same
                // instant is also written as dateTime above.
                tourId = (int) getUnixTime();
                values.put("tourId", tourId);
                rowId = dataBase.insert("tours", null, values);

                // insert reports failure as -1 instead of throwing, so this check is the only way
                // a failed insert reaches the caller.
                if (rowId == -1) {
                    return false;
                }
                // The new ids are written back into the caller's Tour, so saving the same object
                // again takes the update branch.
                tour.setTourId(tourId);
                tour.setId((int) rowId);

            }

            insertTourSights(tour, dataBase);
            markCityBackedUpStatus(1);
            dbHelper.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;
    }

    /**
     * Sets visited, stamped and isBackedUp all to stampedFlag. Stamping with 1 queues the sight
     * for backup, and unstamping with 0 also clears any pending state left by a bookmark. Returns
     * true even when no row matched, because the update count is not checked.
     */
    public boolean updateSightAsStamped(int sightId, int stampedFlag) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {

            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("visited", stampedFlag);
            values.put("stamped", stampedFlag);
            values.put("dateTime", getUnixTime());
            values.put("isBackedUp", stampedFlag);
            dataBase.update("sights", values, "sightId = ?", new String[]{String.valueOf(sightId)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;
    }

    /**
     * Same pattern for bookmarks: isBackedUp follows bookMarkedFlag, so removing a bookmark with 0
     * also drops a pending stamp from the next backup. Neither this method nor
     * updateSightAsStamped calls markCityBackedUpStatus.
     */
    public boolean updateSightAsBookMarked(int sightId, int bookMarkedFlag) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("bookmarked", bookMarkedFlag);
            values.put("dateTime", getUnixTime());
            values.put("isBackedUp", bookMarkedFlag);
            dataBase.update("sights", values, "sightId = ?", new String[]{String.valueOf(sightId)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;
    }

    /**
     * Inserts a new track when its trackId is below 1, using the current unix seconds as both
     * trackId and dateTime; otherwise it updates the row with that trackId. Afterwards, the
     * catalog size is rewritten and the city is flagged for backup. Returns false only when
     * something throws.
     */
    public boolean saveTrack(Tour tour, double imagesSize) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            long trackId = getUnixTime();
            values.put("trackName", tour.getTrackName());
            values.put("trackRoute", tour.getTrackRoute());
            values.put("trackSights", tour.getTrackSights());
            values.put("trackDuration", tour.getDurationInMinutes());
            values.put("trackImagesSize", imagesSize);
            values.put("isBackedUp", 1);
            values.put("guideId", Utils.getCurrentCity().getCityId());
            values.put("dateTime", trackId);

            // A new trackId is written back into the caller's Tour, so saving the same Tour again
            // updates instead of inserting.
            if (tour.getTrackId() < 1) {
                tour.setTrackId((int) trackId);
                values.put("trackId", trackId);
                dataBase.insert("tracks", null, values);
            } else {
                dataBase.update("tracks", values, "trackId = ?", new String[]{tour.getTrackId() + ""});
            }

            // updateTrackSize receives only this track's imagesSize, added to the pending photo
            // total, not a sum over all tracks. Example: imagesSize 2000 with 500 in photos stores
            // the formatted 2500.
            updateTrackSize(imagesSize, Utils.getCurrentCity().getCityId());
            markCityBackedUpStatus(1);


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;
    }

    /**
     * Copies the folder named by images from DCIM/Camera under an external files directory into
     * Utils.BaseImagesPath. It returns true in every case, including when the copy throws.
     */
    public static boolean backUpTrackImages(String images) {
        try {
            Context ctx = CalvaZaApplication.appContext;
            File[] dirs = ctx.getExternalFilesDirs(null);
            File appImgBase;
            File innerDir;
            // getExternalFilesDirs lists primary storage first; index 1, when present, is a
            // secondary volume, and that one is preferred here.
            if (dirs.length > 1) {
                appImgBase = new File(dirs[1], Environment.DIRECTORY_DCIM);
                innerDir = new File(appImgBase.getAbsolutePath() + File.separator + "Camera" + File.separator + images);
            } else {
                appImgBase = new File(dirs[0], Environment.DIRECTORY_DCIM);
                innerDir = new File(appImgBase.getAbsolutePath() + File.separator + "Camera" + File.separator + images);
            }
            // Source and target both use the same images name, so the folder keeps its name under
            // BaseImagesPath.
            File targetDir = new File(Utils.BaseImagesPath + File.separator + images);
            Utils.copyDirectory(innerDir, targetDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Turns rows of [a, b] floats into the {"path": [...]} text that parseTrackRoute reads,
     * building each coordinate with the pair swapped to (b, a). An empty path returns the empty
     * string, and a JSONException leaves the path key out of the returned object text.
     */
    public final String coordinatesToJson(float[][] path) {
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();

        JSONObject jsonTrackJson = new JSONObject();
        for (float[] pos : path) {
            SKCoordinate coordinate = new SKCoordinate(pos[1], pos[0]);
            coordinates.add(coordinate);
        }

        String jsonRoute = "";
        if (coordinates.size() > 0) {
            try {
                String jsonPathString = coordinates.toString();

                // The JSON array is produced by parsing the List's toString, so it relies on
                // SKCoordinate's string form being valid JSON array text.
                JSONArray arrayPath = new JSONArray(jsonPathString);
                jsonTrackJson.put("path", arrayPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonRoute = jsonTrackJson.toString();
        } else {
            jsonRoute = "";
        }
        return jsonRoute;
    }


    /**
     * Writes a Sight into sights on the caller's connection and leaves the connection open. Rows
     * with id > 0 are updated by id; others are inserted and the new row id is written back, which
     * is -1 if the insert fails. isBackedUp is written as 0, so saving here never queues a sight.
     */
    public final void saveSight(Sight sight, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("sightId", sight.getSightId());
        values.put("sightName", sight.getName());
        values.put("sightDescription", sight.getSightDesc());
        values.put("locationLon", sight.getLocationLon());
        values.put("locationLat", sight.getLocationLat());
        // cursorToSight leaves image1 unset for an empty path. The exception from getEncodedPath
        // on that missing value is caught, so image1 is left out of values and, on update, keeps
        // its stored value.
        try {
            values.put("image1", sight.getImage1().getEncodedPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            values.put("image2", sight.getImage2().getEncodedPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("soundFilePath", sight.getSoundFilePath());
        values.put("stamped", sight.getStamped());
        values.put("bookmarked", sight.getBookMarked());
        values.put("visited", sight.getVisited());
        values.put("isBackedUp", 0);
        // Any positive id selects the update. An update that matches no row inserts nothing, so a
        // stale id silently writes nothing.
        if (sight.getId() > 0) {
            db.update("sights", values, "id = ?", new String[]{sight.getId() + ""});
        } else {
            long rowId = db.insert("sights", "", values);

            sight.setId((int) rowId);
        }
    }

    /**
     * Returns the first sights row with sightId, read on the caller's open connection, or null.
     * Only the cursor is closed here.
     */
    public final Sight loadSightById(SQLiteDatabase dataBase, int sightId) {
        Cursor cursor = null;
        try {
            cursor = dataBase.query("sights", null, "sightId = ? ", new String[]{"" + sightId}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursorToSight(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts one tour_sights row for each sight from getUniqueTourSights, numbering localIndex
     * from 1 in list order, so sights A, B and C get 1, 2 and 3. Insert results are not checked.
     */
    public final boolean insertTourSights(Tour tour, SQLiteDatabase dataBase) {
        int localIndex = 1;
        for (Sight sight : tour.getUniqueTourSights()) {
            int tourId = tour.getTourId();

            int sightId = sight.getSightId();
            ContentValues values = new ContentValues();
            values.put("tourId", tourId);
            values.put("sightId", sightId);

            values.put("localIndex", localIndex++);
            dataBase.insert("tour_sights", null, values);
        }

        return false;
    }

    /**
     * Inserts a photo for the current guide with id and dateTime both set to the current unix
     * seconds. It files the photo under attrId for built-in sights or under locationId for custom
     * ones, leaving the other 0. Returns the insert's row id, -1 on insert failure, or 0 when
     * anything throws.
     */
    public long addPhoto(Sight sight, String description, String fileName, double fileSize) {
        int attractionId = 0;
        int locationId = 0;
        // Which of the two ids is used depends on isCustomSight; updatePhotoBackup makes the same
        // split using flag 2.
        if (sight.isCustomSight()) {
            locationId = sight.getSightId();
        } else {
            attractionId = sight.getSightId();
        }
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();
            ContentValues values = new ContentValues();
            long id = getUnixTime();

            values.put("id", id);
            values.put("attrId", attractionId);
            values.put("locationId", locationId);
            values.put("photo_file", fileName);
            values.put("description", description);
            values.put("photoStatus", 1);
            values.put("dateTime", id);
            values.put("guideId", getCurrentCityId());
            values.put("isBackedUp", 1);
            values.put("size", fileSize);
            long result = dataBase.insert("photoes", null, values);
            updateGuidesSize();
            // The row was already inserted with isBackedUp 1, so this call mainly flags the city
            // through markCityBackedUpStatus.
            markPhotoBackedUp(id, 1);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return 0;
    }

    /**
     * Writes the size of one photo, the row with photoId, and marks it for backup.
     */
    public long updatePhotoStatus(long photoId, double size) {
        // The size written here is in whatever unit the caller passes; readyToBackupPhotos passes
        // the file length in bytes.
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("dateTime", getUnixTime());
            values.put("isBackedUp", 1);
            values.put("size", size);
            int result = dataBase.update("photoes", values, "id = ?", new String[]{photoId + ""});
            // updateGuidesSize sums the pending photos after this update, so the new size is
            // already part of the stored catalog size.
            updateGuidesSize();
            markCityBackedUpStatus(1);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return 0;
    }

    /**
     * Re-queues every photo of guideId for backup. It reads all of them first, then for each photo
     * marks the guide's photos pending, copies the file into the backup images folder, and stores
     * the current file length as the size. Each photo step uses its own connection, so a failure
     * on one photo does not stop the rest.
     */
    public void readyToBackupPhotos(int guideId) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor c = null;
        List<Photo> photos = new ArrayList<Photo>();
        try {
            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            // The read covers the guide's photos whatever their isBackedUp value, so already
            // backed-up photos are queued again too.
            c = dataBase.query("photoes", null, "guideId = ? ", new String[]{"" + guideId}, null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    Photo info = new Photo();

                    info.setId(getColumnLong(c, "id"));
                    info.setDescription(c.getString(c.getColumnIndex("description")));
                    info.setPhoto_file(c.getString(c.getColumnIndex("photo_file")));
                    info.setIsBackedUp(getColumnInt(c, "isBackedUp"));
                    info.setDate_time(c.getString(c.getColumnIndex("dateTime")));
                    info.setSightId(getColumnInt(c, "attrId"));
                    info.setGuideId(getColumnInt(c, "guideId"));
                    info.setLocationId(getColumnInt(c, "locationId"));

                    photos.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (c != null) {
                c.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        for (Photo photo : photos) {
            DatabaseHelper dbh = null;
            SQLiteDatabase db = null;
            try {
                dbh = new DatabaseHelper(context, "collection.sqlite");
                db = dbh.openDataBase();

                ContentValues values = new ContentValues();
                values.put("guideId", guideId);
                values.put("dateTime", getUnixTime());
                values.put("isBackedUp", 1);
                // The where clause names the guide rather than the photo, so each pass touches all
                // of the guide's photos and refreshes their dateTime.
                db.update("photoes", values, "guideId = ?", new String[]{"" + guideId});
                markCityBackedUpStatus(1);
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (dbh != null) {
                    dbh.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            try {
                File file = new File(Utils.BaseImagesPath + File.separator + photo.getPhoto_file());
                // The target is Utils.BaseBackupPath/images, the folder createBackupDir assigns to
                // backupImagesFolder, and the file name is kept.
                File outputfile = new File(Utils.BaseBackupPath + File.separator + "images" + File.separator + photo.getPhoto_file());
                Utils.copyDirectory(file, outputfile);
                // file.length() is 0 when the source file does not exist, so a missing photo gets
                // size 0.
                getInstance().updatePhotoStatus(photo.getId(), file.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Re-queues every stored track, whatever its guideId, under cityId. Each row gets guideId =
     * cityId, a new dateTime, isBackedUp 1 and trackImagesSize equal to the summed lengths of its
     * image files, whose folders are copied again through backUpTrackImages.
     */
    public void readyToBackupTracks(int cityId) {
        List<Tour> trackList = new ArrayList<Tour>();
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("tracks", null, null, null,
                    null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    Tour track = new Tour();
                    track.setId(getColumnInt(cursor, "Id"));
                    track.setTrackId(getColumnInt(cursor, "trackId"));
                    track.setTourName(cursor.getString(cursor.getColumnIndex("trackName")));
                    track.setDistanceInMeters(getColumnDouble(cursor, "trackDuration"));

                    track.setStrGuideId(cursor.getString(cursor.getColumnIndex("guideId")));
                    track.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
                    track.setIsBackedUp(getColumnInt(cursor, "isBackedUp"));

                    String trackRoute = cursor.getString(cursor.getColumnIndex("trackRoute"));
                    if (trackRoute != null) {
                        track.setPath(parseTrackRoute(trackRoute));
                    }

                    String trackSights = cursor.getString(cursor.getColumnIndex("trackSights"));
                    if (trackSights != null) {
                        track.setTrackSights(trackSights);
                    }

                    track.setTrack(true);
                    trackList.add(track);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        // The total starts from 0 on each call, so sizes from an earlier run do not carry over.
        backedUpTrackSize = 0;
        for (Tour track : trackList) {
            SQLiteDatabase db = null;
            DatabaseHelper dbh = null;
            try {
                dbh = new DatabaseHelper(context, "iWTData.sqlite");
                db = dbh.openDataBase();

                ContentValues values = new ContentValues();
                values.put("guideId", cityId);
                values.put("dateTime", getUnixTime());
                values.put("isBackedUp", 1);
                double trackSize = 0;
                // When parseTrackSights yields null or an empty list, no images are copied and
                // trackImagesSize is stored as 0.
                List<TrackSight> trackSightList = Utils.parseTrackSights(track.getTrackSights());
                if (trackSightList != null && trackSightList.size() > 0) {
                    for (TrackSight ts : trackSightList) {
                        String name = ts.getImgName();
                        String path = Utils.getImagePath(name);
                        File file = new File(path);
                        // File.length() returns 0 for a missing file, so an absent image adds
                        // nothing to the track size.
                        trackSize += file.length();
                        backUpTrackImages(name);
                    }
                }
                values.put("trackImagesSize", trackSize);
                // The update keys on trackId, so tracks sharing a trackId all receive the same
                // values.
                db.update("tracks", values, "trackId = ?", new String[]{track.getTrackId() + ""});

                // backedUpTrackSize is reset before the loop, and each track adds to the running
                // total. Example: image sizes 1000 and 2000 send 1000 and then 3000 to
                // updateTrackSize, so the last call stores the total of all tracks.
                backedUpTrackSize += trackSize;

                // Called once per track with the running total, so the catalog ends up with the
                // sum over all tracks plus pending photos.
                updateTrackSize(backedUpTrackSize, cityId);

                markCityBackedUpStatus(1);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbh != null) {
                    dbh.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }


    /**
     * Only status 1 has any effect: it sets isBackedUp = 1 on the catalog row of the current city,
     * which is the flag getBackUpItems checks. Any other status returns at once, and clearing is
     * done by updateCityBackupTime.
     */
    public void markCityBackedUpStatus(int status) {
        Utils.printMsg("markCityBackedUpStatus()" + status);
        if (status != 1)
            return;

        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {

            dbHelper = new DatabaseHelper(context, "catalog.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();

            values.put("isBackedUp", status);

            // The row is picked by Utils.getCurrentCity, while getBackUpItems looks it up by
            // loadCity's id; both must name the same catalog row for the flag to be seen.
            dataBase.update("catalog", values, "id = ?", new String[]{Utils.getCurrentCity().getCityId() + ""});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Stores the pending photo total, formatted by Utils.getFileSize, as the catalog size text of
     * the current city. It only updates, so a city without a catalog row gets nothing, whereas
     * updateTrackSize inserts a missing row.
     */
    public void updateGuidesSize() {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            // The size counts pending photos only; photos already backed up are not part of it.
            double photoSize = getBackedUpPhotosSize();
            String strPhotoSize = Utils.getFileSize(photoSize);

            dbHelper = new DatabaseHelper(context, "catalog.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("size", strPhotoSize);
            dataBase.update("catalog", values, "id = ?", new String[]{Utils.getCurrentCity().getCityId() + ""});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }


    /**
     * Sets one photo's isBackedUp and passes the same status to markCityBackedUpStatus, which acts
     * only on 1. Passing 0 therefore clears the photo without touching the catalog.
     */
    public final void markPhotoBackedUp(long photoId, int backedUpStatus) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;

        try {

            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();

            values.put("isBackedUp", backedUpStatus);

            dataBase.update("photoes", values, "id = ?", new String[]{photoId + ""});
            markCityBackedUpStatus(backedUpStatus);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Returns the pending photos of loadCity's guide id as Photo objects built from the row fields
     * only; image files are not read. A failure partway returns the photos read so far.
     */
    public List<Photo> backupPhotos() {
        List<Photo> photos = new ArrayList<Photo>();
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor c = null;
        try {

            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            String query = "guideId = ?  AND isBackedUp = ? ";
            // The guide id here comes from getCurrentCityId, which throws when the city table is
            // empty; that exception is caught and an empty list results.
            String[] args = new String[]{getCurrentCityId() + "", Integer.toString(Constants.READY_TO_BACKUP)};

            c = dataBase.query("photoes", null, query, args, null, null,
                    null);
            int totalCount = c.getCount();
            if (totalCount > 0) {
                while (c.moveToNext()) {
                    Photo info = new Photo();

                    info.setId(getColumnLong(c, "id"));
                    info.setDescription(c.getString(c.getColumnIndex("description")));
                    info.setPhoto_file(c.getString(c.getColumnIndex("photo_file")));
                    info.setIsBackedUp(getColumnInt(c, "isBackedUp"));
                    info.setDate_time(c.getString(c.getColumnIndex("dateTime")));
                    info.setSightId(getColumnInt(c, "attrId"));
                    info.setGuideId(getColumnInt(c, "guideId"));
                    info.setLocationId(getColumnInt(c, "locationId"));

                    photos.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (c != null) {
                c.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return photos;
    }

    /**
     * Deletes a custom location only when no tour_sights row refers to it, and then returns true.
     * While any tour still uses the id, nothing is deleted and false is returned; any exception
     * also gives false.
     */
    public boolean deleteCsSight(int CsId) {
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            // The query and both deletes below run on the connection from getWritableDatabase.
            dataBase = dbHelper.getWritableDatabase();
            cursor = dataBase
                    .query("tour_sights", null,
                            "sightId = ? ", new String[]{CsId
                                    + ""}, null, null, null);

            if (cursor.getCount() == 0) {
                String whereClause = "soundFilePath = '-1' AND sightId = ? ";
                // The soundFilePath -1 condition keeps a built-in sight from being removed even
                // when its id is passed.
                dataBase.delete("sights", whereClause,
                        new String[]{CsId + ""});

                whereClause = "sightId = ? ";
                dataBase.delete("tour_sights", whereClause,
                        new String[]{CsId + ""}
                );
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }

        }
    }

    /**
     * Deletes the photoes row by id and then the image file. It returns false only when something
     * throws, so a missing row or file still yields true.
     */
    public boolean deletePhoto(Photo photoinfo) {

        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            dataBase.delete("photoes", "id = ?", new String[]{"" + photoinfo.getId()});

            deletePhotoFile(photoinfo);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;
    }

    /**
     * Appends .jpg when the stored name does not contain jpg anywhere: "a" becomes "a.jpg", while
     * "a.jpg" and "jpg_1" are used as they are. The file is deleted only if it exists, and the
     * delete result is not checked.
     */
    public final void deletePhotoFile(Photo photoinfo) {
        String fileName = photoinfo.getPhoto_file();

        if (!fileName.contains("jpg")) {
            fileName += ".jpg";
        }
        File existingFile = new File(Utils.BaseImagesPath + File.separator, fileName);
        if (existingFile.exists()) {
            existingFile.delete();
        }

    }

    /**
     * Looks a city up by guide id: pack_id without its last character is the stored Id, so "121"
     * reads Id 12. Unlike loadCity, the returned cityId is the bare Id. An empty pack_id throws
     * inside the try, and null is returned.
     */
    public City getSelectedCity(final String pack_id) {

        City city = null;
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;

        try {
            String cityId = pack_id.substring(0, pack_id.length() - 1);
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            city = null;
            String whereClause = "Id = ? ";
            cursor = dataBase.query("city", null, whereClause, new String[]{"" + cityId}, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                city = new City();

                city.setCityId(getColumnInt(cursor, "Id"));
                city.setCityName(cursor.getString(cursor.getColumnIndex("name")));

                city.setLon1(getColumnFloat(cursor, "lon1"));
                city.setLat1(getColumnFloat(cursor, "lat1"));
                city.setLon2(getColumnFloat(cursor, "lon2"));
                city.setLat2(getColumnFloat(cursor, "lat2"));

                city.setImage(cursor.getString(cursor.getColumnIndex("Image")));

                city.setCenterLon(cursor.getString(cursor.getColumnIndex("centerLon")));
                city.setCenterLat(cursor.getString(cursor.getColumnIndex("centerLat")));
                city.setCenterZoom(getColumnInt(cursor, "centerZoom"));
                city.setAppTitle(cursor.getString(cursor.getColumnIndex("appTitle")));

                city.setLocationId(getColumnInt(cursor, "city_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return city;

    }

    /**
     * Reads only the first row of the city table; any other rows are ignored. Returns null when
     * the table is empty or reading fails.
     */
    public City loadCity() {
        City city = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("city", null, null, null, null, null, null);
            city = null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Example: a stored Id of 12 becomes guide id 121, and getSelectedCity and
                // saveCityInfo drop the trailing character to get back to 12.
                city = new City();
                // the guide id is the stored city id followed by a "1"
                city.setCityId(Integer.parseInt(getColumnInt(cursor, "Id") + "1"));
                city.setCityName(cursor.getString(cursor.getColumnIndex("name")));

                city.setLon1(getColumnFloat(cursor, "lon1"));
                city.setLat1(getColumnFloat(cursor, "lat1"));
                city.setLon2(getColumnFloat(cursor, "lon2"));
                city.setLat2(getColumnFloat(cursor, "lat2"));

                city.setLat2(getColumnFloat(cursor, "lat2"));
                city.setImage(cursor.getString(cursor.getColumnIndex("Image")));

                city.setCenterLon(cursor.getString(cursor.getColumnIndex("centerLon")));
                city.setCenterLat(cursor.getString(cursor.getColumnIndex("centerLat")));
                city.setCenterZoom(getColumnInt(cursor, "centerZoom"));
                city.setAppTitle(cursor.getString(cursor.getColumnIndex("appTitle")));

                city.setLocationId(getColumnInt(cursor, "city_id"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return city;
    }

    /**
     * Returns the first tours row with this tourId, including its ordered sights, or null when
     * none matches or reading fails.
     */
    public Tour getTour(int tourId) {
        Cursor cursor = null;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("tours", null, "tourId = ?", new String[]{"" + tourId}, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                return getTourByCursor(cursor, dbHelper, dataBase);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return null;
    }

    /**
     * Creates the verified table in upgrade.sqlite only when sqlite_master lists no table of that
     * name, so repeated calls leave an existing table and its rows alone. Only SQLException is
     * caught here; other runtime errors reach the caller.
     */
    public final void createVerifiedTable() {
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "upgrade.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.rawQuery("SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='verified'",
                    null);
            if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
                dataBase.execSQL("CREATE TABLE verified (id INTEGER PRIMARY KEY AUTOINCREMENT, is_app_verified INTEGER NOT NULL)");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * true when the verified table has a row with is_app_verified = 1; false when it has none or
     * anything throws.
     */
    public boolean isAppVerified() {
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            createVerifiedTable();
            dbHelper = new DatabaseHelper(context, "upgrade.sqlite");
            dataBase = dbHelper.openDataBase();

            // Only the count is used; any number of rows with is_app_verified = 1 means verified.
            cursor = dataBase.query("verified", null, "is_app_verified = ?", new String[]{"1"}, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return false;
    }

    /**
     * Marks the app as verified: the verified row is set to 1, or inserted when there is none.
     */
    public void verifyApp() {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            createVerifiedTable();
            dbHelper = new DatabaseHelper(context, "upgrade.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("is_app_verified", 1);
            // update without a where clause sets every row, so once any row exists the table does
            // not grow; the insert runs only when the table was empty.
            if (dataBase.update("verified", values, null, null) == 0) {
                dataBase.insert("verified", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Clears the pending flag on every pending sight, across all guides, since there is no guideId
     * filter.
     */
    public void resetSightBackupStatus() {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();


            ContentValues values = new ContentValues();
            values.put("isBackedUp", 0);

            dataBase.update("sights", values, "isBackedUp = ?", new String[]{Integer.toString(Constants.READY_TO_BACKUP)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Creates the backup staging folder and its images folder and sets the folder fields
     * BackupTask reads.
     */
    public void createBackupDir(Context ctx) {
        backupFolder = new File(Utils.BaseBackupPath);
        backupImagesFolder = new File(backupFolder, "images");
        photoFolder = new File(Utils.BaseImagesPath);
        // mkdirs also creates the backup folder itself; its false result when the folders already
        // exist is not checked.
        backupImagesFolder.mkdirs();
    }

    /**
     * The guide's city when its catalog row is flagged for backup (markCityBackedUpStatus);
     * otherwise an empty list.
     */
    public BackUpItems getBackUpItems() {
        BackUpItems backUpItems = new BackUpItems();
        List<City> pendingCities = new ArrayList<City>();
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            City city = loadCity();
            if (city != null) {
                dbHelper = new DatabaseHelper(context, "catalog.sqlite");
                dataBase = dbHelper.openDataBase();

                // A catalog row that is missing or not flagged, or any exception, leaves the
                // returned list empty.
                cursor = dataBase.query("catalog", null, "id = ? AND isBackedUp = ?",
                        new String[]{city.getCityId() + "", Integer.toString(Constants.READY_TO_BACKUP)}, null, null, null);
                if (cursor.getCount() > 0) {
                    pendingCities.add(city);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        backUpItems.setCities(pendingCities);
        return backUpItems;
    }

    /**
     * Uploads <appRoot>/zipFile.zip (WebManager.postBackupZip) and parses the reply. Runs on the
     * calling thread. Never returns null: when the upload or the parse fails, the status is 0
     * and msg holds the error.
     */
    public BackUpResponse uploadZippedData(boolean isBackup, int type) {
        BackUpResponse backUpResponse = new BackUpResponse();
        try {
            // The session id from PrefsStore is passed to postBackupZip. For HTTP error statuses,
            // HttpURLConnection.getInputStream throws, and the exception lands in the catch below.
            HttpURLConnection conn = WebManager.getInstance().postBackupZip(new PrefsStore(context).getPersistSid());
            InputStream input = conn.getInputStream();
            // The whole reply body is read into one UTF-8 string and mapped by Gson; an empty body
            // gives null, and the fresh response object is kept.
            BackUpResponse reply = new Gson().fromJson(IOUtils.toString(input, "UTF-8"), BackUpResponse.class);
            input.close();
            if (reply != null) {
                backUpResponse = reply;
            }
        } catch (Exception e) {
            e.printStackTrace();
            backUpResponse.setMsg(e.getMessage());
        }
        return backUpResponse;
    }

    /**
     * After a successful upload: clears the pending flag on sights, tours, tracks and photos.
     */
    public void resetItemsForBackUp() {
        resetSightBackupStatus();
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        DatabaseHelper photoHelper = null;
        SQLiteDatabase photoDataBase = null;
        try {
            ContentValues values = new ContentValues();
            values.put("isBackedUp", 0);
            String[] pending = new String[]{Integer.toString(Constants.READY_TO_BACKUP)};

            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();
            // Tours and tracks share iWTData.sqlite; photos live in collection.sqlite and need
            // their own connection. The catalog flag is not cleared here but in
            // updateCityBackupTime.
            dataBase.update("tours", values, "isBackedUp = ?", pending);
            dataBase.update("tracks", values, "isBackedUp = ?", pending);

            photoHelper = new DatabaseHelper(context, "collection.sqlite");
            photoDataBase = photoHelper.openDataBase();
            photoDataBase.update("photoes", values, "isBackedUp = ?", pending);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
            if (photoHelper != null) {
                photoHelper.close();
            }
            if (photoDataBase != null) {
                photoDataBase.close();
            }
        }
    }

    /**
     * Drops, in place, the server cities that are not this guide's city, and the one whose
     * bk_unix_date is the backup time already stored in catalog.dateTime (updateCityBackupTime),
     * so only backups not yet on this device are offered.
     */
    public void getFilteredBackupItems(List<City> remoteCities) {
        City city = loadCity();
        String localBackupTime = null;
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            if (city != null) {
                dbHelper = new DatabaseHelper(context, "catalog.sqlite");
                dataBase = dbHelper.openDataBase();

                cursor = dataBase.query("catalog", new String[]{"dateTime"}, "id = ?",
                        new String[]{city.getCityId() + ""}, null, null, null);
                if (cursor.moveToFirst()) {
                    // The stored time is read as text and compared as a string, so "1700" and
                    // "1700.0" count as different.
                    localBackupTime = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        Iterator<City> iterator = remoteCities.iterator();
        while (iterator.hasNext()) {
            City remoteCity = iterator.next();
            // A remote city is kept only when a local city exists, the locationId matches, and the
            // bk_unix_date differs from the stored time or no time is stored. Example: with 1700
            // stored and remote dates 1700 and 1800 for this location, only the 1800 entry
            // remains.
            if (city == null || remoteCity.getLocationId() != city.getLocationId()
                    || (localBackupTime != null && localBackupTime.equals(remoteCity.getBk_unix_date()))) {
                iterator.remove();
            }
        }
    }

    /**
     * Unpacks the downloaded backup (Utils.RetrieveItemZipPath) into Utils.RetrieveBaseDir,
     * applies each section of its json.txt and copies its images into Utils.BaseImagesPath.
     * Custom locations go first, because the sights of a custom tour must exist already.
     */
    public void retrieveItems(Context ctx) {
        try {
            File retrieveDir = new File(Utils.RetrieveBaseDir);
            // The zip has no folder entries, so the images folder must exist before unzipping.
            File retrievedImages = new File(retrieveDir, "images");
            // Created under Utils.RetrieveBaseDir before unzipping; the same folder is the source
            // of the final image copy.
            retrievedImages.mkdirs();
            new Decompress(Utils.RetrieveItemZipPath, Utils.RetrieveBaseDir).unzip();

            // The whole json.txt is read into one string and parsed. Each section below is
            // optional and applied only when its key is present.
            JsonObject backup = JsonParser.parseString(
                    FileUtils.readFileToString(new File(retrieveDir, "json.txt"), "UTF-8")).getAsJsonObject();
            Gson gson = new Gson();
            if (backup.has(Constants.POST_CUSTOM_LOCATION)) {
                // Every element goes through its own update method, which opens and closes its own
                // connection for that single item.
                for (Location item : gson.fromJson(backup.get(Constants.POST_CUSTOM_LOCATION), Location[].class)) {
                    updateCustomLocationsBackup(item);
                }
            }
            if (backup.has(Constants.POST_CUSTOM_TOUR)) {
                for (PostCustomSightTour item : gson.fromJson(backup.get(Constants.POST_CUSTOM_TOUR), PostCustomSightTour[].class)) {
                    updateTourBackup(item);
                }
            }
            if (backup.has(Constants.POST_STAMP_VISIT)) {
                for (PostStampVisit item : gson.fromJson(backup.get(Constants.POST_STAMP_VISIT), PostStampVisit[].class)) {
                    updateStampVisitedBackup(item);
                }
            }
            if (backup.has(Constants.POST_BOOKMARK)) {
                for (PostBookmark item : gson.fromJson(backup.get(Constants.POST_BOOKMARK), PostBookmark[].class)) {
                    updateBookmarkBackup(item);
                }
            }
            if (backup.has(Constants.POST_TAKEN_VISIT)) {
                for (PostTakenVisit item : gson.fromJson(backup.get(Constants.POST_TAKEN_VISIT), PostTakenVisit[].class)) {
                    updateTakenVisitBackup(item);
                }
            }
            if (backup.has(Constants.POST_USER_TRACK)) {
                for (PostUserTrack item : gson.fromJson(backup.get(Constants.POST_USER_TRACK), PostUserTrack[].class)) {
                    updateTrackBackup(item);
                }
            }
            // Photo rows are inserted after sights and tours; their files arrive with the image
            // copy at the end.
            if (backup.has("post_personal_photos")) {
                for (PostPersonalPhoto item : gson.fromJson(backup.get("post_personal_photos"), PostPersonalPhoto[].class)) {
                    updatePhotoBackup(item);
                }
            }
            // Images are copied only after every section has been applied. An exception in any
            // section skips the copy and every later section.
            Utils.copyDirectory(retrievedImages, new File(Utils.BaseImagesPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a posted personal photo under its own id for the current city; a photo already
     * stored under that id is left as it is.
     */
    public void updatePhotoBackup(PostPersonalPhoto photoInfo) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "collection.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("id", photoInfo.getImg_id());
            // An attr_cs_flag of 2 files the photo under locationId, and any other flag files it
            // under attrId, the same split addPhoto makes with isCustomSight.
            values.put("attrId", photoInfo.getAttr_cs_flag() == 2 ? 0 : photoInfo.getAttr_cs_id());
            values.put("locationId", photoInfo.getAttr_cs_flag() == 2 ? photoInfo.getAttr_cs_id() : 0);
            values.put("photo_file", photoInfo.getImg_fname());
            values.put("description", photoInfo.getImg_comment());
            values.put("dateTime", photoInfo.getUnix_time());
            // guideId is the local guide id from loadCity, not a value from the backup. isBackedUp
            // and size are left out of values.
            values.put("guideId", getCurrentCityId());
            dataBase.insert("photoes", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /**
     * Records the mapping from guide to city in catalog.sqlite. It strips the last character of
     * guideId to find the city row (for example "121" gives Id 12), takes that row's city_id, and
     * then updates or inserts guide_id and city_id in the catalog's city table, keyed by guide_id.
     * Nothing is written when no city row matches.
     */
    public void saveCityInfo(String guideId) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        DatabaseHelper catalogHelper = null;
        SQLiteDatabase catalogDataBase = null;
        Cursor catalogCursor = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("city", null, "Id = ? ",
                    new String[]{guideId.substring(0, guideId.length() - 1)}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int cityId = getColumnInt(cursor, "city_id");
                ContentValues values = new ContentValues();
                values.put("guide_id", guideId);
                values.put("city_id", cityId);

                catalogHelper = new DatabaseHelper(context, "catalog.sqlite");
                catalogDataBase = catalogHelper.openDataBase();

                catalogCursor = catalogDataBase.query("city", null, "guide_id = ?", new String[]{guideId}, null,
                        null, null);
                // Existence is checked with a query first, because update alone would not create
                // the row for a new guide.
                if (catalogCursor.getCount() > 0) {
                    catalogDataBase.update("city", values, "guide_id = ?", new String[]{guideId});
                } else {
                    catalogDataBase.insert("city", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
            if (catalogCursor != null) {
                catalogCursor.close();
            }
            if (catalogHelper != null) {
                catalogHelper.close();
            }
            if (catalogDataBase != null) {
                catalogDataBase.close();
            }
        }
    }

    /**
     * Restores one custom tour unless a tour with the same guideId and tourName already exists; in
     * that case the whole record, sights included, is skipped. The new row uses the server cs_id
     * as tourId and zero placeholders for image and center, and each attraction is then linked
     * with localIndex 1, 2, 3 in list order.
     */
    public void updateTourBackup(PostCustomSightTour tourInfo) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("guideId", tourInfo.getPack_id());
            values.put("tourId", tourInfo.getCs_id());
            values.put("tourName", tourInfo.getCs_info().getCs_name());
            values.put("tourDescription", tourInfo.getCs_info().getCs_description());

            values.put("image", 0);
            values.put("centerLon", 0);
            values.put("centerLat", 0);
            values.put("customTour", 1);

            values.put("dateTime", tourInfo.getUnix_time());

            // Matching is by name and guide rather than by tourId, so a restored tour whose id
            // already exists under another name is still inserted.
            cursor = dataBase.query("tours", null, "guideId = ? AND tourName = ?",
                    new String[]{tourInfo.getPack_id() + "", tourInfo.getCs_info().getCs_name() + ""}, null, null, null);
            int count = cursor.getCount();
            if (count <= 0) {
                dataBase.insert("tours", "", values);
            } else {
                return;
            }

            // add the sights into the tour
            List<AttractionInfo> attractionList = tourInfo.getCs_info().getAttr_info();
            int attrIndex = 1;
            // ii runs from 1 to size and reads item ii - 1, so attrIndex equals ii. Each call
            // opens its own connection while this one stays open.
            for (int ii = 1; ii <= attractionList.size(); ii++) {
                int csId = tourInfo.getCs_id();
                AttractionInfo attrInfo = attractionList.get(ii - 1);
                updatingTourSightBackup(csId, attrInfo, attrIndex++);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Restores a user track unless its trackId is already stored. The path is turned into route
     * JSON with coordinatesToJson, its length is recomputed with MapUtils.getTrackDistance over
     * the parsed route and stored in trackDuration, and the images become trackSights JSON.
     */
    public void updateTrackBackup(final PostUserTrack trackInfo) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            String trackJson = coordinatesToJson(trackInfo.getTr_info().getPath());

            // The images become the same trackSights JSON column that getTracksReadyForBackup and
            // readyToBackupTracks read back.
            String trackSights = imagesToTrackSightsJson(trackInfo.getTr_info().getImages());


            ContentValues values = new ContentValues();

            values.put("trackId", trackInfo.getTr_id());
            values.put("trackName", trackInfo.getTr_info().getTr_name());

            double trackLength = MapUtils.getTrackDistance(parseTrackRoute(trackJson));
            values.put("trackDuration", trackLength);
            values.put("trackSights", trackSights);

            values.put("trackRoute", trackJson);

            values.put("guideId", trackInfo.getPack_id());
            values.put("dateTime", trackInfo.getUnix_time());
            cursor = dataBase.query("tracks", null, "trackId = ?", new String[]{"" + trackInfo.getTr_id()}, null,
                    null, null);
            int count = cursor.getCount();
            // An existing trackId ends the method here, so a stored track is never overwritten by
            // a restore.
            if (count > 0) {
                return;
            }
            dataBase.insert("tracks", "", values);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Builds the trackSights JSON: each image's dev_fname is paired with a coordinate built from
     * coord[0] and coord[1] in that order, and the list is serialised by Gson. An empty images
     * array yields "[]".
     */
    public final String imagesToTrackSightsJson(TrackImages[] images) {
        List<TrackSight> sightList = new ArrayList<TrackSight>();
        for (TrackImages ti : images) {
            SKCoordinate coordinate = new SKCoordinate(ti.getCoord()[0], ti.getCoord()[1]);
            sightList.add(new TrackSight(ti.getDev_fname(), coordinate));
        }
        return new Gson().toJson(sightList);

    }

    /**
     * Adds the pending photo total to trackSize, formats the sum with Utils.getFileSize, and
     * writes it as the catalog size of cityId, inserting a row when none exists. Example:
     * trackSize 3000 with 500 in pending photos stores the formatted 3500.
     */
    public void updateTrackSize(double trackSize, int cityId) {
        SQLiteDatabase dataBase = null;
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;

        try {

            double photoSize = getBackedUpPhotosSize();
            // The photo total is taken for Utils.getCurrentCity(), whatever cityId is passed; a
            // failed lookup returns 0 and leaves trackSize unchanged.
            trackSize = photoSize > 0 ? trackSize + photoSize : trackSize;

            String strPhotoSize = Utils.getFileSize(trackSize);

            dbHelper = new DatabaseHelper(context, "catalog.sqlite");
            dataBase = dbHelper.openDataBase();


            ContentValues values = new ContentValues();
            values.put("size", strPhotoSize);

            cursor = dataBase.query("catalog", null, "id = ?", new String[]{cityId + ""}, null, null, null);

            int count = cursor.getCount();

            if (count > 0) {
                dataBase.update("catalog", values, "id = ?", new String[]{cityId + ""});
            } else {
                // The inserted row carries the city's id and size, so the next call updates it.
                values.put("id", cityId);
                dataBase.insert("catalog", null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }

    }

    /**
     * Deletes every file under directory, recursing into subfolders, but leaves the folders in
     * place. A missing directory, or one whose listFiles returns null, is left as it is.
     */
    public void traverseAndRemovePhotos(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null == files) return;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    traverseAndRemovePhotos(files[i]);
                } else {
                    if (files[i].exists()) {
                        files[i].delete();
                    }

                }
            }
        }
    }

    /**
     * Records a completed backup or restore for the catalog row guideId: it clears the pending
     * flag and stores bk_unix_date as dateTime, the value getFilteredBackupItems compares against.
     */
    public void updateCityBackupTime(int guideId, final String bk_unix_date) {
        Utils.printMsg("updateCityBackupTime(int guideId, String bk_unix_date):" + bk_unix_date);
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {

            dbHelper = new DatabaseHelper(context, "catalog.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("isBackedUp", 0);
            values.put("dateTime", bk_unix_date);

            dataBase.update("catalog", values, "id = ?", new String[]{guideId + ""});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }

    }

    /**
     * Deletes the routes rows for tourId on the caller's connection. A null tourId is bound as the
     * text "null" and so matches nothing numeric.
     */
    public final void deleteRoutesForTour(Integer tourId, SQLiteDatabase dataBase) {
        Utils.printMsg("deleteRoutesForTour()@" + tourId);
        String where_clause = "tourId = ?";
        dataBase.delete("routes", where_clause, new String[]{String.valueOf(tourId)});
    }

    /**
     * Builds a map annotation from a row with id, lat, long, superType, type and name columns. lat
     * and long are text parsed as doubles, so a null or non-numeric value throws to the caller.
     * SKPosition is used only to obtain its coordinate.
     */
    public CustomAnnotation getLocationByCursor(Cursor cursor) {
        int locId = getColumnInt(cursor, "id");
        String lat = cursor.getString(cursor.getColumnIndex("lat"));
        String lon = cursor.getString(cursor.getColumnIndex("long"));

        SKPosition itemLoc = new SKPosition(Double.parseDouble(lat), Double.parseDouble(lon));

        CustomAnnotation loc = new CustomAnnotation(locId);

        loc.setUniqueID(locId);
        loc.mId = locId;
        loc.mCategory = cursor.getString(cursor.getColumnIndex("superType"));
        loc.mType = cursor.getString(cursor.getColumnIndex("type"));
        loc.mName = cursor.getString(cursor.getColumnIndex("name"));
        loc.setLocation(itemLoc.getCoordinate());
        return loc;
    }

    /**
     * After a restore, stores the bk_unix_date of each remote city whose locationId matches the
     * local guide's, so getFilteredBackupItems hides that backup next time. cityId is a guide id,
     * and getSelectedCity drops its last character. When several remote entries match, the last
     * date written stays.
     */
    public void updateRetrievedItemStatusInCaseOfRestoreItem(List<City> allRemoteCities, int cityId) {
        for (City ci : allRemoteCities) {
            if (getInstance().getSelectedCity(cityId + "").getLocationId() == ci.getLocationId())
                updateCityBackupTime(cityId, ci.getBk_unix_date());
        }
    }

    /**
     * Current time in whole seconds since the epoch, with milliseconds truncated: 1234567 ms gives
     * 1234.
     */
    public static long getUnixTime() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Runs two DatabaseHelper steps on iWTData.sqlite, createTrackTable and then
     * addMissingColumns, and returns false if either throws.
     */
    public boolean upgradeGuideDB() {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "iWTData.sqlite");
            dataBase = dbHelper.openDataBase();

            dbHelper.createTrackTable(dataBase);
            dbHelper.addMissingColumns(dataBase);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;

    }

    /**
     * Stores the upgrade id and version. When checkUpgrade finds no rows, it inserts, returning
     * false if the insert fails, and then updates the same row. Otherwise it only updates the row
     * with that id, so a different id changes nothing.
     */
    public boolean updateUpgradeTable(Upgrade upgrade) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        try {
            dbHelper = new DatabaseHelper(context, "upgrade.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();
            values.put("id", upgrade.getId());
            values.put("version", upgrade.getVersion());

            // checkUpgrade opens its own connection to upgrade.sqlite while this one is still
            // open.
            boolean isUpgrade = checkUpgrade();
            long rowId = 0;
            if (!isUpgrade) {
                rowId = dataBase.insert("upgrade", null, values);
                if (rowId == -1) {
                    return false;
                }
                dataBase.update("upgrade", values, "id = ?", new String[]{upgrade.getId() + ""});
            } else {
                dataBase.update("upgrade", values, "id = ?", new String[]{upgrade.getId() + ""});
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return true;
    }

    /**
     * True when the upgrade table has any row. False when it is empty or when the query throws,
     * for example because the table does not exist.
     */
    public boolean checkUpgrade() {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor c = null;
        try {
            dbHelper = new DatabaseHelper(context, "upgrade.sqlite");
            dataBase = dbHelper.openDataBase();

            c = dataBase.query("upgrade", null, null, null, null, null, null);
            int totalCount = c.getCount();
            if (totalCount > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
        return false;
    }

    /**
     * Stores the current time in milliseconds, not the seconds used by getUnixTime, as
     * last_autobackup_time. All existing auto_backup rows are updated, and a row is inserted only
     * when the table is empty.
     */
    public void resetAutoBackupTime() {
        SQLiteDatabase dataBase = null;
        DatabaseHelper dbHelper = null;
        Cursor cursor = null;

        try {
            dbHelper = new DatabaseHelper(context, "catalog.sqlite");
            dataBase = dbHelper.openDataBase();

            ContentValues values = new ContentValues();

            values.put("last_autobackup_time", System.currentTimeMillis());

            cursor = dataBase.query("auto_backup", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                dataBase.update("auto_backup", values, null, null);
            } else {
                dataBase.insert("auto_backup", null, values);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

}
